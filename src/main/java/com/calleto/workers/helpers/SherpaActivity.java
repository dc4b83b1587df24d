/*
 * Ties the app-wide location listener to the screen's visibility. onResume registers GPS updates
 * on the shared SherpaApplication location manager once a location permission is granted, and
 * onPause unregisters them unless a drive is under way. Facebook app-event sessions are opened and
 * closed on the same two callbacks.
 */
package com.calleto.workers.helpers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.calleto.workers.SherpaApplication;

/**
 * Extends AppCompatActivity and includes logic to start location manager
 * of the app when the activity starts and removes updates when the activity pauses.
 */
public class SherpaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permissions exist only from API 23. The request runs on every creation,
        // including recreation after rotation, and its result just goes to the superclass.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                            8);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        // inDrive is a Boolean that may be null. Null counts as not driving, so updates stop,
        // while an active drive keeps GPS running after the screen pauses.
        if (SherpaApplication.inDrive == null || !SherpaApplication.inDrive) {
            SherpaApplication.locationManager.removeUpdates(SherpaApplication.getLocationListener());
        }
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exits only when both permissions are denied. This return also skips activateApp, while
        // onPause still calls deactivateApp.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        SherpaApplication.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                SherpaApplication.locationUpdateMinTime, SherpaApplication.locationUpdateMinDistance,
                SherpaApplication.getLocationListener());
        AppEventsLogger.activateApp(this);
    }
}
