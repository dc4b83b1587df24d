/*
 * Mutable static accelerometer frequency that TripRecorder copies into each new trip.
 */
package com.gallevo.sdk.internal;

public class SensorConfig {
    public static int accelerometerFrequency = 5;
}
