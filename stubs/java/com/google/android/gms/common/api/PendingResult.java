// Stand-in for Google Play services (base). The stand-in APIs finish their work when called, so
// the result is already there: await returns it and a callback gets it at once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Runs here on the calling thread, inside this call; Play services delivers the result on
        // the main thread.
        callback.onResult(result);
    }
}
