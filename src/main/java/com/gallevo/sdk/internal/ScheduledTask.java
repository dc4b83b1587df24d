package com.gallevo.sdk.internal;

/**
 * A scheduled task.
 */
public interface ScheduledTask extends Runnable {

    /**
     * Execute this task.
     */
    void execute();
}
