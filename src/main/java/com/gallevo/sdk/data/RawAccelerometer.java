/*
 * One three-axis accelerometer sample stored as floats. The copy constructor also copies the base
 * data point state through super before the three axes.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

/**
 * One accelerometer reading in the device frame, in m/s².
 */
public class RawAccelerometer extends DataPoint {

    public float accelerationX;
    public float accelerationY;
    public float accelerationZ;

    public RawAccelerometer() {
    }

    public RawAccelerometer(RawAccelerometer sample) {
        super(sample);
        this.accelerationX = sample.accelerationX;
        this.accelerationY = sample.accelerationY;
        this.accelerationZ = sample.accelerationZ;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 20 bytes.
        return 20;
    }
}
