/*
 * Routes errors to a static no-op reporter; log wraps its message in a RuntimeException first.
 */
package com.gallevo.sdk.internal;

public class ErrorLogger {
    public static final NoOpErrorReporter IMPL = new NoOpErrorReporter();

    public static void reportError(Throwable t) {
        IMPL.reportError(t);
    }

    public static void log(String msg) {
        IMPL.reportError(new RuntimeException(msg));
    }
}
