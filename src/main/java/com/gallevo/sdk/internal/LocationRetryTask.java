/*
 * Runnable whose run only asks the given location client to connect or start again through
 * LocationClient.connectOrStart.
 */
package com.gallevo.sdk.internal;

public class LocationRetryTask implements Runnable {

    public final LocationClient locationClient;

    public LocationRetryTask(LocationClient locationClient) {
        this.locationClient = locationClient;
    }

    @Override
    public void run() {
        LocationClient.connectOrStart(locationClient);
    }
}
