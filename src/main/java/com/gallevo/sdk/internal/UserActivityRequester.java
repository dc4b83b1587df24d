/*
 * Runnable that, once the manager's API client is connected, requests activity recognition updates
 * every 60000 ms delivered to the manager's pending intent. It hands the result to
 * GooglePlayApiHelper.attachCallback and marks updates as requested. If a restart was pending, it
 * clears the flag and calls toggleActivityUpdates.
 */
package com.gallevo.sdk.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;

public class UserActivityRequester implements Runnable {

    public final UserActivityManager manager;

    public UserActivityRequester(UserActivityManager mgr) {
        manager = mgr;
    }

    @Override
    public void run() {
        // Returns without action when the client is absent or not connected, so nothing is
        // requested or flagged.
        if (UserActivityManager.getApiClient(manager) == null ||
                !UserActivityManager.getApiClient(manager).isConnected()) {
            return;
        }

        SdkLogger.logDebug("UserActivityManager", "run", "%s : connected for activity updates",
                UserActivityRequester.class.getName());
        PendingResult<Status> result =
                ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                        UserActivityManager.getApiClient(manager), 60000L,
                        UserActivityManager.getPendingIntent(manager));
        GooglePlayApiHelper.attachCallback(result, "UserActivityManager.requestActivityUpdates");

        UserActivityManager.setUpdatesRequested(manager, true);

        if (UserActivityManager.isRestartPending(manager)) {
            UserActivityManager.setRestartPending(manager, false);
            manager.toggleActivityUpdates();
        }
    }
}
