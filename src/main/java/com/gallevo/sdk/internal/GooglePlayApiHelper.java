/*
 * Static helpers for Google Play services calls: attaching a status callback that logs and reports
 * failed results, and announcing a client suspension as a local broadcast.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.gallevo.sdk.GallevoSettingError;

public class GooglePlayApiHelper {
    @VisibleForTesting
    public static boolean forceSuspended;
    @VisibleForTesting
    public static GallevoSettingError lastError;

    public static void attachCallback(
            PendingResult<Status> result,
            String operation) {
        // Each call gets its own callback carrying the operation label for failure messages.
        result.setResultCallback(new StatusResultCallback(operation));
    }

    public static void broadcastSuspension(Context context, String clientType, long timestamp,
                                    int cause) {
        String causeName = "Not connected";
        // The readable cause name is used only in the log; the broadcast carries the raw cause
        // code, and any code other than 1 or 2 is logged as not connected.
        if (cause == 1) {
            causeName = "Service Disconnected";
        } else if (cause == 2) {
            causeName = "Network lost";
        }

        Intent intent = PlayApiClientSuspendedMetricGenerator.createSuspensionIntent(
                cause,
                timestamp,
                clientType);
        SdkLocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        SdkLogger.logDebug("GooglePlayApiHelper", "handleOnConnectionSuspended",
                "Connection suspended in %s, cause: %s", clientType, causeName);
    }
}
