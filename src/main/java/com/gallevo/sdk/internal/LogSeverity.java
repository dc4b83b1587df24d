/*
 * Numbers the five log severities and maps numbers back to them; BufferedLogLevel reads these
 * numbers.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

/**
 * Values run from 0 to 4 in order of increasing verbosity.
 */
public enum LogSeverity implements IntValued {
    Error(0),
    Warn(1),
    Info(2),
    Debug(3),
    Verbose(4);

    private LogSeverity(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Find the enum by its value.
     */
    @Nullable
    public static LogSeverity findByValue(int value) {
        // Any value outside 0..4 gives null, so callers must handle null.
        switch(value) {
            case 0:
                return Error;
            case 1:
                return Warn;
            case 2:
                return Info;
            case 3:
                return Debug;
            case 4:
                return Verbose;
            default:
                return null;
        }
    }

    /**
     * Each value equals its constant's ordinal, but findByValue matches on value, so a new
     * constant also needs a case there.
     */
    public final int value;
}
