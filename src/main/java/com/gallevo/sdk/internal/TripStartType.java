/*
 * Numbers the constants 0, 1 and 2 in declaration order through a nested counter.
 */
package com.gallevo.sdk.internal;

public enum TripStartType {
    UNKNOWN, MANUAL, AUTO;

    public final int uniqueId = IdCounter.next++;

    private static class IdCounter {
        public static int next = 0;
    }
}
