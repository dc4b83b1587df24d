package com.gallevo.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

/**
 * Provides information on current android environment for backward compatibility checks
 */

public class AndroidCompat {

    public static final String API_VERSION;

    static {
        // Detect the Android OS version for compatibility checks.
        String version = MessageUtils.newStringBuilder("")
                .append(Build.VERSION.SDK_INT).toString();

        // Codename is "REL" for release builds or some letter code for developer previews
        String codeName = Build.VERSION.CODENAME;
        // Release builds report only the number, e.g. "28". Preview builds append the codename,
        // e.g. "28 Q".
        if (!"REL".equals(codeName)) {
            version += " " + codeName;

            // On API 23 and above, the preview revision is added as well, e.g. "28 Q.1".
            if (isAtLeastMarshmallow()) {
                // PREVIEW_SDK_INT is available from API 23
                version += "." + Build.VERSION.PREVIEW_SDK_INT;
            }
        }
        API_VERSION = version;
    }

    /**
     * Returns true if this device OS version is after, or is, Lollipop.
     */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns true if this device OS version is after, or is, Marshmallow.
     */
    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns true if this device OS version is after, or is, Nougat.
     */
    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Returns true if this device OS version is after, or is, OREO.
     */
    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns true if this device OS version is after, or is, PIE.
     */
    public static boolean isAtLeastPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Return true if Gallevo SDK has permission. Else false.
     */
    public static boolean hasPermission(Context applicationContext, String permission) {
        boolean hasPermission = false;
        try {
            int result = PermissionChecker.checkSelfPermission(applicationContext, permission);
            // A SecurityException skips this assignment and leaves the result false.
            hasPermission = (result == PermissionChecker.PERMISSION_GRANTED);
        } catch (SecurityException e) {
            // Treated as not granted
        }
        return hasPermission;
    }

    /**
     * checks if the permission is granted. DOES NOT ASK USER FOR PERMISSION AUTOMATICALLY.
     */
    public static boolean checkPermission(Context context, String permission) {
        // Below Marshmallow, permissions come with the install, so this reports true without
        // checking.
        if (isAtLeastMarshmallow()) {
            // The test override applies only to fine location; other permissions are still checked
            // normally.
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) &&
                    SettingsMonitor.testOverride) {
                return true; // test override grants fine location
            }

            boolean hasPermission = false;
            try {
                int result = PermissionChecker.checkSelfPermission(context, permission);
                hasPermission = (result == PackageManager.PERMISSION_GRANTED);
            } catch (SecurityException e) {
                // Treated as not granted
            }
            return hasPermission;
        } else {
            return true;
        }
    }

    public static boolean startForegroundService(Context context, Intent intent) {
        // With the foreground service off in metadata, nothing is started and false tells the
        // caller so.
        if (MetaDataFlags.isForegroundEnabled(context)) {
            ContextCompat.startForegroundService(context, intent);
            return true;
        }
        return false;
    }
}
