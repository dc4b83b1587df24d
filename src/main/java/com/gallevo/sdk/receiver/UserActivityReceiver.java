/*
 * Turns an activity recognition result into a RecognizedActivity, keeps it as the last activity
 * and, when automatic detection applies, decides whether it marks a move into a vehicle that
 * should start the trip manager. handleIntent builds an ActivityDecision from the
 * vehicle-transition test and location availability, then runs maybeStartTrip on the SDK handler
 * thread or posts a task there. maybeStartTrip broadcasts locally once setup is complete,
 * otherwise may start the trip manager, and in both cases routes the activity to storeActivity for
 * the DataStore. dispatchIntent takes a shorter path when automatic detection is off or the intent
 * was handled inline.
 */
package com.gallevo.sdk.receiver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.AnyThread;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.internal.ActivityChange;
import com.gallevo.sdk.internal.AndroidCompat;
import com.gallevo.sdk.internal.BaseSetupReceiver;
import com.gallevo.sdk.internal.DataStore;
import com.gallevo.sdk.internal.DriveState;
import com.gallevo.sdk.internal.SdkLocalBroadcastManager;
import com.gallevo.sdk.internal.LocationPermissionUtils;
import com.gallevo.sdk.internal.SdkLogger;
import com.gallevo.sdk.internal.SdkUtils;
import com.gallevo.sdk.internal.SettingsMonitor;
import com.gallevo.sdk.internal.TimeProvider;
import com.gallevo.sdk.internal.TripDetectionSource;
import com.gallevo.sdk.internal.TripStartDetectionModeAndroid;
import com.gallevo.sdk.internal.UserActivityAction;
import com.gallevo.sdk.internal.UserActivityRunnable;
import com.gallevo.sdk.internal.UserActivityTask;
import com.gallevo.sdk.internal.ZdHandlers;
import com.gallevo.sdk.internal.GallevoImpl;
import com.gallevo.sdk.internal.SharedPreferenceStore;

import java.util.concurrent.TimeUnit;

/**
 * BroadcastReceiver to handle the UserActivity intent
 * sent by Google Play services
 */
public class UserActivityReceiver extends BaseSetupReceiver {
    /**
     * Result of handleIntent's checks, handed to maybeStartTrip. As an inner class, each instance
     * also holds a reference to its receiver. isValid is false only in the automatic-detection-off
     * case, where the other fields are null or false.
     */
    public class ActivityDecision {
        public boolean isValid;
        public RecognizedActivity previousActivity;
        public RecognizedActivity activity;
        public boolean isVehicleTransition;
        public boolean hasLocationPermission;

        public ActivityDecision(boolean isValid,
                         RecognizedActivity previousActivity,
                         RecognizedActivity activity,
                         boolean isVehicleTransition,
                         boolean hasLocationPermission) {
            this.isValid = isValid;
            this.previousActivity = previousActivity;
            this.activity = activity;
            this.isVehicleTransition = isVehicleTransition;
            this.hasLocationPermission = hasLocationPermission;
        }
    }

