/*
 * Builds, once at class initialisation, an error message naming the running device's API level and
 * the minimum supported level of 21.
 */
package com.gallevo.sdk.internal;

import android.os.Build;

public class SdkVersionMessages {
    public static final String UNSUPPORTED_VERSION_MESSAGE = MessageUtils.newStringBuilder("Gallevo SDK does " +
            "not support Android SDK version ")
            .append(Build.VERSION.SDK_INT)
            .append(". Only Android versions 21 (LOLLIPOP / 5.0) and above are supported.").toString();
}
