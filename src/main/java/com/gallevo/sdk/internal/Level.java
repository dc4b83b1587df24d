/*
 * Rating levels one to five plus NA, each stored with its int value.
 */
package com.gallevo.sdk.internal;

public enum Level {
    NA(-1),
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5);
    
    public final int value;

    private Level(final int value) {
        this.value = value;
    }

    /**
     * The index shortcut hits for 1 to 5, whose slot matches the value; NA's -1 is found by the
     * scan, and 0 fails both and throws IllegalArgumentException.
     */
    public static Level fromValue(int i) {
        Level[] enumsValues = Level.class.getEnumConstants();
        if (i < enumsValues.length && i >= 0 && enumsValues[i].value == i) {
            return enumsValues[i];
        }
        for (Level candidate : enumsValues) {
            if (candidate.value == i) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("No enum " + Level.class + " with value " + i);
    }
}