    @AnyThread
    public final boolean isAutoActivityEnabled(SharedPreferenceStore preferences) {
        // True only for AUTO_ON drive detection combined with a trip detection mode other than
        // NoGoogleActivityRecognitionMode.
        return preferences.getEffectiveDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON &&
                SdkUtils.getMode(preferences.getSdkConfig().tripDetection)
                        != TripStartDetectionModeAndroid.NoGoogleActivityRecognitionMode;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {

        SharedPreferenceStore preferences = SharedPreferenceStore.getInstance(context);

        final ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // The override is set from the result's time before the vehicle-transition test below
        // reads TimeProvider.getTimestamp.
        TimeProvider.setTimestampOverride(result.getTime());
        RecognizedActivity recentActivity =
                RecognizedActivity.fromActivityRecognitionResult(result);

        ActivityDecision activityDecision;

        // With automatic detection off, the activity is still recorded and routed for storage, but
        // the invalid decision stops the method before any trip logic runs.
        if (!isAutoActivityEnabled(preferences)) {
            recordActivity(context, recentActivity);
            routeActivity(context, recentActivity);

            activityDecision = new ActivityDecision(false, null, null,
                    false, false);
        } else {
            // This is read before recordActivity runs, so it still holds the previous activity
            // rather than the one just received.
            RecognizedActivity lastActivity = preferences.getLastActivity();

            // true if the activity is at most two minutes old and either has in vehicle
            // confidence of at least 48, or comes less than five minutes after the last
            // activity and the last confidence plus twice the recent one is at least 120
            final boolean isVehicleTransition =
                    TimeProvider.getTimestamp() - recentActivity.generatedAtTimestamp
                            <= TimeUnit.MINUTES.toMillis(2)
                            && (recentActivity.getInVehicleConfidence() >= 48
                            || (lastActivity != null
                            && lastActivity.generatedAtTimestamp
                            <= recentActivity.generatedAtTimestamp
                            && recentActivity.generatedAtTimestamp
                            - lastActivity.generatedAtTimestamp
                            < TimeUnit.MINUTES.toMillis(5)
                            && lastActivity.getInVehicleConfidence()
                            != -1
                            && lastActivity.getInVehicleConfidence()
                            + 2 * recentActivity.getInVehicleConfidence()
                            >= 120));

            // Example for the test above: a result one minute old with in-vehicle confidence 40
            // fails the 48 check on its own. If the last activity was three minutes earlier with
            // confidence 45, then 45 + 2 × 40 = 125, which is at least 120, so it counts as a
            // transition. A last confidence of -1 never counts.
            recordActivity(context, recentActivity);

            boolean hasLocationPermission = false;
            // Location counts as available only when fine location permission is granted and the
            // location mode is 3. SettingsMonitor.testOverride forces it on regardless.
            if (AndroidCompat.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                int currentVersion = LocationPermissionUtils.getLocationMode(context);
                if (currentVersion == 3) hasLocationPermission = true;
            }

            if (SettingsMonitor.testOverride) {
                hasLocationPermission = true;
            }

            activityDecision = new ActivityDecision(true, lastActivity, recentActivity,
                    isVehicleTransition, hasLocationPermission);
        }

        if (!activityDecision.isValid) {
            return;
        }

        // if running on service thread, then continue
        if (ZdHandlers.getLooper() == Looper.myLooper()) {
            maybeStartTrip(context, activityDecision);
        } else {
            // offload to service directly
            if (activityDecision.isVehicleTransition
                    && !isSetupComplete(context)
                    && activityDecision.hasLocationPermission) {
                // eagerly startTripService upon receiving vehicle transition activity
                SdkUtils.startTripService(context, 4);
                // request for queued activity callback
                ZdHandlers.post(context, new UserActivityAction(this, context, activityDecision));
            } else {
                // All other off-thread decisions are posted without first starting the trip
                // service.
                ZdHandlers.post(context, new UserActivityTask(this, context, activityDecision));
            }
        }
    }

    @AnyThread
    public final void recordActivity(Context context, RecognizedActivity recentActivity) {
        // avoid overwriting the last activity with a tilting activity
        if (recentActivity.getTiltingConfidence() != 100) {
            // Example: an activity with tilting confidence 100 is never stored, so a later
            // vehicle-transition test compares against the activity before it. Any activity with
            // tilting confidence of 99 or less is stored.
            SharedPreferenceStore.getInstance(context).setLastActivity(recentActivity);
        }
    }

    @AnyThread
    public final void routeActivity(Context context, RecognizedActivity recognizedActivity) {
        // if running on service thread, then continue
        if (ZdHandlers.getLooper() == Looper.myLooper()) {
            // On the handler thread, the activity is written straight to the DataStore. Elsewhere,
            // a UserActivityRunnable carrying it is posted.
            storeActivity(context, recognizedActivity);
        } else {
            ZdHandlers.post(context, new UserActivityRunnable(this, context, recognizedActivity));
        }
    }

    @Override
    public void dispatchIntent(Context context, Intent intent, boolean handledInline) {

        // The same ActivityRecognitionResult is extracted here and again by handleIntent on the
        // fallthrough path.
        Context appContext = context.getApplicationContext();
        SharedPreferenceStore preferences = SharedPreferenceStore.getInstance(appContext);

        final ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        TimeProvider.setTimestampOverride(result.getTime());
        RecognizedActivity recentActivity =
                RecognizedActivity.fromActivityRecognitionResult(result);

        if (!isAutoActivityEnabled(preferences)) {
            recordActivity(appContext, recentActivity);
            routeActivity(appContext, recentActivity);
            return;
        }

        // handledInline is consulted only once automatic detection is on. The activity is then
        // recorded, broadcast locally and routed without any trip-start check.
        if (handledInline) {
            recordActivity(appContext, recentActivity);
            broadcastActivity(context, recentActivity);
            routeActivity(appContext, recentActivity);
            return;
        }

        handleIntent(context.getApplicationContext(), intent);
    }

    public final void broadcastActivity(Context context, RecognizedActivity recentActivity) {
        // The activity is attached under DATA_POINT_EXTRA_KEY and sent only through the SDK's
        // local broadcast manager.
        Intent broadcastIntent = new Intent("com.gallevo.sdk.RecognizedActivity")
                .putExtra("DATA_POINT_EXTRA_KEY", recentActivity);
        SdkLocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    public final void maybeStartTrip(Context context, ActivityDecision activityDecision) {
        // Once setup is complete, the activity is only broadcast. Otherwise the trip manager
        // starts only when location is available, the decision is a vehicle transition, and a
        // GallevoImpl instance exists.
        if (isSetupComplete(context)) {
            broadcastActivity(context, activityDecision.activity);
        } else {
            // if there is location permission, start the trip detection
            // check if activity is vehicle transition
            if (activityDecision.hasLocationPermission && activityDecision.isVehicleTransition) {
                SdkLogger.logDebug("UserActivityReceiver", "maybeStartTrip",
                        "Detected potential auto trip");
                RecognizedActivity previousActivity = activityDecision.previousActivity;
                RecognizedActivity activity = activityDecision.activity;
                GallevoImpl gallevo = GallevoImpl.getInstance(context);
                if (gallevo != null) {
                    ActivityChange activityChange = new ActivityChange(TripDetectionSource.GoogleActivity,
                            previousActivity, activity);
                    gallevo.startTripManager(4, DriveState.MAYBE_IN_DRIVE, null, activityChange);
                    if (gallevo.getTripManager() == null) {
                        gallevo.startTripManager(4, DriveState.MAYBE_IN_DRIVE, null, activityChange);
                    }
                    // The trip manager's lastActivityTimestamp takes the generation time of the
                    // activity that triggered the start.
                    gallevo.getTripManager().lastActivityTimestamp = activity.generatedAtTimestamp;
                }
            }
        }
        // Every decision reaching this method routes the activity for storage, whether or not a
        // trip started.
        routeActivity(context, activityDecision.activity);
    }


    public final void storeActivity(Context context, RecognizedActivity recognizedActivity) {
        final GallevoImpl gallevo = GallevoImpl.getInstance(context);
        // Without a GallevoImpl instance, the activity is not stored.
        if (gallevo == null) {
            return;
        }
        final DataStore dataStore = gallevo.getDataStore();

        dataStore.saveRecognizedActivityPoint(recognizedActivity);
        // A flush request follows each saved activity point.
        dataStore.maybeFlush(true);
    }

    /**
     * Static entry points that take the receiver explicitly and forward to maybeStartTrip and
     * storeActivity.
     */
    public static void dispatchActivityDecision(UserActivityReceiver receiver,
                                                 Context context, ActivityDecision decision) {
        receiver.maybeStartTrip(context, decision);
    }

    public static void dispatchStoreActivity(UserActivityReceiver receiver,
                                              Context context, RecognizedActivity recognizedActivity) {
        receiver.storeActivity(context, recognizedActivity);
    }
}
