/*
 * Runnable that runs once the location client's GoogleApiClient is connected: it starts location
 * handling and marks the client connected. It then carries out any stop pending on the client,
 * clearing the pending flag before calling stop.
 */
package com.gallevo.sdk.internal;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationConnectTask implements Runnable {
  public final LocationClient locationClient;

  public LocationConnectTask(LocationClient locationClient) {
    this.locationClient = locationClient;
  }

  @Override
  public void run() {
    GoogleApiClient googleApiClient = locationClient.googleApiClient;
    // With no client or no connection yet, it returns without changing the connected flag.
    if (googleApiClient == null) {
      return;
    }
    if (!googleApiClient.isConnected()) {
      return;
    }
    SdkLogger.logDebug("LocationManager", "run",
        "%s : connected for location updates", LocationConnectTask.class.getName());
    this.locationClient.onLocationStart();
    this.locationClient.connected = true;
    if (LocationClient.isStopPending(locationClient)) {
      LocationClient.setStopPending(locationClient, false);
      this.locationClient.stop();
    }
  }
}
