/*
 * Scheduled thread pool that logs the failures of the tasks it runs at debug level.
 * LightweightException is never logged, even when wrapped in a RuntimeException.
 */
package com.gallevo.sdk.internal;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class LoggingScheduledExecutor extends ScheduledThreadPoolExecutor {

    private static final String LOG_TAG = "GallevoScheduledExecutor";

    public LoggingScheduledExecutor(int poolSize, ThreadFactory threadFactory) {
        super(poolSize, threadFactory);
    }

    @Override
    public void afterExecute(Runnable runnable, Throwable t) {
        Throwable exception = t;
        super.afterExecute(runnable, t);
        // Tasks run through submit or schedule keep their exception inside the Future, so t is
        // null; get on a done Future returns at once and exposes the exception as the
        // ExecutionException cause, while a cancelled task leaves nothing to log.
        if (exception == null && (runnable instanceof Future) && ((Future) runnable).isDone()) {
            try {
                ((Future) runnable).get();
            } catch (CancellationException e) {
            } catch (ExecutionException ee) {
                exception = ee.getCause();
            } catch (InterruptedException ie) {
                // Ignore/reset
                Thread.currentThread().interrupt();
            }
        }
        // Unwraps one level, so a RuntimeException wrapping a LightweightException is not logged
        // either.
        if (exception instanceof RuntimeException && exception.getCause() instanceof LightweightException) {
            exception = exception.getCause();
        }
        if (exception != null && !(exception instanceof LightweightException)) {
            SdkLogger.logDebug(LOG_TAG, "afterExecute", exception.getMessage());
        }
    }
}
