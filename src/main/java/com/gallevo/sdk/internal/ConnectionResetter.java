package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.services.GallevoWorker;

import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

public class ConnectionResetter implements SensorListener {
    @VisibleForTesting
    public static final long RECENT_ACTIVITY_MILLIS = TimeUnit.MINUTES.toMillis(15);
    /**
     * Shared with ResetConnectionsWorker, whose execute() notifies the thread waiting in runJob.
     */
    public final Object lock = new Object();
    public static boolean resetDisabled = false;

    public Context context;

    public ConnectionResetter(Context context) {
        this.context = context;
    }

    /**
     * Posts a reset task and blocks until the lock is notified.
     *
     * @param job the job corresponding to this task
     */
    public GallevoWorker.WorkRequest runJob(Job job) {
        SdkLogger.logDebug("ResetConnectionsTask", "runJob", "resetConnectionsTask running");
        if (resetDisabled) {
            return GallevoWorker.WorkRequest.SUCCESS;
        }
        // Posting while holding the lock means execute() cannot notify before this thread waits,
        // since wait() releases the lock.
        synchronized (lock) {
            ZdHandlers.post(context, new ResetConnectionsWorker(this, job));

            // An interrupt ends the wait too and still reports SUCCESS.
            try {
                lock.wait();
            } catch (InterruptedException ignored) {
                // Ignore the exception
            }
        }

        return GallevoWorker.WorkRequest.SUCCESS;
    }

    public final void maybeSetupPendingIntents(GallevoImpl gallevo) {
        final SharedPreferenceStore sharedPreferenceStore = gallevo.getSharedPreferences();
        if (sharedPreferenceStore.getEffectiveDriveDetectionMode() ==
                GallevoDriveDetectionMode.AUTO_ON) {
            final TripStartDetectionModeAndroid tripStartDetectionMode =
                    SdkUtils.getMode(sharedPreferenceStore.getSdkConfig().tripDetection);
            if (tripStartDetectionMode != TripStartDetectionModeAndroid.NoGoogleActivityRecognitionMode) {
                long now = TimeProvider.getTimestamp();
                DataPoint lastActivity = sharedPreferenceStore.getLastActivity();
                // A missing last activity counts as stale; RECENT_ACTIVITY_MILLIS is 900000 ms, so
                // activity 16 minutes old triggers a reconnect.
                if (lastActivity == null
                        || now - lastActivity.timestamp > RECENT_ACTIVITY_MILLIS) {
                    SdkLogger.logDebug("ResetConnectionsTask", "maybeSetupPendingIntents",
                            "No recent recognizedActivity, reconnecting");
                    gallevo.getUserActivityManager().stopActivityUpdates();
                    gallevo.getUserActivityManager().startActivityUpdates();

                    // The config is read again here rather than reusing tripStartDetectionMode.
                    if (SdkUtils.getMode(sharedPreferenceStore.getSdkConfig().tripDetection) ==
                            TripStartDetectionModeAndroid.FallbackNoPowerLocation) {
                        gallevo.getDriveDetector().stop();
                    }
                    gallevo.startGallevoService();
                }
            } else {
                // The service is started only when no trip manager exists yet.
                if (gallevo.getTripManager() == null) {
                    SdkLogger.logDebug("ResetConnectionsTask", "maybeSetupPendingIntents",
                            "Setting up pending intents to run TripManager in " +
                                    "NoGoogleActivityRecognitionMode");
                    gallevo.startGallevoService();
                } else {
                    SdkLogger.logDebug("ResetConnectionsTask", "maybeSetupPendingIntents",
                            "TripManager in already running in NoGoogleActivityRecognitionMode");
                }
            }
        } else {
            // Any mode other than AUTO_ON just applies the mode through startGallevoService.
            gallevo.startGallevoService();
        }
    }
}
