/*
 * Probes the device once for six sensors and features and records each under a name. Each name
 * maps to an attribute map with a Boolean under "available"; the accelerometer entry also gets its
 * maximum range as a string. Getters read these entries back through isAvailable.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SensorAvailability {
    /**
     * Outer keys are sensor names. Each inner map always holds "available" and may hold extra
     * string attributes.
     */
    public Map<String, Map<String, Object>> sensorAvailability = new HashMap<String, Map<String, Object>>();

    public static SensorAvailability create(Context context) {
        final SensorAvailability sensorAvailability = new SensorAvailability();
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        final Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null) {
            final double maxRange = accelerometerSensor.getMaximumRange();
            final HashMap<String, String> attributes = new HashMap<String, String>();
            // US symbols force a dot as the decimal separator whatever the device locale. At most
            // four fraction digits are kept, so 19.61330032 becomes "19.6133" and 20.0 becomes
            // "20".
            final DecimalFormat decimalFormat = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
            final String formatedMaxRange = decimalFormat.format(maxRange);
            attributes.put("maxRange", formatedMaxRange);
            sensorAvailability.putSensor("accelerometer", true, attributes);
        } else {
            sensorAvailability.putSensor("accelerometer", false, null);
        }

        final boolean isMagnetometerAvailable = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
        sensorAvailability.putSensor("magnetometer", isMagnetometerAvailable, null);

        final boolean isGravityAvailable = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;
        sensorAvailability.putSensor("gravity", isGravityAvailable, null);

        final boolean isGyroscopeAvailable = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
        sensorAvailability.putSensor("gyroscope", isGyroscopeAvailable, null);

        final boolean isProximityAvailable = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null;
        sensorAvailability.putSensor("proximity", isProximityAvailable, null);

        // GPS is checked as a package manager system feature rather than through SensorManager.
        final boolean isGpsAvailable = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        sensorAvailability.putSensor("gps", isGpsAvailable, null);
        return sensorAvailability;
    }

    public final boolean isAvailable(String sensorName) {
        // Only names added by putSensor can be queried. Any other name yields a null inner map and
        // a NullPointerException.
        return (Boolean) sensorAvailability.get(sensorName).get("available");
    }

    /**
     * Replaces any earlier entry with the same name. The attributes are added after "available",
     * so an attribute named "available" would overwrite the Boolean and break the cast in
     * isAvailable.
     */
    public final void putSensor(String sensorName, boolean available, Map<String, String> attributes) {
        final Map<String, Object> sensorAttributes = new HashMap<String, Object>();
        sensorAttributes.put("available", available);
        if (attributes != null) {
            sensorAttributes.putAll(attributes);
        }
        sensorAvailability.put(sensorName, sensorAttributes);
    }

    public boolean isAccelerometerAvailable() {
        return isAvailable("accelerometer");
    }

    public boolean isGyroscopeAvailable() {
        return isAvailable("gyroscope");
    }

    public boolean isGpsAvailable() {
        return isAvailable("gps");
    }

    @Override
    public int hashCode() {
        // The hash comes entirely from the nested map contents.
        return sensorAvailability.hashCode();
    }
}
