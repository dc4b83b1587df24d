/*
 * Stores each location fix it receives as the last known latitude and longitude in shared
 * preferences, overwriting the previous one; provider and status callbacks do nothing. Prefs is
 * injected in the constructor, before the listener can be registered anywhere.
 */
package com.calleto.workers.compass;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefsHelper;

import javax.inject.Inject;

import timber.log.Timber;

public class MyLocationListener implements LocationListener{
    private String TAG="Location Listener";
    @Inject SharedPrefsHelper prefs;

    MyLocationListener() {
        SherpaApplication.getComponent().inject(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Timber.d("Got location: %f,%f", location.getLatitude(), location.getLongitude());
        // Cast to float, which keeps roughly seven significant digits.
        prefs.setLastLatitude((float)location.getLatitude());
        prefs.setLastLongitude((float)location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
