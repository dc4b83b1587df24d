/*
 * Four trip event kinds whose int values equal their declaration order.
 */
package com.gallevo.sdk.internal;

public enum TripEventType {
    TRIP_START(0),

    ACCIDENT(1),

    TRIP_END(2),

    TRIP_ANALYZED(3);
    public final int value;

    TripEventType(int value) {
        this.value = value;
    }
}
