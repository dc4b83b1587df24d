/*
 * Kinds of problem, each with a fixed integer code from 0 to 5 returned by getValue.
 */
package com.gallevo.sdk.internal;

public enum ProblemType implements IntValued {
    PowerSaverMode(0), BackgroundRestriction(1),
    LocationPermission(2), LocationSettings(3), WifiScanning(4),
    PlayServicesConnectionError(5);

    public final int value;

    ProblemType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
