/*
 * Holds one orientation sample, with roll, pitch and yaw plus the timestamp inherited from
 * DataPoint. The nested Builder collects the same four values and copies them into a new instance
 * on build().
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.DataPointBuilder;

/**
 * Orientation of the phone around an accident, in radians, from the rotation vector sensor.
 */
public class AccidentMotion extends DataPoint {

    public double roll;
    public double pitch;
    public double yaw;

    /**
     * The size is constant whatever the values hold; 32 matches a long timestamp plus three
     * doubles at 8 bytes each.
     */
    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 32 bytes.
        return 32;
    }

    public static class Builder extends DataPointBuilder<AccidentMotion> {
        public long timestamp;
        public double roll;
        public double pitch;
        public double yaw;

        @Override
        public AccidentMotion build() {
            AccidentMotion motion = new AccidentMotion();
            motion.timestamp = timestamp;
            motion.roll = roll;
            motion.pitch = pitch;
            motion.yaw = yaw;
            return motion;
        }
    }
}
