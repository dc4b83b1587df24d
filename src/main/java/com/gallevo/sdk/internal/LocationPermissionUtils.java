/*
 * Answers whether location can be used by checking two things separately: the device's location
 * mode setting and the app's fine location permission.
 */
package com.gallevo.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device's location settings and the app's location permission.
 */
public final class LocationPermissionUtils {
    private LocationPermissionUtils() {}

    /**
     * @return Settings.Secure.LOCATION_MODE (3 is high accuracy), or LOCATION_MODE_OFF if unset.
     */
    public static int getLocationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
    }

    public static boolean hasLocationPermission(Context context) {
        // Only fine location counts, so an app holding just coarse location gets false.
        return AndroidCompat.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * @return whether location is switched on for the device.
     */
    public static boolean isLocationEnabled(Context context) {
        // Any mode but off counts, so sensors-only and battery-saving modes both give true.
        return getLocationMode(context) != Settings.Secure.LOCATION_MODE_OFF;
    }
}
