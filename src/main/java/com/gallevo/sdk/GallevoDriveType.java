package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValueEnum;

public enum GallevoDriveType implements ValueEnum {
    /**
     * The SDK was not able to determine drive type.
     */
    INVALID(0),
    /**
     * Trip did not look like a driving trip.
     */
    NON_DRIVING(1),
    /**
     * Trip looks like a driving trip.
     */
    DRIVE(2),
    ;
    /**
     * INVALID has code 0. The mock drive-end path resets testing state when it sees this type.
     */
    public final int value;

    private GallevoDriveType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
