/*
 * Orders LocationState objects by ascending estimatedSpeed, and ignores its constructor argument.
 * SpeedEstimator uses it to sort samples before it picks a percentile.
 */
package com.gallevo.sdk.internal;

import java.util.Comparator;

public class SpeedComparator implements Comparator {
    public SpeedComparator(SpeedEstimator speedEstimator) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        double lhSpeed = ((LocationState) lhs).estimatedSpeed;
        double rhSpeed = ((LocationState) rhs).estimatedSpeed;
        return lhSpeed < rhSpeed ? -1 : (lhSpeed == rhSpeed ? 0 : 1);
    }
}
