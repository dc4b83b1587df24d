package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValueEnum;

/**
 * Position of the phone during a drive.
 */
public enum PhonePosition implements ValueEnum {
    /**
     * The SDK was unable to compute {@code phonePosition}.
     */
    UNKNOWN(0),
    /**
     * Phone was actively held or mounted by driver while driving.
     */
    MOUNT(1),
    ;
    /**
     * A numeric code returned by getValue. It stays fixed per constant if the constants are
     * reordered, unlike ordinal().
     */
    public final int value;

    private PhonePosition(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
