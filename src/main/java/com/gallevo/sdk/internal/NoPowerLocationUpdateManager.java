/*
 * Location client that, once connected, asks the fused location API for no-power updates no faster
 * than once a second. The updates are delivered as broadcasts to NoPowerLocationUpdateReceiver
 * through one lazily created PendingIntent. Stopping removes the updates for that same intent and
 * then drops it, so the next start builds it again. The pending results of both calls are handed
 * to GooglePlayApiHelper.attachCallback with a label.
 */
package com.gallevo.sdk.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gallevo.sdk.receiver.NoPowerLocationUpdateReceiver;

import java.util.concurrent.TimeUnit;

/**
 * Requests no-power location updates, delivered to NoPowerLocationUpdateReceiver.
 */
public class NoPowerLocationUpdateManager extends LocationClient {

    // Fastest interval between location updates in milliseconds.
    public static final long UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);
    public PendingIntent pendingIntent;

    public NoPowerLocationUpdateManager(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public void onLocationStart() {
        SdkLogger.logDebug("NoPowerLocationUpdateManager", "handleStart", "%s : connected for noPowerLocation updates", new Object[]{NoPowerLocationUpdateManager.class.getName()});
        // PRIORITY_NO_POWER only receives locations that other apps request, and
        // setFastestInterval caps delivery at one every UPDATE_INTERVAL_MS, which is 1000 ms.
        GooglePlayApiHelper.attachCallback(LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, (new LocationRequest().setPriority(LocationRequest.PRIORITY_NO_POWER)).setFastestInterval(UPDATE_INTERVAL_MS), getPendingIntent()), "NoPowerLocationUpdateManager.requestActivityUpdates");
    }

    @Override
    public void onLocationStop() {
        // Removal must name the PendingIntent used in the request; getPendingIntent returns the
        // cached one, or rebuilds a matching one if it was cleared.
        PendingResult removeResult = LocationServices.FusedLocationApi
                .removeLocationUpdates(googleApiClient, getPendingIntent());
        GooglePlayApiHelper.attachCallback(removeResult, "NoPowerLocationUpdateManager:removeLocationUpdates");
        // Clearing the field after removal makes the next start go through creation in
        // getPendingIntent again.
        pendingIntent = null;
        SdkLogger.logDebug("NoPowerLocationUpdateManager", "handleStop", "Stopped noPowerLocation updates", new Object[0]);
    }

    public final PendingIntent getPendingIntent() {
        // Uses request code 0 and an explicit Intent to the receiver; FLAG_UPDATE_CURRENT reuses a
        // matching existing PendingIntent instead of making a second one.
        if (pendingIntent == null) {
            // Create the PendingIntent that gms will call when the location is updated.
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, NoPowerLocationUpdateReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
}
