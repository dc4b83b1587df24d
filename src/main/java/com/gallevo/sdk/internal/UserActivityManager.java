/*
 * Starts and stops activity recognition updates through a GoogleApiClient; a non-null client means
 * updates are running or starting. toggleActivityUpdates switches between the two states, but
 * while a start is requested and updates are not yet requested, it only records restartPending.
 * The connection callbacks post follow-up tasks to handlers and wake threads waiting on the shared
 * GallevoImpl session lock. The static helpers expose the manager's fields and methods to those
 * tasks. scheduleDelayedStop posts a DeferredStopTask that, after 60 s, starts updates again if
 * startRequested is still set.
 */
package com.gallevo.sdk.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.gallevo.sdk.receiver.UserActivityReceiver;

public class UserActivityManager implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
    /**
     * Non-null from startActivityUpdates until stopActivityUpdates; toggleActivityUpdates checks
     * it to decide whether to start or stop.
     */
    public GoogleApiClient apiClient;
    public Context context;

    public PendingIntent pendingIntent;

    /**
     * Cleared on stop; elsewhere in this class it changes only through setUpdatesRequested.
     * Together with startRequested, it tells the toggle whether a start is still in progress.
     */
    public boolean updatesRequested;

    // Whether the caller has requested activity updates.
    public boolean startRequested = false;

    // Whether a toggle arrived while activity updates were still being started.
    public boolean restartPending;

    public UserActivityManager(Context context) {
        // Only the application context is kept, since this object holds it for its whole life and
        // uses it to build the client and the pending intent.
        this.context = context.getApplicationContext();
    }

    public void toggleActivityUpdates() {
        // A start has been requested but updates are not yet requested, so the toggle is deferred
        // by setting restartPending instead of tearing down a client that is still starting.
        if (startRequested && !updatesRequested) {
            restartPending = true;
            return;
        }

        // startRequested is cleared here and set again only on the start path. A stop leaves it
        // false, so a later DeferredStopTask does nothing.
        startRequested = false;
        if (apiClient == null) {
            restartPending = false;
            startRequested = true;
            startActivityUpdates();
        } else {
            stopActivityUpdates();
        }
    }

    /**
     * Returns false without doing anything when a client already exists, so repeated calls never
     * connect twice. Otherwise it builds and connects a client, registering this object as both
     * listeners, and returns true.
     */
    public final boolean startActivityUpdates() {
        if (apiClient != null) {
            return false;
        }

        // The check runs before the client is created.
        SdkUtils.checkHandlerThread();

        apiClient = new GoogleApiClient.Builder(context)
            .addApi(ActivityRecognition.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
        // connect returns at once, and the outcome arrives later through onConnected or
        // onConnectionFailed.
        apiClient.connect();
        SdkLogger.logDebug(
            "UserActivityManager",
            "doStartActivityUpdates",
            "Connecting for Activity Updates",
            new Object[0]);

        return true;
    }

    public final void stopActivityUpdates() {
        if (apiClient == null) {
            // nothing to do here.
            return;
        }

        SdkUtils.checkHandlerThread();

        // Updates are removed only when the client is connected. getOrCreatePendingIntent supplies
        // the cached intent, or an equivalent one built the same way, to identify which updates to
        // remove; the cache is then cleared so the next use builds a new one.
        if (apiClient.isConnected()) {
            GooglePlayApiHelper.attachCallback(
                ActivityRecognition.ActivityRecognitionApi
                    .removeActivityUpdates(apiClient, getOrCreatePendingIntent()),
                "UserActivityManager.removeActivityUpdates");

            pendingIntent = null;
        }
        // Disconnecting and clearing the client happen whether or not it was connected, so a null
        // apiClient afterwards always means stopped.
        apiClient.disconnect();
        apiClient = null;

        updatesRequested = false;

        SdkLogger.logDebug(
            "UserActivityManager",
            "doStopActivityUpdates",
            "Stopping Activity Updates",
            new Object[0]);
    }

    public final PendingIntent getOrCreatePendingIntent() {
        // Built lazily and cached. Request code 0 with FLAG_UPDATE_CURRENT means that rebuilding
        // it yields a pending intent matching any earlier one for the same UserActivityReceiver
        // broadcast.
        if (pendingIntent == null) {
            final Intent intent = new Intent(context, UserActivityReceiver.class);

            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The follow-up work is posted to a handler as a UserActivityRequester rather than run
        // inside the callback, and then every thread waiting on the session lock is woken.
        ZdHandlers.post(context, new UserActivityRequester(this));
        synchronized (GallevoImpl.sessionLock) {
            GallevoImpl.sessionLock.notifyAll();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failure is handled the same way: a task is posted to the handler, then every thread
        // waiting on the session lock is woken.
        ZdHandlers.post(context, new ActivityConnectionFailure(this, connectionResult));
        synchronized (GallevoImpl.sessionLock) {
            GallevoImpl.sessionLock.notifyAll();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension is only broadcast with a timestamp and the cause code; no state in this
        // object changes and the client is kept.
        GooglePlayApiHelper.broadcastSuspension(context, "UserActivityClient",
            TimeProvider.getTimestamp(), i);
    }

    public static GoogleApiClient getApiClient(UserActivityManager manager) {
        return manager.apiClient;
    }

    public static PendingIntent getPendingIntent(UserActivityManager manager) {
        return manager.getOrCreatePendingIntent();
    }

    public static boolean isRestartPending(UserActivityManager manager) {
        return manager.restartPending;
    }

    public static void stopUpdatesTask(UserActivityManager manager) {
        manager.stopActivityUpdates();
    }

    /**
     * Posts a DeferredStopTask with a 60,000 ms delay. When it runs, it calls startIfRequested,
     * which starts updates only if startRequested is still set and no client exists by then.
     */
    public static void scheduleDelayedStop(
        UserActivityManager manager) {
        ZdHandlers.postDelayed(
            manager.context,
            new DeferredStopTask(manager),
            60000L);
    }

    public static void startIfRequested(
        UserActivityManager manager) {
        if (manager.startRequested) {
            manager.startActivityUpdates();
        }
    }

    /**
     * Assigns the flag and returns the new value, so the call can be used inside an expression.
     */
    public static boolean setUpdatesRequested(UserActivityManager manager, boolean bool) {
        return manager.updatesRequested = bool;
    }

    public static boolean setRestartPending(UserActivityManager manager, boolean bool) {
        return manager.restartPending = bool;
    }

}
