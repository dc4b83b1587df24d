package com.gallevo.sdk.internal;

/**
 * Error reporter that ignores every error.
 */
public class NoOpErrorReporter {
    /**
     * The argument is never read, so null is accepted too.
     */
    public void reportError(Throwable t) {
    }
}
