/*
 * Star score from one to five, with NOT_AVAILABLE carrying -1 to mean no rating.
 */
package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValueEnum;

public enum GallevoStarRating implements ValueEnum {
    FIVE (5),
    FOUR (4),
    THREE (3),
    TWO (2),
    ONE (1),
    NOT_AVAILABLE (-1);

    GallevoStarRating(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public final int value;
}
