package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValuedEnum;

public enum GallevoStarRating implements ValuedEnum {
    FIVE (5),
    FOUR (4),
    THREE (3),
    TWO (2),
    ONE (1),
    /**
     * -1 places NOT_AVAILABLE outside the one-to-five star range.
     */
    NOT_AVAILABLE (-1);

    GallevoStarRating(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public final int value;
}
