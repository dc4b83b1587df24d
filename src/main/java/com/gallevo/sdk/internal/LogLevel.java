/*
 * Four logger severities; each constant's instance initializer takes the next counter value, so
 * they are numbered 0 to 3 in declaration order.
 */
package com.gallevo.sdk.internal;

/**
 * Log levels supported by logger
 */
public enum LogLevel {
    LOGLEVEL_DEBUG,
    LOGLEVEL_INFO,
    LOGLEVEL_WARN,
    LOGLEVEL_ERROR;

    public final int ordinalId; // 0,1,2,3

    {
        ordinalId = IdCounter.next++;
    }

    private static class IdCounter {
        public static int next;
    }
}
