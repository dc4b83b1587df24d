/*
 * Gives fragment-based screens the same pairing of GPS updates and app-event sessions on resume
 * and pause as SherpaActivity. It also adds runtime-permission helpers. One helper requests the
 * missing storage and fine-location permissions in one dialog. The other asks for fine location
 * under its own request code, and only that code's result is handled here.
 */
package com.calleto.workers.helpers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.calleto.workers.SherpaApplication;

import java.util.ArrayList;

/**
 * Extends FragmentActivity and includes logic to start location manager
 * of the app when the activity starts and removes updates when the activity pauses.
 */
public class SherpaFragmentActivity extends FragmentActivity {

    /**
     * Links requestLocationPermissionIfNeeded to onRequestPermissionsResult. Results with any
     * other code, such as 1, are ignored.
     */
    private static final int kLocationPermissionRequest = 42;

    @Override
    public void onPause() {
        super.onPause();
        if (SherpaApplication.inDrive == null || !SherpaApplication.inDrive) {
            SherpaApplication.locationManager.removeUpdates(SherpaApplication.getLocationListener());
        }
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Below API 23 permissions are granted at install, so updates are requested at once. From
        // API 23, either location permission is enough. activateApp runs before this check, so it
        // runs even without permission.
        if (Build.VERSION.SDK_INT < 23
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            SherpaApplication.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    SherpaApplication.locationUpdateMinTime, SherpaApplication.locationUpdateMinDistance,
                    SherpaApplication.getLocationListener());
        }
    }

    /**
     * Returns true when any of the three permissions was missing and a request with code 1 was
     * launched, false when all are granted. The user's answer arrives later, not in this return
     * value.
     */
    public boolean handlePermissionsForDrivingEngine() {
        ArrayList<String> permissionsDeniedList = new ArrayList<>();
        addIfPermissionDenied(permissionsDeniedList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addIfPermissionDenied(permissionsDeniedList, Manifest.permission.READ_EXTERNAL_STORAGE);
        addIfPermissionDenied(permissionsDeniedList, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionsDeniedList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsDeniedList.toArray(new String[permissionsDeniedList.size()]), 1);
            return true;
        }
        return false;
    }

    /**
     * Appends permissionName to the list when that permission is not granted.
     */
    private void addIfPermissionDenied(ArrayList<String> permissionsDeniedList, String permissionName) {
        int check = ContextCompat.checkSelfPermission(this, permissionName);
        if (check != PackageManager.PERMISSION_GRANTED) {
            permissionsDeniedList.add(permissionName);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestLocationPermissionIfNeeded(boolean skipPrompt) {
        // The current grant state is not checked first, and passing true does nothing.
        if (!skipPrompt) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, kLocationPermissionRequest);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode == kLocationPermissionRequest)) {
            // Only the first entry is read, since one permission was asked for. The length check
            // skips the empty array a cancelled request delivers.
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "CalleTo is in degraded mode." +
                        "Your trip might not be detected.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
