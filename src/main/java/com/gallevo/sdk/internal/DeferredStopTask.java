/*
 * Runnable that calls startIfRequested, which starts activity updates only while the manager's
 * startRequested flag is set.
 */
package com.gallevo.sdk.internal;

public class DeferredStopTask implements Runnable {

    private final UserActivityManager manager;

    public DeferredStopTask(UserActivityManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        UserActivityManager.startIfRequested(this.manager);
    }
}
