/*
 * Subtype of RawAccelerometer that turns an ordinary sample into an accident reading through the
 * parent's copy constructor.
 */
package com.gallevo.sdk.data;

/**
 * A raw accelerometer reading kept around an accident; stored in its own table.
 */
public class AccidentRawAccelerometer extends RawAccelerometer {

    public AccidentRawAccelerometer() {
    }

    public AccidentRawAccelerometer(RawAccelerometer sample) {
        super(sample);
    }
}
