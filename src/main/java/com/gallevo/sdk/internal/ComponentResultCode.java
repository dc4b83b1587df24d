/*
 * Result codes for component requests, each carrying an int that fromValue turns back into its
 * constant.
 */
package com.gallevo.sdk.internal;

public enum ComponentResultCode {
    OK,
    ERR_COMPONENT_NOT_SUPPORTED,
    ERR_COMPONENT_ALREADY_ENABLED,
    ERR_TRIP_IN_PROGRESS,
    ERR_OTHER;

    // Values are assigned in declaration order, starting at 0.
    public final int value = Ordinals.next++;

    /**
     * Tries the array slot at index i first, then scans every constant; for example 3 gives
     * ERR_TRIP_IN_PROGRESS, while 5 or -1 throws IllegalArgumentException.
     */
    public static ComponentResultCode fromValue(int i) {
        ComponentResultCode[] enumsValues = ComponentResultCode.class.getEnumConstants();
        if (i < enumsValues.length && i >= 0 && enumsValues[i].value == i) {
            return enumsValues[i];
        }
        for (ComponentResultCode candidate : enumsValues) {
            if (candidate.value == i) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("No enum " + ComponentResultCode.class + " with value " + i);
    }

    private static class Ordinals {
        public static int next;
    }
}
