/*
 * Direction of a turn event, left as 0 and right as 1.
 */
package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValueEnum;

public enum GallevoTurnDirection implements ValueEnum {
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
