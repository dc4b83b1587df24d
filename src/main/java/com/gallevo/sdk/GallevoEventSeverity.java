/*
 * Grades an event's severity, exposing a numeric value through ValueEnum; NOT_AVAILABLE is 0.
 */
package com.gallevo.sdk;

import com.gallevo.sdk.internal.ValueEnum;

public enum GallevoEventSeverity implements ValueEnum {
    NOT_AVAILABLE (0),
    LOW (1),
    HIGH (2);

    GallevoEventSeverity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public final int value;
}
