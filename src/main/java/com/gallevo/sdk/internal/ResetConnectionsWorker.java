package com.gallevo.sdk.internal;

import kotlinx.coroutines.Job;

/**
 * Runs the connection reset for a {@link ConnectionResetter}; {@link #execute()} wakes the
 * thread waiting on its lock.
 */
public class ResetConnectionsWorker implements ScheduledTask {
    public final ConnectionResetter connectionResetter;
    public final Job job;

    public ResetConnectionsWorker(
            ConnectionResetter connectionResetter,
            Job job) {
        this.connectionResetter = connectionResetter;
        this.job = job;
    }

    @Override
    public void run() {
        GallevoImpl gallevo = GallevoImpl.getInstance(connectionResetter.context);
        // Does nothing when the SDK instance is gone or the job was cancelled.
        if (gallevo == null || job.isCancelled()) {
            return;
        }
        SdkLogger.logDebug("ResetConnectionsTask", "run", "Reset connections job in progress");
        connectionResetter.maybeSetupPendingIntents(gallevo);
        gallevo.getDataStore().maybeFlush(true);
    }

    @Override
    public void execute() {
        // notify requires holding the monitor; runJob releases it inside wait(), so this wakes
        // that thread.
        synchronized (connectionResetter.lock) {
            connectionResetter.lock.notify();
        }
    }
}
