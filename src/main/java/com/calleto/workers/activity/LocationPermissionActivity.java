/*
 * Asks for location access from a two-button screen: allow starts the runtime request and later
 * just closes. The answer comes back in onRequestPermissionsResult, which stores the outcome with
 * SharedPrefHelper. On full success it also calls SherpaApplication.updateListener with the
 * application context and then closes.
 */
package com.calleto.workers.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefHelper;

/**
 * Explains why mileage tracking needs the location (and, from Q on, background location)
 * permission and asks for it. Granting starts the app's location updates and closes the screen.
 */
public class LocationPermissionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that ties the result callback to this request; results carrying any other code
     * are ignored there.
     */
    private static final int REQUEST_LOCATION = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_permission);
        findViewById(R.id.location_permission_allow).setOnClickListener(this);
        findViewById(R.id.location_permission_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_permission_allow:
                ActivityCompat.requestPermissions(this, permissions(), REQUEST_LOCATION);
                break;
            case R.id.location_permission_later:
                finish();
                break;
        }
    }

    /**
     * ACCESS_BACKGROUND_LOCATION exists only from Android Q (API 29), so older devices are asked
     * for fine and coarse location alone.
     */
    private static String[] permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION) return;
        // An empty result array, which Android gives when the request is cancelled, counts as
        // denied. Otherwise every permission must be granted, so fine and coarse granted with
        // background denied still gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        SharedPrefHelper.setLocationGranted(this, granted);
        // On denial the screen stays open, so the user can tap allow again or choose later.
        if (granted) {
            SherpaApplication.updateListener(getApplicationContext());
            finish();
        }
    }
}
