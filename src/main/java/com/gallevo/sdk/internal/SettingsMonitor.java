/*
 * Reacts to changes in location mode, location on/off state and location permission by updating
 * stored state and asking SettingsManager to run its full settings check. The stored flag read
 * through isLocationPermissionGranted is written with whether location is enabled. startIfEnabled
 * and onLocationEnabledChanged start no-power location detection when that flag is false or turns
 * true. Permission is tracked in memory, starting from the value seen at construction.
 */
package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.GallevoSettingsCallback;

public class SettingsMonitor {
    @VisibleForTesting
    public static boolean testOverride;
    public boolean hadPermission;
    public SettingsManager notifier;
    public SharedPreferenceStore preferences;

    public SettingsMonitor(Context appContext, SharedPreferenceStore prefs, SettingsManager settingsManager) {
        this.hadPermission = LocationPermissionUtils.hasLocationPermission(appContext);
        this.preferences = prefs;
        this.notifier = settingsManager;
    }

    @SuppressLint({"inlinedApi"})
    public boolean isTrackingEnabled(Context context) {
        // Tests can force true; otherwise location must be on and the location mode must equal 3.
        if (testOverride) {
            return true;
        }
        if (!LocationPermissionUtils.isLocationEnabled(context)) {
            return false;
        }
        if (LocationPermissionUtils.getLocationMode(context) != 3) {
            return false;
        }
        return true;
    }

    public void startIfEnabled(Context context) {
        // Unlike onLocationEnabledChanged, this leaves the stored flag unchanged, so it starts
        // detection again on every call while the flag stays false.
        if (LocationPermissionUtils.isLocationEnabled(context) && !this.preferences.isLocationPermissionGranted()) {
            GallevoImpl instance = GallevoImpl.getInstance(context);
            if (instance != null) {
                instance.startNoPowerLocationDetection();
                instance.startDriveMonitoring();
            }
        }
    }

    public void onModeChanged(Context context) {
        int currentMode = LocationPermissionUtils.getLocationMode(context);
        // The stored mode only tracks the latest value; the settings check runs whether or not the
        // mode changed.
        if (this.preferences.getLocationModeState() != currentMode) {
            this.preferences.setLocationModeState(currentMode);
        }
        this.notifier.maybeExecuteCompleteSettingsCheck(context, (GallevoSettingsCallback) null);
    }

    public void onLocationEnabledChanged(Context context) {
        boolean isLocationEnabled = LocationPermissionUtils.isLocationEnabled(context);
        if (this.preferences.isLocationPermissionGranted() != isLocationEnabled) {
            this.preferences.setLocationPermissionState(isLocationEnabled);
            if (this.preferences.isLocationPermissionGranted()) {
                GallevoImpl.getInstance(context).startNoPowerLocationDetection();
            }
        }
        this.notifier.maybeExecuteCompleteSettingsCheck(context, (GallevoSettingsCallback) null);
    }

    public void onPermissionChanged(Context context) {
        boolean isCurrentlyGranted = LocationPermissionUtils.hasLocationPermission(context);
        // The check runs only on an actual change, so repeated callbacks with the same permission
        // state do nothing.
        if (this.hadPermission != isCurrentlyGranted) {
            this.hadPermission = isCurrentlyGranted;
            this.notifier.maybeExecuteCompleteSettingsCheck(context, (GallevoSettingsCallback) null);
        }
    }
}
