/*
 * Enum of mount states, each carrying a fixed integer code returned by getValue().
 */
package com.gallevo.sdk.internal;

public enum MountState implements IntValued {
    Unknown(0),
    Mount(1);

    public final int value;

    MountState(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
