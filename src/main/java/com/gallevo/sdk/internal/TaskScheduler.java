/*
 * Runs overdue periodic jobs directly on the SDK's own scheduler. run() reads each job type's
 * last-success timestamp from SharedPreferenceStore. For every type that isOlderThan reports
 * stale, it schedules a JobCallback. When that callback is given a Job, it runs the worker for its
 * type and records a new timestamp in the store only when the worker returns SUCCESS. The
 * runWorker methods are instance methods marked for testing, so a subclass can replace the real
 * workers.
 */
package com.gallevo.sdk.internal;

import java.util.ArrayList;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.services.GallevoWorker;

import java.util.List;

import kotlinx.coroutines.Job;

/**
 * Runs scheduled worker jobs.
 */
public class TaskScheduler {

    /**
     * Holds the application context taken in the constructor; the CLEANUP branch of JobCallback
     * uses it rather than its own context field.
     */
    public Context appContext;
    @VisibleForTesting
    public static boolean forceTestMode = false; // force test mode off by default.

    public TaskScheduler(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public final boolean isOlderThan(long timestamp, PreferentialJobScheduler.JobType jobType) {
        long currentTimestamp = TimeProvider.getTimestamp();
        // A job is stale once more than four of its intervals, in milliseconds, have passed. With
        // an interval of 900 s the limit is 2*2*900*1000 = 3,600,000 ms.
        return (currentTimestamp - timestamp) > (2 * 2 * jobType.intervalSeconds * 1000);
    }

    /**
     * An inner class rather than a static one, so it can reach appContext and the runWorker
     * methods of the enclosing TaskScheduler.
     */
    class JobCallback implements EncryptedDataCallback {
        public Context context;
        public PreferentialJobScheduler.JobType description;
        public DataStore dataStore;
        public List<String> trackingIds;
        public SharedPreferenceStore stateStore;

        public JobCallback(Context context,
                           PreferentialJobScheduler.JobType description,
                           DataStore dataStore,
                           List<String> trackingIds,
                           SharedPreferenceStore stateStore) {
            this.context = context;
            this.description = description;
            this.dataStore = dataStore;
            this.trackingIds = trackingIds;
            this.stateStore = stateStore;
        }

        @Override
        public void accept(Object param) {
            // The parameter must be a Job; anything else makes this cast throw ClassCastException.
            Job job = (Job) param;
            // Each branch writes its own timestamp only on SUCCESS, so a failed run leaves the job
            // stale and the next run() queues it again.
            switch (description) {
                case UPLOAD:
                    if (runWorkerJob(context, job) == GallevoWorker.WorkRequest.SUCCESS) {
                        stateStore.setLastUploadJobTimestamp(TimeProvider.getTimestamp());
                    }
                    break;
                case CLEANUP:
                    if (new DataCleanupTask(appContext, dataStore).runJob(job) == GallevoWorker.WorkRequest.SUCCESS) {
                        stateStore.setLastCleanupJobTimestamp(TimeProvider.getTimestamp());
                    }
                    break;
                case LAME_DUCK_WATERMARK:
                    // Copies the id list into an array for the clean-up task. run() always passes
                    // an empty list, so jobs it queues get no ids.
                    String[] runnableTrackingIds = new String[this.trackingIds.size()];
                    runnableTrackingIds = this.trackingIds.toArray(runnableTrackingIds);
                    if (runWorkerJobWithIds(context, runnableTrackingIds, job) == GallevoWorker.WorkRequest.SUCCESS) {
                        stateStore.setLastLameDuckWatermarkTimestamp(TimeProvider.getTimestamp());
                    }
                    break;
                // Handled here although run() does not queue this type.
                case KILL_SWITCH_POLLER:
                    if (runWorkerJobForContext(context, job) == GallevoWorker.WorkRequest.SUCCESS) {
                        stateStore.setLastKillSwitchPollerTimestamp(TimeProvider.getTimestamp());
                    }
                    break;
                case RESET_CONNECTIONS:
                    if (new ConnectionResetter(context).runJob(job) == GallevoWorker.WorkRequest.SUCCESS) {
                        stateStore.setLastResetConnectionsTimestamp(TimeProvider.getTimestamp());
                    }
                    break;
                // Any other job type is ignored and no timestamp is written.
                default:
                    break;
            }
        }
    }

    @VisibleForTesting
    public GallevoWorker.WorkRequest runWorkerJob(Context context, Job job) {
        return new UploaderTask(context).runJob(job);
    }

    @VisibleForTesting
    public GallevoWorker.WorkRequest runWorkerJobWithIds(Context context, String[] ids,
                                                          Job job) {
        return LameDuckCleanUpTask.runCleanUpTask(context, ids, job);
    }

    @VisibleForTesting
    public GallevoWorker.WorkRequest runWorkerJobForContext(Context context, Job job) {
        return new KillSwitchPoller(context).checkApplication(job);
    }

    public static boolean isTestMode() {
        return forceTestMode;
    }

    /**
     * Runs, on the SDK's scheduler, each periodic job whose last run is stale (see isOlderThan);
     * WorkManager may have held them back. The kill switch poller stays with WorkManager alone: the
     * store keeps no readable time of its last run.
     */
    public void run() {
        GallevoImpl instance = GallevoImpl.getInstance(appContext);
        if (instance == null) {
            return;
        }
        SharedPreferenceStore store = SharedPreferenceStore.getInstance(appContext);
        // lastRuns and jobTypes are parallel arrays matched by index, so adding or reordering a
        // job means changing both together.
        long[] lastRuns = {store.getLastUploadJobTimestamp(), store.getLastCleanupJobTimestamp(),
                store.getLastLameDuckWatermarkTimestamp(), store.getLastResetConnectionsTimestamp()};
        PreferentialJobScheduler.JobType[] jobTypes = {PreferentialJobScheduler.JobType.UPLOAD,
                PreferentialJobScheduler.JobType.CLEANUP,
                PreferentialJobScheduler.JobType.LAME_DUCK_WATERMARK,
                PreferentialJobScheduler.JobType.RESET_CONNECTIONS};
        for (int i = 0; i < jobTypes.length; i++) {
            if (isOlderThan(lastRuns[i], jobTypes[i])) {
                // Each stale job gets a new JobCallback that shares the store, so a successful run
                // updates the same timestamps read above.
                instance.getScheduler().schedule(new JobCallback(appContext, jobTypes[i],
                        instance.getDataStore(), new ArrayList<String>(), store));
            }
        }
    }
}
