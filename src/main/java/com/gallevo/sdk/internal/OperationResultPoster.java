/*
 * Runs the operation on whichever thread executes this Runnable and posts its result, wrapped in
 * an OperationResultRunnable, to the handler, so delivery happens on that handler's looper thread.
 */
package com.gallevo.sdk.internal;

import android.os.Handler;

import com.gallevo.sdk.GallevoOperationResult;

/**
 * Executes an {@link GallevoImpl.OperationTask} and posts the
 * {@link GallevoOperationResult} to the app handler.
 */
public class OperationResultPoster implements Runnable {

    public final GallevoImpl.OperationTask operation;
    public final Handler handler;

    public OperationResultPoster(GallevoImpl.OperationTask operation, Handler handler) {
        this.operation = operation;
        this.handler = handler;
    }

    @Override
    public void run() {
        GallevoOperationResult result = operation.execute();
        final boolean posted = handler.post(new OperationResultRunnable(this, result));
        // Handler.post returns false when the message could not be queued; the result is then
        // dropped and only the looper thread's name is logged.
        if (!posted) {
            SdkLogger.logDebug(
                "GallevoImpl",
                "run",
                "Failed to post result to app handler %s",
                    handler.getLooper().getThread().getName());
        }
    }
}
