/*
 * Runnable run after a failed connection to activity recognition services: it logs the
 * ConnectionResult, reports it as a RuntimeException and stops the manager's updates task.
 */
package com.gallevo.sdk.internal;

import com.google.android.gms.common.ConnectionResult;

public class ActivityConnectionFailure implements Runnable {

    public final UserActivityManager manager;
    public final ConnectionResult connectionResult;

    public ActivityConnectionFailure(UserActivityManager mgr, ConnectionResult connectionResult) {
        this.manager = mgr;
        this.connectionResult = connectionResult;
    }

    @Override
    public void run() {
        SdkLogger.logDebug("UserActivityManager", "run",
                ActivityConnectionFailure.class.getName() + ": Connection to UserActivity services failed: "
                        + connectionResult.toString());
        ErrorLogger.reportError(
                new RuntimeException("Activity Detector Connection Failed - " +
                        connectionResult.toString()));
        UserActivityManager.stopUpdatesTask(manager);
        // A pending restart is cancelled by clearing its flag, and then no delayed stop is
        // scheduled; without a pending restart the delayed stop is scheduled.
        if (UserActivityManager.isRestartPending(manager)) {
            UserActivityManager.setRestartPending(manager, false);
        } else {
            UserActivityManager.scheduleDelayedStop(manager);
        }
    }
}
