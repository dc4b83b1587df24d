/*
 * Transport modes with fixed integer codes; Car through Transit use 0 to 6, NotCar uses 98 and
 * Other uses 99.
 */
package com.gallevo.sdk.internal;

public enum TransportMode implements IntValued {
    Car(0), Train(1), Bus(2), Bicycle(3), Motorcycle(4), OnFoot(5), Transit(6), NotCar(98), Other(99);

    public final int value;

    TransportMode(int value) {
        this.value = value;
    }

    @Override public int getValue() {
        return value;
    }
}
