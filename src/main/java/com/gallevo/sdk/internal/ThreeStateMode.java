/*
 * Three-valued mode enum with integer codes 0 to 2; findByValue maps a code back to its constant.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

public enum ThreeStateMode implements IntValued {
    Never(0),
    SpecialCase(1),
    Always(2);
    public final int value;

    ThreeStateMode(int value) {
        this.value = value;
    }

    @Nullable
    public static ThreeStateMode findByValue(int value) {
        switch (value) {
            case 0:
                return Never;
            case 1:
                return SpecialCase;
            case 2:
                return Always;
            // Any other code yields null rather than an exception, so callers must check.
            default:
                return null;
        }
    }

    @Override public int getValue() {
        return value;
    }
}
