/*
 * Reads boolean switches from the app manifest's meta-data and caches each in a static field, so
 * only the first call per flag queries the PackageManager. Foreground mode defaults to on, while
 * mock drive and upload disabling default to off, both when the key is absent and when the package
 * lookup fails.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataFlags {
    // True unless the manifest sets com.gallevo.sdk.disable_foreground.
    public static Boolean foregroundEnabled = null;
    public static Boolean mockDriveEnabled = null;
    public static Boolean disableUpload = null;
    public static String userProxyUrl = null;

    public static String MOCK_DRIVE_KEY = "com.gallevo.sdk.testing.enable_mock_drive";
    public static String unusedFlag;

    /**
     * Each flag is read from manifest meta-data once and cached in its static Boolean, where null
     * means not read yet. Later calls ignore the context.
     * isForegroundEnabled is true while the foreground service is on.
     */
    public static boolean isForegroundEnabled(Context context) {
        if (foregroundEnabled == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                // A missing meta-data bundle counts as enabled; only an explicit true for the
                // disable key turns foreground mode off.
                foregroundEnabled = info.metaData == null
                        || !info.metaData.getBoolean("com.gallevo.sdk.disable_foreground", false);
            } catch (PackageManager.NameNotFoundException e) {
                foregroundEnabled = true;
            }
        }
        return foregroundEnabled;
    }

    /**
     * Returns true only when the manifest sets the mock drive key to true; a missing bundle, a
     * missing key or a failed lookup all cache false.
     */
    public static boolean isMockDriveEnabled(Context context) {
        if (mockDriveEnabled == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                mockDriveEnabled = info.metaData != null && info.metaData.getBoolean(MOCK_DRIVE_KEY, false);
            } catch (PackageManager.NameNotFoundException e) {
                mockDriveEnabled = false;
            }
        }
        return mockDriveEnabled;
    }

    /**
     * Uploads count as disabled only when the disable_upload key is true in the manifest; later
     * calls return the cached answer without rereading it.
     */
    public static boolean isUploadDisabled(Context context) {
        if (disableUpload == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                disableUpload = info.metaData != null
                        && info.metaData.getBoolean("com.gallevo.sdk.disable_upload", false);
            } catch (PackageManager.NameNotFoundException e) {
                disableUpload = false;
            }
        }
        return disableUpload;
    }
}
