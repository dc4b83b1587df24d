/*
 * Maps the allowance settings Never, SpecialCase and Always to the ints 0, 1 and 2 and back.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

public enum AllowanceMode implements IntValued {
    Never(0),
    SpecialCase(1),
    Always(2);
    
    public final int value;

    private AllowanceMode(int value) {
        this.value = value;
    }

    /**
     * Returns null for any int outside 0 to 2, such as 3 or -1, so callers must handle a missing
     * mode.
     */
    @Nullable
    public static AllowanceMode findByValue(int i) {
        switch (i) {
            case 0:
                return Never;
            case 1:
                return SpecialCase;
            case 2:
                return Always;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
