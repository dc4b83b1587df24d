/*
 * Captures motion sensor values as one fixed-size data point. Values build up in a MotionBuilder's
 * public fields, and each build() yields an independent Motion, so later changes to the builder
 * leave built points untouched. The one derived value is the horizontal acceleration, which leaves
 * out Z.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.DataPointBuilder;

/**
 * A snapshot of the motion sensors: acceleration in the world frame (m/s²), gyroscope (rad/s),
 * orientation as roll, pitch and yaw (radians) and as a quaternion, and the proximity flag.
 */
public class Motion extends DataPoint {

    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;
    public double gyroscopeX;
    public double gyroscopeY;
    public double gyroscopeZ;
    public double roll;
    public double pitch;
    public double yaw;
    /**
     * The quaternion and roll, pitch and yaw are kept side by side; nothing here keeps them
     * consistent with each other.
     */
    public double quaternionX;
    public double quaternionY;
    public double quaternionZ;
    public double quaternionW;
    /**
     * True when an object is near the screen.
     */
    public boolean proximity;

    /**
     * Horizontal acceleration, sqrt(x² + y²): x = 3 and y = 4 give 5.
     */
    public double accelerationXYMagnitude() {
        // Both terms are squares, so the root never sees a negative; NaN in either axis gives NaN.
        return Math.sqrt(accelerationX * accelerationX + accelerationY * accelerationY);
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 116 bytes.
        return 116;
    }

    /**
     * Holds the latest value of each sensor; every build() takes a copy of them all.
     */
    public static class MotionBuilder extends DataPointBuilder<Motion> {
        /**
         * An unset field reaches the built Motion as 0, or as false for proximity.
         */
        public long timestamp;
        public double accelerationX;
        public double accelerationY;
        public double accelerationZ;
        public double gyroscopeX;
        public double gyroscopeY;
        public double gyroscopeZ;
        public double roll;
        public double pitch;
        public double yaw;
        public double quaternionX;
        public double quaternionY;
        public double quaternionZ;
        public double quaternionW;
        public boolean proximity;

        @Override
        public Motion build() {
            // Fields are copied one by one, so a field added to Motion needs a line here too.
            Motion motion = new Motion();
            motion.timestamp = timestamp;
            motion.accelerationX = accelerationX;
            motion.accelerationY = accelerationY;
            motion.accelerationZ = accelerationZ;
            motion.gyroscopeX = gyroscopeX;
            motion.gyroscopeY = gyroscopeY;
            motion.gyroscopeZ = gyroscopeZ;
            motion.roll = roll;
            motion.pitch = pitch;
            motion.yaw = yaw;
            motion.quaternionX = quaternionX;
            motion.quaternionY = quaternionY;
            motion.quaternionZ = quaternionZ;
            motion.quaternionW = quaternionW;
            motion.proximity = proximity;
            return motion;
        }
    }
}
