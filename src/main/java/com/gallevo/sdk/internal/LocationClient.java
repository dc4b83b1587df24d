/*
 * Manages a single Google Play services location connection, with subclasses supplying what
 * happens when updates start and stop. start and stop work on the SDK handler thread. Connection
 * callbacks arrive on the main thread, are reposted through ZdHandlers, and then wake any thread
 * waiting on GallevoImpl.instanceLock. A stop requested while a connection is still being made is
 * recorded in stopPending instead of acting at once.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public abstract class LocationClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public boolean connected;
    public GoogleApiClient googleApiClient;
    public Context context;
    public boolean stopPending;

    public abstract void onLocationStart();

    public abstract void onLocationStop();

    public boolean start() {
        this.stopPending = false;
        // Clearing the flag first cancels any stop that was requested before this start.
        return startLocationUpdates();
    }

    public void stop() {
        // With no client, stop first starts one and then calls itself again. The second call finds
        // a client that is not connected yet and sets stopPending. Without location permission,
        // start returns false and nothing else happens.
        if (this.googleApiClient == null || this.connected) {
            if (this.googleApiClient == null) {
                if (start()) {
                    stop();
                }
            } else {
                stopLocationUpdates();
            }
            return;
        }
        this.stopPending = true;
    }

    public LocationClient(Context ctx) {
        this.context = ctx.getApplicationContext();
    }

    /**
     * Returns true when a new connection has been requested, not when it is established; if a
     * client already exists, nothing is done and false is returned.
     */
    public final boolean startLocationUpdates() {
        SdkUtils.checkHandlerThread();
        if (this.googleApiClient != null) {
            return false;
        }
        boolean isPermissionGranted = AndroidCompat.checkPermission(this.context, "android.permission.ACCESS_FINE_LOCATION");
        Intent permissionBroadcastIntent = new Intent("com.gallevo.sdk.LOCATION_PERMISSION");
        permissionBroadcastIntent.putExtra("LOCATION_PERMISSION_STATE_EXTRA_KEY", isPermissionGranted);
        // The permission state is broadcast on every attempt, before the check, so listeners also
        // hear about a denial.
        SdkLocalBroadcastManager.getInstance(this.context).sendBroadcast(permissionBroadcastIntent);
        if (!isPermissionGranted) {
            return false;
        }
        this.googleApiClient = new GoogleApiClient.Builder(this.context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        this.googleApiClient.connect();
        SdkLogger.logDebug("LocationManager", "doStart", "Connecting for Location Updates.", new Object[0]);
        return true;
    }

    public final void stopLocationUpdates() {
        SdkUtils.checkHandlerThread();
        if (this.googleApiClient != null) {
            if (this.googleApiClient.isConnected()) {
                // onLocationStop runs only for a connected client. The client is then disconnected
                // and dropped in either case, so a second call finds no client and does nothing.
                onLocationStop();
            }
            this.googleApiClient.disconnect();
            this.googleApiClient = null;
            this.connected = false;
            SdkLogger.logDebug("LocationManager", "doStop", "Stopping Location Updates", new Object[0]);
        }
    }

    @Override
    @MainThread
    public final void onConnected(Bundle connectionHint) {
        // The work is posted through ZdHandlers rather than done here on the main thread;
        // notifyAll then wakes any thread waiting on instanceLock.
        ZdHandlers.post(this.context, new LocationConnectTask(this));
        synchronized (GallevoImpl.instanceLock) {
            GallevoImpl.instanceLock.notifyAll();
        }
    }

    @Override
    @MainThread
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        ZdHandlers.post(this.context, new LocationConnectionFailedTask(this, connectionResult));
        synchronized (GallevoImpl.instanceLock) {
            GallevoImpl.instanceLock.notifyAll();
        }
    }

    @Override
    @MainThread
    public final void onConnectionSuspended(int cause) {
        GooglePlayApiHelper.broadcastSuspension(this.context, "LocationClient", TimeProvider.getTimestamp(), cause);
    }

    public void teardownBlocking() {
        // Unless a connection already exists, blockingConnect forces one and blocks the calling
        // thread. A client created here has no callbacks registered, so onConnected does not fire
        // for it. Without permission it returns without stopping anything. stopLocationUpdates
        // checks the handler thread, so this method must run where that check passes.
        if (this.googleApiClient == null || !this.connected) {
            if (AndroidCompat.checkPermission(this.context, "android.permission.ACCESS_FINE_LOCATION")) {
                SdkLogger.logDebug("LocationManager", "teardown", "Blocking connect for Location Updates", new Object[0]);
                if (this.googleApiClient == null) {
                    this.googleApiClient = new GoogleApiClient.Builder(this.context).addApi(LocationServices.API).build();
                }
                this.googleApiClient.blockingConnect();
            } else {
                return;
            }
        }
        stopLocationUpdates();
    }

    public static void scheduleRetry(LocationClient locationClient) {
        // Retries after a fixed delay of 60000 ms, which is one minute.
        ZdHandlers.postDelayed(locationClient.context, new LocationRetryTask(locationClient), 60000L);
    }

    public static void connectOrStart(LocationClient locationClient) {
        // Reconnects an existing client; otherwise starts from scratch, which also checks
        // permission again.
        if (locationClient.googleApiClient != null) {
            locationClient.googleApiClient.connect();
        } else {
            locationClient.startLocationUpdates();
        }
    }

    public static void stopUpdates(LocationClient locationClient) {
        locationClient.stopLocationUpdates();
    }

    public static boolean setStopPending(LocationClient locationClient, boolean z) {
        locationClient.stopPending = z;
        return z;
    }

    public static boolean isStopPending(LocationClient locationClient) {
        return locationClient.stopPending;
    }
}
