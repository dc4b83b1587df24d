package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValueEnum;

public enum  GallevoEventType implements ValueEnum {
    /**
     * GallevoEvent parcels carry these by name, so renaming a constant breaks reading existing
     * parcels.
     */
    HARD_BRAKE (0),
    AGGRESSIVE_ACCELERATION (1),
    PHONE_HANDLING (2),
    SPEEDING (3),
    COLLISION (4),
    HARD_TURN (5),
    PHONE_SCREEN_INTERACTION (6),
    STOP_SIGN_VIOLATION(7);

    GallevoEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public final int value;
}
