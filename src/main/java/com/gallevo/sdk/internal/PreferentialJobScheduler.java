/*
 * Schedules the SDK's background jobs through WorkManager. Each JobType is enqueued as two unique
 * one-time GallevoWorker requests under two tags, one with the type's preferred constraints and
 * one with looser required constraints. handleTrigger maps a fired tag back to its type, stores
 * that type's last-run time in preferences and posts a ScheduleTask. scheduleJob reads the stored
 * time to delay the next run until the interval has passed.
 */
package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.gallevo.sdk.services.GallevoWorker;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public class PreferentialJobScheduler {

    private static final String TAG = "PreferentialJobScheduler";
    @SuppressLint("StaticFieldLeak")
    public static PreferentialJobScheduler INSTANCE;

    public Context context;
    public WorkManager workManager;
    public final SharedPreferenceStore preferences;
    public EnumSet<JobType> scheduledJobTypes = EnumSet.noneOf(JobType.class);

    /**
     * Each type holds two constraint sets and a repeat interval in seconds; the first constructor
     * argument is the preferred set, which for CLEANUP means idle and charging rather than a
     * network type.
     */
    public enum JobType {
        UPLOAD(new Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build(),
                new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build(),
                3600),
        @SuppressLint("NewApi") CLEANUP(new Constraints.Builder().setRequiresDeviceIdle(true).setRequiresCharging
                (true).build(),
                new Constraints.Builder().build(),
                24 * 3600),
        LAME_DUCK_WATERMARK(new Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build(),
                new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build(),
                3600),
        KILL_SWITCH_POLLER(new Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build(),
                new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build(),
                24 * 3600),
        RESET_CONNECTIONS(new Constraints.Builder().build(),
                new Constraints.Builder().build(),
                15 * 60);

        public final int intervalSeconds;
        public final Constraints unmeteredConstraints;
        public final Constraints requiredConstraints;

        JobType(@NonNull Constraints unmeteredConstraints, @NonNull Constraints requiredConstraints, int
                intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
            this.unmeteredConstraints = unmeteredConstraints;
            this.requiredConstraints = requiredConstraints;
        }

        /**
         * Tags double as unique work names, for example gallevo_UPLOAD and
         * gallevo_required_UPLOAD, so fromTag must stay the inverse of these two methods.
         */
        public String getTag() {
            return MessageUtils.newStringBuilder("gallevo_").append(name()).toString();
        }

        public String getRequiredTag() {
            return MessageUtils.newStringBuilder("gallevo_required_").append(name()).toString();
        }

        /**
         * Returns a new Constraints object built from requiredConstraints instead of the instance
         * stored in the enum constant.
         */
        public Constraints getRequiredConstraintsCopy() {
            return new Constraints(requiredConstraints);
        }

        /**
         * Returns null for tags without either prefix and for suffixes that name no constant, such
         * as gallevo_OTHER; a null tag throws NullPointerException, which is not caught.
         */
        @Nullable
        public static JobType fromTag(String tag) {
            try {
                // The longer prefix must be tested first: it also starts with the shorter one, so
                // "gallevo_required_UPLOAD" would otherwise become "required_UPLOAD" and fail
                // valueOf.
                if (tag.startsWith("gallevo_required_")) {
                    return JobType.valueOf(tag.substring("gallevo_required_".length()));
                } else if (tag.startsWith("gallevo_")) {
                    return JobType.valueOf(tag.substring("gallevo_".length()));
                }
            } catch (IllegalArgumentException e) {
                // Either this job wasn't scheduled by Gallevo or our job type list doesn't
                // include this job type
            }
            return null;
        }
    }

    @AnyThread
    @VisibleForTesting
    public PreferentialJobScheduler(Context context, SharedPreferenceStore preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Synchronized lazy singleton; storing the application context keeps the static instance from
     * holding a shorter-lived context, and later calls ignore their argument.
     */
    @AnyThread
    public static synchronized PreferentialJobScheduler getInstance(Context context) {
        if (INSTANCE == null) {
            context = context.getApplicationContext();
            SharedPreferenceStore store = SharedPreferenceStore.getInstance(context);
            INSTANCE = new PreferentialJobScheduler(context, store);
        }
        return INSTANCE;
    }

    /**
     * Cancels both tags of every type; when WorkManager is unavailable nothing is cancelled.
     */
    public void cancelAll() {
        for (JobType jobType : JobType.values()) {
            WorkManager workManager = getWorkManager();
            if (workManager != null) {
                workManager.cancelAllWorkByTag(jobType.getRequiredTag());
                workManager.cancelAllWorkByTag(jobType.getTag());
                scheduledJobTypes.add(jobType);
            }
        }
    }

    /**
     * Takes the tag of a fired request; the run time is stored before the ScheduleTask is posted,
     * and unknown tags return without posting anything.
     */
    public void handleTrigger(String tag, Data inputData) {
        JobType jobType = JobType.fromTag(tag);
        if (jobType == null) {
            // Nothing to do if tag is not part of our job types
            return;
        }
        // scheduleJob reads back the UPLOAD, CLEANUP, RESET_CONNECTIONS and LAME_DUCK_WATERMARK
        // times saved here to compute the next delay.
        switch (jobType) {
            case UPLOAD:
                preferences.setLastUploadJobTimestamp(TimeProvider.getTimestamp());
                break;
            case CLEANUP:
                preferences.setLastCleanupJobTimestamp(TimeProvider.getTimestamp());
                break;
            case RESET_CONNECTIONS:
                preferences.setLastResetConnectionsTimestamp(TimeProvider.getTimestamp());
                break;
            case LAME_DUCK_WATERMARK:
                preferences.setLastLameDuckWatermarkTimestamp(TimeProvider.getTimestamp());
                break;
            case KILL_SWITCH_POLLER:
                preferences.setLastKillSwitchPollerTimestamp(TimeProvider.getTimestamp());
                break;
        }
        ZdHandlers.post(context, new ScheduleTask(this, jobType, inputData));
    }

    @Nullable
    public final WorkManager getWorkManager() {
        if (workManager == null) {
            try {
                workManager = WorkManager.getInstance();
            } catch (IllegalStateException e) {
                SdkLogger.logError(TAG, "getWorkManager", "Work manager instance not yet initialized.");
            }
        }
        return workManager;
    }

    /**
     * Enqueues one request whose unique work name is the tag; REPLACE cancels any pending request
     * with the same tag, so each tag has at most one queued request.
     */
    public final void scheduleWork(String tag,
                              int delaySeconds,
                              Constraints constraints,
                              Data inputData,
                              boolean isRecurringWork) {
        WorkManager workManager = getWorkManager();
        if (workManager == null) {
            // nothing to do if the workManager instance is not yet initialized.
            return;
        }
        SdkLogger.logDebug(TAG, "scheduleWork", MessageUtils
                .concat("Scheduling work with tag: ", tag));
        Data.Builder builder = new Data.Builder();
        if (inputData != null) {
            builder.putAll(inputData);
        }
        // These keys are added after the caller's data, so they override any caller values with
        // the same names; a zero delay marks the request as immediate.
        builder.putLong("scheduledTimestamp", TimeProvider.getTimestamp());
        builder.putBoolean("is_recurring_key", isRecurringWork);
        builder.putBoolean("is_immediate_work_key", delaySeconds == 0);
        Data data = builder.build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GallevoWorker.class)
                .addTag(tag)
                .setConstraints(constraints)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .setInputData(data)
                .build();

        workManager.beginUniqueWork(
                tag, ExistingWorkPolicy.REPLACE, request)
                .enqueue();
    }

    public void scheduleJob(JobType jobType, @Nullable Data inputData, boolean isRecurringWork) {
        // Non-recurring calls wait out whatever is left of the interval since the last recorded
        // run; recurring calls keep delay 0 and run as soon as constraints allow.
        long lastTimestamp = -1;
        int delaySeconds = 0;
        if (!isRecurringWork) {
            switch (jobType) {
                case UPLOAD:
                    lastTimestamp = preferences.getLastUploadJobTimestamp();
                    break;
                case CLEANUP:
                    lastTimestamp = preferences.getLastCleanupJobTimestamp();
                    break;
                case RESET_CONNECTIONS:
                    lastTimestamp = preferences.getLastResetConnectionsTimestamp();
                    break;
                case LAME_DUCK_WATERMARK:
                    lastTimestamp = preferences.getLastLameDuckWatermarkTimestamp();
                    break;
                case KILL_SWITCH_POLLER:
                    lastTimestamp = preferences.getLastAuthenticationSuccessTimestamp();
                    break;
            }
            // Example for UPLOAD, interval 3600: a last run 1,200,000 ms ago gives 1200 seconds
            // elapsed, 2400 remaining and a delay of 2400. After 3600 seconds or more the
            // remainder is not positive and the delay stays 0.
            long deltaTimestamp = TimeProvider.getTimestamp() - lastTimestamp;
            int alreadyRanForSeconds = (int) (deltaTimestamp / 1000L);
            int remainingTime = jobType.intervalSeconds - alreadyRanForSeconds;
            if (remainingTime > 0) {
                // Math.min only matters when elapsed time is negative, a last time later than now:
                // elapsed -600 gives 4200 remaining, capped to the 3600 interval.
                delaySeconds = Math.min(jobType.intervalSeconds, remainingTime);
            }
        }
        scheduleWork(jobType.getRequiredTag(), delaySeconds, jobType.requiredConstraints, inputData, true);
        scheduleWork(jobType.getTag(), delaySeconds, jobType.unmeteredConstraints, inputData, true);
        scheduledJobTypes.remove(jobType);
    }
}
