/*
 * Runnable that, when run, passes its stored boolean result to the onLoaded method of the owner's
 * callback.
 */
package com.gallevo.sdk.internal;

public class CallbackResultTask implements Runnable {

    private final GridFetchCallback owner;
    private final boolean result;

    public CallbackResultTask(GridFetchCallback owner, boolean result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        this.owner.callback.onLoaded(result);
    }
}
