/*
 * Runnable run when a location client fails to connect: it logs the failure, reports it as an
 * error and stops location updates. If a stop was already pending, it only clears that flag;
 * otherwise it schedules a retry.
 */
package com.gallevo.sdk.internal;

import com.google.android.gms.common.ConnectionResult;

public class LocationConnectionFailedTask implements Runnable {

    private static final String TAG = "LocationManager";

    public final LocationClient locationClient;
    public final ConnectionResult result;

    public LocationConnectionFailedTask(
            LocationClient locationClient, ConnectionResult result) {
        this.locationClient = locationClient;
        this.result = result;
    }

    @Override
    public void run() {
        SdkLogger.logDebug(TAG, "run", "%s : Connection to Location client failed: %s",
                LocationConnectionFailedTask.class.getName(), result.toString());

        String errorMessage = LocationConnectionFailedTask.class.getName() +
                ":LocationClient Connection Failed : " + result.toString();
        ErrorLogger.reportError(new RuntimeException(errorMessage));
        // Updates are stopped before checking the pending flag, so the client is halted whichever
        // branch follows.
        LocationClient.stopUpdates(locationClient);
        // A pending stop means no retry is wanted, so clearing the flag ends the attempt here.
        if (LocationClient.isStopPending(locationClient)) {
            LocationClient.setStopPending(locationClient, false);
        } else {
            LocationClient.scheduleRetry(locationClient);
        }
    }

}
