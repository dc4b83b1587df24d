/*
 * Names the device and settings problems that GallevoSettingError and GallevoSettingWarning report
 * and parcel by constant name.
 */
package com.gallevo.sdk;

import android.annotation.TargetApi;

public enum GallevoIssueType {
    @TargetApi(21)
    POWER_SAVER_MODE_ENABLED,
    @TargetApi(28)
    BACKGROUND_RESTRICTION_ENABLED,
    LOCATION_PERMISSION_DENIED,
    LOCATION_SETTINGS_ERROR,
    WIFI_SCANNING_DISABLED,
    GOOGLE_PLAY_CONNECTION_ERROR,
    GOOGLE_PLAY_SETTINGS_ERROR
}
