/*
 * Turns no-power location fixes into GPS points and starts trip detection once recent points show
 * enough speed. processLocationIntent requires AUTO_ON drive detection in the fallback no-power
 * mode, drops stale or out-of-order fixes, and feeds each accepted point to a lazily created
 * StreamingSpeedEstimator. checkMaybeTripStart keeps a RecentGpsTracker window on the receiver
 * and, once it reports high speed with at least three fast points, starts the trip manager inline
 * on the SDK handler thread or posts that work there.
 */
package com.gallevo.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.internal.ActivityChange;
import com.gallevo.sdk.internal.BaseSetupReceiver;
import com.gallevo.sdk.internal.DriveState;
import com.gallevo.sdk.internal.NoPowerGpsListener;
import com.gallevo.sdk.internal.NoPowerLocationCallback;
import com.gallevo.sdk.internal.RecentGpsTracker;
import com.gallevo.sdk.internal.SdkLogger;
import com.gallevo.sdk.internal.SdkUtils;
import com.gallevo.sdk.internal.StreamingSpeedEstimator;
import com.gallevo.sdk.internal.TimeProvider;
import com.gallevo.sdk.internal.TripDetectionSource;
import com.gallevo.sdk.internal.TripStartDetectionModeAndroid;
import com.gallevo.sdk.internal.ZdHandlers;
import com.gallevo.sdk.internal.GallevoImpl;
import com.gallevo.sdk.internal.SharedPreferenceStore;

/**
 * Broadcast receiver that handles no-power location updates and starts
 * trip detection when enough fast points are seen.
 */
public class NoPowerLocationUpdateReceiver extends BaseSetupReceiver {

    /**
     * Wall-clock time of the last accepted fix. It starts at 0, so the first fix is limited only
     * by its age, and a later fix with an equal timestamp still passes the order check.
     */
    public long lastGpsTimestamp = 0;
    /**
     * Application context stored by processLocationIntent and read by startTripDetection and
     * getContext, so those rely on an intent having been processed first.
     */
    public Context context;
    /**
     * Created on the first accepted fix and reused for every later fix on this receiver instance.
     */
    public StreamingSpeedEstimator gpsProcessor;
    /**
     * Created by checkMaybeTripStart from the first GPS point it receives, seeded with that
     * point's timestamp.
     */
    public RecentGpsTracker gpsWindow;

    @Override
    public void handleIntent(Context context, Intent intent) {

        // Once setup is complete, this path ignores the fix. dispatchIntent does not make this
        // check.
        if (isSetupComplete(context)) {
            return;
        }

        processLocationIntent(context, intent);
    }

    public final void processLocationIntent(Context context, Intent intent) {
        this.context = context.getApplicationContext();
        SharedPreferenceStore preferences = SharedPreferenceStore.getInstance(context);
        TripStartDetectionModeAndroid noPowerLocTripDetectionMode
                = SdkUtils.getMode(preferences.getSdkConfig()
                .tripDetection);
        // Both conditions must hold: drive detection is AUTO_ON, and the SDK config's trip
        // detection maps to FallbackNoPowerLocation. Otherwise the intent is ignored.
        final boolean autoEnabled = preferences.getEffectiveDriveDetectionMode()
                == GallevoDriveDetectionMode.AUTO_ON
                && noPowerLocTripDetectionMode
                == TripStartDetectionModeAndroid.FallbackNoPowerLocation;

        if (!autoEnabled) {
            return;
        }

        Bundle bundle = intent.getExtras();
        Location location = (Location) bundle.get("location");
        if (location == null) {
            return;
        }

        // Elapsed-realtime nanoseconds are divided by one million to get milliseconds before the
        // conversion to wall time. Example: with lastGpsTimestamp 10000 and now 12500, a fix at
        // 10400 is 2100 ms old and is dropped. A fix at 11000 is 1500 ms old and is accepted,
        // which moves lastGpsTimestamp to 11000.
        final long timestamp = TimeProvider.elapsedToWallTime(
                location.getElapsedRealtimeNanos() / (1000 * 1000));
        final long currentTimestamp = TimeProvider.getTimestamp();

        // Only use events coming in order and that are less than two seconds old
        if (timestamp < lastGpsTimestamp
                || timestamp > currentTimestamp
                || (currentTimestamp - timestamp > 2000)) {
            return;
        }

        lastGpsTimestamp = timestamp;
        GPS.Builder builder = new GPS.Builder();
        builder.timestamp = timestamp;
        // The casts truncate altitude, bearing and accuracy to int. Bearing, accuracy and speed
        // are assigned only when the Location reports having them.
        builder.altitude = (int)location.getAltitude();
        builder.latitude = location.getLatitude();
        builder.longitude = location.getLongitude();
        if (location.hasBearing()) {
            builder.course = (int)location.getBearing();
        }
        if (location.hasAccuracy()) {
            builder.horizontalAccuracy = (int)location.getAccuracy();
        }
        if (location.hasSpeed()) {
            builder.rawSpeed = (double)location.getSpeed();
        }
        GPS gps = builder.build();
        if (gpsProcessor == null) {
            gpsProcessor = new StreamingSpeedEstimator(new NoPowerGpsListener(this));
        }

        gpsProcessor.processLocation(gps);
        SdkLogger.logVerbose("NoPowerLocationUpdateReceiver", "handleIntent", location.toString());
    }

