/*
 * Reacts to drive callbacks from the Gallevo SDK, sharing drive state with the rest of the app
 * through static fields on SherpaApplication. A drive start sets inDrive, starts GPS updates on
 * the shared location manager and stores the start time. A drive end clears inDrive, encodes the
 * waypoints as a polyline and builds a JSON body plus a matching TripCache. It then uploads the
 * trip to the server, caching it through TripHelper when offline or on error. A settings change
 * stores the two flags in default preferences, then fetches the SDK settings and posts a
 * notification for each recognised problem.
 */
package com.calleto.workers.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.calleto.workers.MainActivity;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.models.trip.TripCache;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.AnalyzedDriveInfo;
import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.EstimatedDriveInfo;
import com.gallevo.sdk.LocationPointWithTimestamp;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoBroadcastReceiver;
import com.gallevo.sdk.GallevoSettingError;
import com.gallevo.sdk.GallevoSettingWarning;
import com.gallevo.sdk.GallevoSettings;
import com.gallevo.sdk.GallevoSettingsCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle Gallevo events and perform appropriate actions.
 */
public class MyGallevoBroadcastReceiver extends GallevoBroadcastReceiver {

    /**
     * The application context for saveTrip and displayLocalPush, which take no context: taken at
     * construction, and from the callback's context when the drive ends (a receiver made before
     * the application has none). In the callbacks, the context parameter hides this field.
     */
    private Context context = null;

    public MyGallevoBroadcastReceiver() {
        super();
        context = SherpaApplication.getAppContext();
    }

    /**
     * The accident, analyzed-drive and drive-resume callbacks are empty. Only drive start, drive
     * end and settings changes cause any app behaviour.
     */
    @Override
    public void onAccident(Context context, AccidentInfo accidentInfo) {
    }

