package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

/**
 * An helper class to check if PowerSaveMode is set to ON.
 */

public class PowerSaveUtils {
    /**
     * getLocationPowerSaveMode needs API 28; the lint check is suppressed because of the version
     * guard.
     */
    @SuppressLint("NewApi")
    public static boolean isLocationPowerSaveMode(Context context) {
        if (!AndroidCompat.isAtLeastPie()) {
            return false;
        }

        PowerManager powerManager =
            (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Any location mode other than NO_CHANGE counts as power save.
        return powerManager.getLocationPowerSaveMode() != PowerManager.LOCATION_MODE_NO_CHANGE;
    }

    public static boolean isPowerSaveMode(Context context) {
        // isPowerSaveMode exists only from API 21; older versions report false.
        if (AndroidCompat.isAtLeastLollipop()) {
            PowerManager powerManager =
                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return powerManager.isPowerSaveMode();
        } else {
            return false;
        }
    }
}
