package com.gallevo.sdk.internal;

/**
 * Possible reasons for the end of a trip.
 *
 */
public enum TripEndReason {
    UNKNOWN,
    MANUAL,
    WALKING,
    TIMEOUT,
    OTHER;

    public final int ordinalId; // 0,1,2,3,4

    {
      // Counts up in declaration order through the nested holder, giving 0 to 4.
      ordinalId = IdCounter.next++;
    }

    private static class IdCounter {
        public static int next;
    }
};