    /**
     * Tracker has determined that user is currently driving.
     */
    @Override
    public void onDriveStart(Context context, DriveStartInfo driveStartInfo) {
        // onDriveEnd clears this flag again, so it stays true only between the two callbacks.
        SherpaApplication.inDrive = true;
        try {
            // Uses the app-wide minimum time and distance and the shared listener instance.
            // onDriveEnd removes that same instance, which is why both go through
            // getLocationListener.
            SherpaApplication.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, SherpaApplication.locationUpdateMinTime,
                SherpaApplication.locationUpdateMinDistance, SherpaApplication.getLocationListener());
        } catch (SecurityException e) {
            // Without location permission the error is only printed. The drive is still marked as
            // started and the start time below is still stored.
            e.printStackTrace();
        }
        // Stored as wall-clock milliseconds at the moment the callback runs, not a time taken from
        // driveStartInfo.
        SharedPrefHelper.setLastDriveStart(context, System.currentTimeMillis());
    }

    /**
     * Detected user finished driving. Sent estimated drive information
     */
    @Override
    public void onDriveEnd(Context context, EstimatedDriveInfo estimatedDriveInfo) {
        SherpaApplication.inDrive = false;
        // Must be set before saveTrip runs, because saveTrip and the delayed displayLocalPush both
        // read this field rather than the callback parameter.
        this.context = context.getApplicationContext();
        // While the app is in the foreground, GPS updates keep running after the drive. They are
        // removed here only when the app is in the background.
        if (!SherpaApplication.isAppInForeground(context)) {
            SherpaApplication.locationManager.removeUpdates(SherpaApplication.getLocationListener());
        }
        // With null info the flag is cleared and location updates are handled, but no trip is
        // uploaded or cached.
        if (estimatedDriveInfo == null) return;
        ArrayList<LocationPointWithTimestamp> waypoints = estimatedDriveInfo.waypoints;
        List<LatLng> routes = new ArrayList<>();
        // Waypoints are copied in their delivered order, and that order defines the shape of the
        // encoded path.
        for (int i = 0; i < waypoints.size(); i++) {
            Double lat = waypoints.get(i).location.latitude;
            Double lng = waypoints.get(i).location.longitude;
            routes.add(new LatLng(lat, lng));
        }
        // PolyUtil.encode turns the points into a single polyline-encoded string, the same value
        // stored in the JSON and the cache.
        String path = PolyUtil.encode(routes);
        TripCache tripCache = new TripCache();
        // Both the upload body and the cache record are built inside this try. If any put throws,
        // neither the upload nor the cache write happens.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", SharedPrefHelper.getUserId(context));
            jsonObject.put("apiKey", SharedPrefHelper.getApiKey(context));
            jsonObject.put("startTimeMillis", estimatedDriveInfo.startTimeMillis);
            jsonObject.put("endTimeMillis", estimatedDriveInfo.endTimeMillis);
            jsonObject.put("distanceMeters", estimatedDriveInfo.distanceMeters);
            jsonObject.put("averageSpeed", estimatedDriveInfo.averageSpeed);
            jsonObject.put("path", path);
            jsonObject.put("platform", "android");

            // This timestamp is when the record was built, which differs from the drive's own
            // start and end times set below.
            tripCache.setTimeStamp(System.currentTimeMillis());
            tripCache.setUserId(SharedPrefHelper.getUserId(context));
            tripCache.setApiKey(SharedPrefHelper.getApiKey(context));
            tripCache.setStartTime(estimatedDriveInfo.startTimeMillis);
            tripCache.setEndTime(estimatedDriveInfo.endTimeMillis);
            tripCache.setDistanceCovered(estimatedDriveInfo.distanceMeters);
            tripCache.setAverageSpeed(estimatedDriveInfo.averageSpeed);
            tripCache.setPath(path);
            tripCache.setPlatform("android");

            // tripCache is passed along so that a failed or offline upload can still be kept
            // locally.
            saveTrip(jsonObject, tripCache);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDriveAnalyzed(Context context, AnalyzedDriveInfo analyzedDriveInfo) {
    }

    @Override
    public void onDriveResume(Context context, DriveResumeInfo driveResumeInfo) {
    }

    @Override
    public void onGallevoSettingsConfigChanged(Context context, boolean b, boolean b1) {
        // The first boolean is stored as setting.errors and the second as setting.warnings.
        // apply() writes asynchronously, so the check below does not wait for the write.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit()
            .putBoolean("setting.errors", b)
            .putBoolean("setting.warnings", b1).apply();

        // Runs right after every config change, so each change can post notifications again.
        checkGallevoSettings(context);
    }

    /**
     * The settings are fetched asynchronously. Nothing is shown if they are null or Gallevo is
     * disabled in preferences. Each matching error entry posts its own notification. Error types
     * not listed are skipped.
     */
    public void checkGallevoSettings(final Context context) {
        // The callback runs later, and the preference and null checks inside it see the state at
        // completion time, not at call time.
        Gallevo.getGallevoSettings(context, new GallevoSettingsCallback() {
            @Override
            public void onComplete(GallevoSettings gallevoSettings) {

                boolean isGallevoEnabled = SharedPrefHelper.getGallevoEnabled(context);

                if (gallevoSettings == null || !isGallevoEnabled) return;


                Resources res = context.getResources();

                // Each error maps to its own message text under one shared title. Several errors
                // produce several notifications in a single pass.
                for (int i = 0; i < gallevoSettings.errors.size(); i++) {
                    GallevoSettingError gallevoSettingError = gallevoSettings.errors.get(i);
                    switch (gallevoSettingError.type) {
                        case POWER_SAVER_MODE_ENABLED:
                            Push.displayErrorPushNotification(context,
                                res.getString(R.string.on_error_push_title),
                                res.getString(R.string.on_power_mode_enabed));
                            break;
                        case BACKGROUND_RESTRICTION_ENABLED:
                            Push.displayErrorPushNotification(context,
                                res.getString(R.string.on_error_push_title),
                                res.getString(R.string.on_background_restriction_enabled));
                            break;
                        case GOOGLE_PLAY_SETTINGS_ERROR:
                            Push.displayErrorPushNotification(context,
                                res.getString(R.string.on_error_push_title),
                                res.getString(R.string.on_google_play_settings_error));
                            break;
                        case LOCATION_PERMISSION_DENIED:
                            Push.displayErrorPushNotification(context,
                                res.getString(R.string.on_error_push_title),
                                res.getString(R.string.on_location_permission_denied));
                            break;
                        case LOCATION_SETTINGS_ERROR:
                            Push.displayErrorPushNotification(context,
                                res.getString(R.string.on_error_push_title),
                                res.getString(R.string.on_location_settings_error));
                            break;
                        case WIFI_SCANNING_DISABLED:
                            Push.displayErrorPushNotification(context,
                                res.getString(R.string.on_error_push_title),
                                res.getString(R.string.on_wifi_scanning_disable));
                            break;
                    }
                }

                // Only a power-saver warning produces a notification, and it reuses the error
                // title and the power-saver text from the error loop.
                for (int i = 0; i < gallevoSettings.warnings.size(); i++) {
                    GallevoSettingWarning gallevoSettingWarning = gallevoSettings.warnings.get(i);
                    switch (gallevoSettingWarning.type) {
                        case POWER_SAVER_MODE_ENABLED:
                            Push.displayErrorPushNotification(context,
                                res.getString(R.string.on_error_push_title),
                                res.getString(R.string.on_power_mode_enabed));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Save trip - upload trip to server.
     * If trip push is enabled, show a local notification after upload;
     * on failure, cache the trip locally.
     */
    private void saveTrip(JSONObject jsonObject, final TripCache tripCache) {
        // The request is queued only when online. Offline, the trip is cached as on an error.
        SherpaNetworkManager sherpaNetworkManager = SherpaNetworkManager.getInstance(context);
        // The URL is resolved from the relative path by the network manager. The JSON built in
        // onDriveEnd is the request body.
        JsonObjectRequest tripSaveRequest = new JsonObjectRequest(Request.Method.POST, sherpaNetworkManager.getRequestUrl(
            "/m/trip/save/"), jsonObject,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // tripPush is a nullable Boolean, and null counts as off. The local
                    // notification is delayed by 3000 ms, that is 3 seconds after the response
                    // arrives.
                    if (SherpaApplication.tripPush != null && SherpaApplication.tripPush) {
                        // A no-argument Handler binds to the current thread's looper. Volley
                        // delivers responses on the main thread, so the delayed runnable runs
                        // there.
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                displayLocalPush();
                            }
                        }, 3000);
                    }
                    // The badge count goes up on every successful upload, whether or not trip
                    // notifications are enabled.
                    SherpaApplication.appBadgeCount++;
                    SherpaApplication.showBadgeNumber();
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (tripCache != null) {
                    // An HTTP or network error keeps the trip locally instead of dropping it.
                    TripHelper.saveTripCache(tripCache);
                }
            }
        });

        // The check happens before queueing, so offline trips go straight to the cache without any
        // network attempt.
        if (sherpaNetworkManager.isOnline()) {
            sherpaNetworkManager.addToRequestQueue(tripSaveRequest);
        } else {
            TripHelper.saveTripCache(tripCache);
        }
    }

    private void displayLocalPush() {
        Intent i = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_ONE_SHOT makes the pending intent usable only once. Tapping the
        // notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
        Push.display(context, "New Driving Trip", "CalleTo recorded a new trip. Click here to categorize it.", pendingIntent);
    }
}
