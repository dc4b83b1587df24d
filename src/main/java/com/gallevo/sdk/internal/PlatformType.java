/*
 * Labels the client platform with fixed integer codes, 1 for ios and 2 for android, readable
 * through getValue.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

public enum PlatformType implements IntValued {
    ios(1),
    android(2);

    private PlatformType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Find the enum by its value.
     */
    @Nullable
    public static PlatformType findByValue(int value) {
        switch(value) {
            case 1:
                return ios;
            case 2:
                return android;
            // Any other code returns null instead of throwing, so callers must check the result.
            default:
                return null;
        }
    }

    public final int value;
}
