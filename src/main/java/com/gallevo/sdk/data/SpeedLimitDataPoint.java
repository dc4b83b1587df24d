/*
 * Holds raw speed limit bytes whose upload size grows with the array; a null array counts as none.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * The speed limit response fetched for the trip starting at timestamp.
 */
public class SpeedLimitDataPoint extends DataPoint {

    public byte[] speedLimitData;

    public SpeedLimitDataPoint() {
    }

    public SpeedLimitDataPoint(long timestamp, byte[] speedLimitData) {
        this.timestamp = timestamp;
        // The caller's array is kept, not copied, so changing it afterwards changes this point.
        this.speedLimitData = speedLimitData;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 8 bytes, plus the data.
        return 8 + (speedLimitData == null ? 0 : speedLimitData.length);
    }
}