    public static void checkMaybeTripStart(NoPowerLocationUpdateReceiver receiver, GPS gps) {
        if (receiver.gpsWindow == null) {
            receiver.gpsWindow = new RecentGpsTracker(gps.timestamp);
        }
        receiver.gpsWindow.addGps(gps);

        // A high-speed window alone is not enough; the loop below also needs three points with
        // estimatedSpeed of at least 4.0. Example: speeds 3.9, 4.0, 5.2, 6.1 count to three and
        // keep cleared true, while 4.5, 2.0, 5.0 count only two and reset it.
        boolean cleared = receiver.gpsWindow.isHighSpeed();

        if (cleared) {
            int speedingPoints = 0;
            for (GPS point : receiver.gpsWindow.getRecentPoints()) {
                if (point.estimatedSpeed >= 4.0) {
                    speedingPoints++;
                    // require at least 3 fast points before triggering
                    if (speedingPoints > 2) {
                        break;
                    }
                }
            }

            if (speedingPoints <= 2) {
                SdkLogger.logDebug("NoPowerLocationUpdateReceiver", "isMaybeTripStart",
                        "Trip not started despite displacement as only %d speed points",
                        speedingPoints);
                cleared = false;
            }
        }

        if (cleared) {
            // On the handler thread, detection starts directly. Elsewhere it is posted only if the
            // trip service is not yet running, so an off-thread call while the service runs does
            // nothing here.
            if (ZdHandlers.getLooper() == Looper.myLooper()) {
                SdkLogger.logDebug("NoPowerLocationUpdateReceiver", "doTripDetection",
                        "Detected potential auto trip using NoPowerUpdate");
                receiver.startTripDetection();
            } else if (!SdkUtils.tripServiceRunning) {
                // eagerly startTripService upon receiving the callback
                SdkUtils.startTripService(receiver.context, 4);
                // run the trip detection on the handler thread
                ZdHandlers.post(receiver.context, new NoPowerLocationCallback(receiver));
            }
        }
    }

    @Override
    public void dispatchIntent(Context context, Intent intent, boolean handledInline) {
        // When the intent was handled inline, nothing more is done. Otherwise the fix is processed
        // without the setup-complete check that handleIntent makes.
        if (handledInline) {
            return;
        }

        processLocationIntent(context, intent);
    }

    public static void startDetectionTask(NoPowerLocationUpdateReceiver receiver) {
        receiver.startTripDetection();
    }

    public final void startTripDetection() {

        GallevoImpl gallevo = GallevoImpl.getInstance(context);
        // Does nothing when no GallevoImpl instance exists.
        if (gallevo != null) {
            gallevo.startTripManager(4,
                    DriveState.MAYBE_IN_DRIVE, null,
                    new ActivityChange(TripDetectionSource.NoPowerLocationDisplacement));
        }
    }

    public static Context getContext(NoPowerLocationUpdateReceiver receiver) {
        return receiver.context;
    }
}
