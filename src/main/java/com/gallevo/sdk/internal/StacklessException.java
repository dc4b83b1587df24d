package com.gallevo.sdk.internal;

/**
 * Exception class that does no stack capture
 */

public class StacklessException extends Throwable {

    public StacklessException(String msg) {
        super(msg);
    }

    /**
     * Overridden to skip stack trace capture
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        // Returns without capturing frames, so creating this exception skips the stack walk and
        // its trace stays empty.
        return this;
    }

}
