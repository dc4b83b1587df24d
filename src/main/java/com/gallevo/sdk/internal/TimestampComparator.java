package com.gallevo.sdk.internal;

import com.gallevo.sdk.LocationPointWithTimestamp;

import java.util.Comparator;

public class TimestampComparator implements Comparator<LocationPointWithTimestamp> {

    @Override
    public int compare(LocationPointWithTimestamp left, LocationPointWithTimestamp right) {
        // Explicit comparisons avoid the overflow a subtraction cast to int could cause; equal
        // timestamps compare as 0.
        if (left.timestampMillis < right.timestampMillis) {
            return -1;
        } else if (left.timestampMillis == right.timestampMillis) {
            return 0;
        } else {
            return 1;
        }
    }
}
