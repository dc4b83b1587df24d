package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValuedEnum;

public enum GallevoTurnDirection implements ValuedEnum {
    /**
     * Numeric codes are fixed per constant, independent of declaration order.
     */
    LEFT (0),
    RIGHT (1);

    GallevoTurnDirection(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public final int value;
}
