/*
 * Marks the user as driver, value 0, or passenger, value 1.
 */
package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValueEnum;

public enum GallevoUserMode implements ValueEnum {
    DRIVER (0),
    PASSENGER (1);

    public int getValue() {
        return value;
    }

    public final int value;

    GallevoUserMode(int value) {
        this.value = value;
    }
}
