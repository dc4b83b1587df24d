/*
 * Queries SensorAvailability once, at construction, and sets six CSensors flags from the result.
 * Accelerometer, GPS and gyroscope use dedicated checks, while gravity, magnetometer and proximity
 * are looked up by name string.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.cdetectorlib.CSensors;

/**
 * Sensor set configured from the sensors available on the device.
 */

public class ConfiguredSensors extends CSensors {

    public ConfiguredSensors(final Context context) {
        SensorAvailability sensorAvailability = SensorAvailability.create(context);
        setAccelerometer(sensorAvailability.isAccelerometerAvailable());
        setGps(sensorAvailability.isGpsAvailable());
        setGravity(sensorAvailability.isAvailable("gravity"));
        setGyroscope(sensorAvailability.isGyroscopeAvailable());
        setMagnetometer(sensorAvailability.isAvailable("magnetometer"));
        setProximity(sensorAvailability.isAvailable("proximity"));
    }
}
