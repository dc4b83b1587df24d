package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValueEnum;

public enum GallevoDriveDetectionMode implements ValueEnum {
    /**
     * Drives are detected automatically.
     */
    AUTO_ON(0),
    /**
     * Drives are detected only when a drive is manually started using
     * {@link com.gallevo.sdk.Gallevo#startDrive}.
     */
    AUTO_OFF(1),
    /**
     * Insurance detection mode.
     */
    INSURANCE(2),
    ;
    /**
     * A numeric code returned by getValue. JSON persistence uses name() instead, so the two must
     * not be mixed up.
     */
    public final int value;

    private GallevoDriveDetectionMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
