package com.gallevo.sdk.internal;

/**
 * A cheaper runtime exception that does not fill-in the stack trace.
 * Throw this runtime exception whenever you
 * don't care about the stack trace.
 */
public class LightweightException extends RuntimeException {

    /**
     * Returns without capturing a stack, so the trace stays empty.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

    /**
     * The cause is discarded and never stored.
     */
    @Override
    public synchronized Throwable initCause(Throwable cause) {
        return this;
    }
}
