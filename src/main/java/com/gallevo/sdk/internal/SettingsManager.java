/*
 * Works out the device's settings errors and warnings and tells the app when that state changes.
 * maybeExecuteCompleteSettingsCheck decides whether to launch a CompleteSettingsCheckTask on the
 * CoroutineConfig executor. That task calls getSettingErrors and getSettingWarnings, drops Google
 * Play errors whose codes are in the ignore lists, and records a diagnostic row when the result is
 * new, changed or a day old. It then calls maybeSendSettingsBroadcast and finally the optional
 * callback. The static lastCheckTimestamp and the pendingCheck field throttle checks, and the
 * SharedPreferenceStore holds the error and warning flags last broadcast, so a broadcast goes out
 * only on change.
 */
package com.gallevo.sdk.internal;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.gallevo.sdk.GooglePlayConnectionError;
import com.gallevo.sdk.GooglePlaySettingsError;
import com.gallevo.sdk.GallevoIssueType;
import com.gallevo.sdk.GallevoSettingError;
import com.gallevo.sdk.GallevoSettingWarning;
import com.gallevo.sdk.GallevoSettings;
import com.gallevo.sdk.GallevoSettingsCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import kotlinx.coroutines.Job;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the Gallevo Settings State check operations
 */
public class SettingsManager{

    /**
     * Timestamp of the last started complete settings check.
     */
    @VisibleForTesting
    public static long lastCheckTimestamp = 0;

    /**
     * A reference to the pending complete settings check
     */
    public CompleteSettingsCheckTask pendingCheck;

    /**
     * Connection error codes that are not reported.
     */
    public final List<Integer> connectionErrorCodesToIgnore = Arrays.asList(8, 13, 15, 10, 14);

    /**
     * Settings result codes that are not reported.
     */
    public final List<Integer> settingsErrorCodesToIgnore = Arrays.asList(8, 16, 14, 10, 17, 15, 13);

    /**
     * References an instance of GallevoSettingsState
     */
    public SharedPreferenceStore settingsState;

    /**
     * Executes the settings check tasks
     */
    public CoroutineConfig taskExecutor;

    /**
     * Gives access to the diagnostics table and the cached last settings diagnostic; when null,
     * the check task skips diagnostics recording entirely.
     */
    public TripInternalDataLogger diagnostics;

    /**
     * Constructor
     * @param settingsState references the GallevoSettingsState
     */
    public SettingsManager(SharedPreferenceStore settingsState, TripInternalDataLogger diagnostics,
                           CoroutineConfig executor) {
        this.settingsState = settingsState;
        this.taskExecutor = executor;
        this.diagnostics = diagnostics;
    }

    /**
     * Builds the error list in a fixed order: power saver, background restriction, location
     * permission, then at most one Google Play related error. The Google Play step can block for
     * up to 5 seconds on the connection and 5 more on the settings result.
     */
    public final List<GallevoSettingError> getSettingErrors(Context context)
    {
        @NonNull List<GallevoSettingError> errors = new ArrayList<>();

        // Power save errors
        if (PowerSaveUtils.isPowerSaveMode(context) &&
                PowerSaveUtils.isLocationPowerSaveMode(context)) {
            // Counted as an error only when both power save and location power save are on; power
            // save alone is a warning in getSettingWarnings, so for the same readings the two
            // never both appear.
            errors.add(new GallevoSettingError(GallevoIssueType.POWER_SAVER_MODE_ENABLED));
        }

        // Background restriction settings
        boolean backgroundRestrictionEnabled = false;
        // ActivityManager.isBackgroundRestricted exists only from Android 9 (API 28); on older
        // versions the flag stays false and no error is added.
        if (AndroidCompat.isAtLeastPie()) {
            ActivityManager activityManager = context.getSystemService(ActivityManager.class);
            backgroundRestrictionEnabled = activityManager.isBackgroundRestricted();
        }
        if (backgroundRestrictionEnabled) {
            errors.add(new GallevoSettingError(GallevoIssueType.BACKGROUND_RESTRICTION_ENABLED));
        }

        // Location Permission errors
        if (!LocationPermissionUtils.hasLocationPermission(context))
        {
            errors.add(new GallevoSettingError(GallevoIssueType.LOCATION_PERMISSION_DENIED));
        }

        // Get Google Play errors
        GallevoSettingError errorType;
        // When force suspended, no connection is attempted and the helper's stored lastError is
        // reused as the result; if it is null, no Google Play error is added.
        if (GooglePlayApiHelper.forceSuspended) {
            errorType = GooglePlayApiHelper.lastError;
        } else {
            // A call on the main looper is reported to ErrorLogger because the connect and await
            // below block the caller; the check still goes on.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ErrorLogger.reportError(new IllegalStateException(
                        "GooglePlayApiHelper#checkIsHighAccuracyLocationEnabledSync called on main thread"));
            }
            GoogleApiClient client = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API).build();
            // Waits up to 5 seconds; a failed or timed-out connect, or a client that is not
            // connected afterwards, goes to the GooglePlayConnectionError branch.
            ConnectionResult connectionResult = client.blockingConnect(5L, TimeUnit.SECONDS);
            if (connectionResult.isSuccess() && client.isConnected()) {
                // Asks Play services whether the device settings satisfy a high-accuracy location
                // request.
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
                // Blocks up to 5 more seconds for the settings result.
                LocationSettingsResult locationSettingsResult = LocationServices.SettingsApi
                        .checkLocationSettings(client, builder.build()).await(5L, TimeUnit.SECONDS);

                // A successful status yields no error. Any failing status other than 8502 is kept
                // as the raw GooglePlaySettingsError. For 8502 the chain looks for a clearer
                // cause, first Wi-Fi scanning, then a location mode other than high accuracy, and
                // falls back to the raw result when neither matches.
                if (locationSettingsResult.getStatus().isSuccess()) {
                    errorType = null;
                } else if (locationSettingsResult
                        .getStatus()
                        .getStatusCode() != 8502) {
                    errorType = new GooglePlaySettingsError(locationSettingsResult);
                }
                // Known error: wifi is off and wifi scanning is not available
                else if (!SdkUtils.isWifiEnabled(context) &&
                        !(AndroidCompat.hasPermission(context,
                                Manifest.permission.ACCESS_WIFI_STATE)
                                && ((WifiManager)context.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE)).isScanAlwaysAvailable()))
                {
                    // Chosen only when Wi-Fi is off and either ACCESS_WIFI_STATE is not granted or
                    // scanning is not always available; the permission is checked first, so
                    // isScanAlwaysAvailable is only called with it granted.
                    errorType = new GallevoSettingError(GallevoIssueType.WIFI_SCANNING_DISABLED);
                }
                else if ((LocationPermissionUtils.getLocationMode(context) != Settings
                        .Secure.LOCATION_MODE_HIGH_ACCURACY))
                {
                    errorType =
                            new GallevoSettingError(GallevoIssueType.LOCATION_SETTINGS_ERROR);
                } else {
                    errorType = new GooglePlaySettingsError(locationSettingsResult);
                }
            } else {
                SdkLogger.logDebug("GooglePlayApiHelper", "checkIsHighAccuracyLocationEnabledSync",
                        String.valueOf(GooglePlayApiHelper.class) + ":Play services connection failed - "
                                + connectionResult.getErrorCode());
                // Wraps the failed ConnectionResult; its error code is later compared against
                // connectionErrorCodesToIgnore in the check task.
                errorType = new GooglePlayConnectionError(connectionResult);
            }
        }

        // Report the found error the GallevoSettings
        if (errorType != null)
        {
            // At most one Google Play related entry is appended, and it is always last in the
            // list.
            errors.add(errorType);
        }

        return errors;
    }

    /**
     * Produces at most one warning: power saver on while location power save is off, the
     * counterpart of the power saver error in getSettingErrors.
     */
    public final List<GallevoSettingWarning> getSettingWarnings(Context context)
    {
        // Settings Warnings - Non-urgent issues
        @NonNull List<GallevoSettingWarning> warnings = new ArrayList<>();

        // Power saver mode has been enabled and location power save mode is disabled
        if (PowerSaveUtils.isPowerSaveMode(context) &&
                !PowerSaveUtils.isLocationPowerSaveMode(context)) {
            warnings.add(new GallevoSettingWarning(GallevoIssueType.POWER_SAVER_MODE_ENABLED));
        }

        return warnings;
    }

    /**
     * This method asynchronously executes a complete settings check,
     * if one hasn't been executed for the last 60 seconds, or a callback
     * was provided for reporting settings to the user.
     *
     * @param applicationContext references the current applicationContext
     * @param settingsCallback references a callback being met on the current check
     */
    public void maybeExecuteCompleteSettingsCheck(
            Context applicationContext,
            @Nullable GallevoSettingsCallback settingsCallback)
    {
        // With no executor nothing runs and lastCheckTimestamp is left unchanged.
        if (taskExecutor != null) {
            boolean createNewCheck = true;
            if (pendingCheck != null) {
                // A new check replaces the pending one in two cases. The first is that its job has
                // finished and either more than 60,000 ms passed since the last start or a
                // callback is given. The second is that the pending check had no callback but this
                // call has one. Example: pending job done, last start 30 s ago, no callback;
                // 30,000 is not over 60,000, so nothing is launched. job is set only once accept
                // runs, so a check that has not yet started is replaced only in the callback case.
                if ((pendingCheck.job != null
                        && pendingCheck.job.isCompleted()
                        && (TimeProvider.getTimestamp() - lastCheckTimestamp > (60 * 1000)
                        || settingsCallback != null)) // force check if settings callback is valid
                        || (pendingCheck.callback == null && settingsCallback != null)) {

                    createNewCheck = true;
                } else {
                    createNewCheck = false;
                }
            }
            // Also true when no check was ever created. The timestamp is taken after launch, so it
            // marks when a check was started, not when it finished.
            if (createNewCheck) {

                SdkLogger.logDebug("GallevoSettingsManager", "maybeExecuteCompleteSettingsCheck",
                        "creating a completeSettingsCheckTask");

                // Instantiate the settings check task
                this.pendingCheck = new CompleteSettingsCheckTask(applicationContext,
                        settingsCallback);

                // Run the task on the executor.
                taskExecutor.launch(this.pendingCheck);

                // Log this information at the refresh
                lastCheckTimestamp = TimeProvider.getTimestamp();
            }
        }
    }

    /**
     * Sends a broadcast only when the has-errors or has-warnings flag differs from the one stored
     * in settingsState, then stores the new flags so the same state is not broadcast twice.
     * Example: stored false/false and a result with one error gives true against false, so
     * notifySettingsChanged gets (true, false). Only emptiness counts, so swapping one error for
     * another sends nothing.
     */
    public final void maybeSendSettingsBroadcast(Context context, GallevoSettings settings) {
        boolean hasSettingsErrors = !settings.errors.isEmpty();
        boolean hasSettingsWarnings = !settings.warnings.isEmpty();

        // Determine if a broadcast has to be sent
        if (hasSettingsErrors != settingsState.isSettingsErrors()
                || hasSettingsWarnings != settingsState.isSettingsWarnings()) {

            SdkLogger.logDebug("GallevoSettingsManager", "maybeSendSettingsBroadcast",
                    "sending settings broadcast.");

            SdkUtils.logSettings(settings);

            // Send the broadcast through the CallbackBroadcaster
            CallbackBroadcaster manager = SdkUtils.getManager();
            manager.notifySettingsChanged(
                    context,
                    hasSettingsErrors,
                    hasSettingsWarnings);

            // Save the value of the broadcast
            settingsState.setSettingsErrors(hasSettingsErrors);
            // The flags are saved after notifying, so if notifySettingsChanged throws, the stored
            // state stays as it was and the next check compares against the old flags again.
            settingsState.setSettingsWarnings(hasSettingsWarnings);
        }
    }

    /**
     * Encapsulates the Check operation on a seperate task
     */
    class CompleteSettingsCheckTask implements EncryptedDataCallback<Job> {
        /**
         * Set from the Job handed to accept and null until accept runs;
         * maybeExecuteCompleteSettingsCheck reads its completion state to decide whether to start
         * another check.
         */
        public Job job;

        /**
         * References the context on which the current settings check
         * operation must run on.
         */
        public Context context;

        /**
         * References the settings callback to execute
         */
        public GallevoSettingsCallback callback;

        /**
         * Constructor
         */
        public CompleteSettingsCheckTask(
                Context context,
                GallevoSettingsCallback callback)
         {
             this.context = context;
             this.callback = callback;
         }

        /**
         * Runs the whole check on the calling thread. It collects errors, filters ignored Google
         * Play codes, builds GallevoSettings, records diagnostics, broadcasts on change and then
         * invokes the callback. The callback therefore sees the same settings object that was
         * broadcast and stored.
         */
        @Override
        public void accept(Job value) {

            job = value;

            // Get the Complete GallevoSettings object
            final List<GallevoSettingError> errors = getSettingErrors(context);
            final List<GallevoSettingError> errors_filtered = new ArrayList<>(errors.size());
            for (GallevoSettingError e : errors){
                // Errors of type GOOGLE_PLAY_SETTINGS_ERROR are cast to GooglePlaySettingsError,
                // and connection errors to GooglePlayConnectionError, so those types must only be
                // carried by those classes. A code found in the matching ignore list drops the
                // error.
                if (e.type == GallevoIssueType.GOOGLE_PLAY_SETTINGS_ERROR) {
                    int statusCode = ((GooglePlaySettingsError) e).googlePlaySettingsResult
                            .getStatus().getStatusCode();
                    if (!settingsErrorCodesToIgnore.contains(statusCode)) {
                        errors_filtered.add(e);
                    }
                } else if(e.type == GallevoIssueType.GOOGLE_PLAY_CONNECTION_ERROR) {
                    int errorCode = ((GooglePlayConnectionError) e).connectionResult.getErrorCode();
                    if (!connectionErrorCodesToIgnore.contains(errorCode)) {
                        errors_filtered.add(e);
                    }
                } else {
                    errors_filtered.add(e);
                }
            }
            // Warnings are not filtered.
            final List<GallevoSettingWarning> warnings = getSettingWarnings(context);
            final GallevoSettings completeSettings = new GallevoSettings(errors_filtered, warnings);

            // Diagnostics are recorded only when both the logger and its table exist.
            if (null != diagnostics) {
                TripInternalDataLogger logger = diagnostics;
                if (logger.diagnosticsTable != null) {
                    long timestamp = TimeProvider.getTimestamp();

                    // Load the last stored settings diagnostic once
                    if (logger.lastSettingsDiagnostic == null) {
                        // Reads the newest SdkDiagnostic row whose key JSON contains the settings
                        // diagnosticType (one row, ordered by timestamp descending) and caches it
                        // in lastSettingsDiagnostic. Later checks then compare against the cache
                        // without querying.
                        DiagnosticsDatabase store = logger.diagnosticsTable;
                        List<DiagnosticsDatabase.DiagnosticRecord> entries = store.readRecords(store.database.query(false,
                                "debugData", new String[]{"type", "key", "value", "timestamp"},
                                "type=? AND key LIKE ?",
                                new String[]{"SdkDiagnostic",
                                        "%\"diagnosticType\":"
                                                + String.valueOf(SettingsSource.GallevoSettings.getValue()) + "%"},
                                null, null, "timestamp desc", "1"));
                        // An empty table leaves the cache null, which forces a write below.
                        logger.lastSettingsDiagnostic = entries.isEmpty() ? null : entries.get(0);
                    }

                    JSONObject data = new JSONObject();
                    JSONArray errorValues = new JSONArray();
                    JSONArray warningValues = new JSONArray();
                    // Maps each error type to a ProblemType value. LOCATION_SETTINGS_ERROR and
                    // GOOGLE_PLAY_SETTINGS_ERROR both map to LocationSettings, so the two cannot
                    // be told apart in the stored data. Types without a case add nothing.
                    for (GallevoSettingError err : completeSettings.errors) {
                        switch (err.type) {
                            case POWER_SAVER_MODE_ENABLED:
                                errorValues.put(ProblemType.PowerSaverMode.getValue());
                                break;
                            case BACKGROUND_RESTRICTION_ENABLED:
                                errorValues.put(ProblemType.BackgroundRestriction.getValue());
                                break;
                            case LOCATION_PERMISSION_DENIED:
                                errorValues.put(ProblemType.LocationPermission.getValue());
                                break;
                            case LOCATION_SETTINGS_ERROR:
                                errorValues.put(ProblemType.LocationSettings.getValue());
                                break;
                            case WIFI_SCANNING_DISABLED:
                                errorValues.put(ProblemType.WifiScanning.getValue());
                                break;
                            case GOOGLE_PLAY_SETTINGS_ERROR:
                                errorValues.put(ProblemType.LocationSettings.getValue());
                                break;
                            case GOOGLE_PLAY_CONNECTION_ERROR:
                                errorValues.put(ProblemType.PlayServicesConnectionError.getValue());
                                break;
                            default:
                                break;
                        }
                    }

                    // Only the power saver warning has a ProblemType value; other warnings add
                    // nothing.
                    for (GallevoSettingWarning warn : completeSettings.warnings) {
                        switch (warn.type) {
                            case POWER_SAVER_MODE_ENABLED:
                                warningValues.put(ProblemType.PowerSaverMode.getValue());
                                break;
                            default:
                                break;
                        }
                    }
                    try {
                        data.put("errors", errorValues);
                        data.put("warnings", warningValues);
                    } catch (JSONException e) {
                        // won't happen
                    }

                    // Store a new diagnostic if none exists, the last one is a day old or it changed
                    DiagnosticsDatabase.DiagnosticRecord lastEntry = logger.lastSettingsDiagnostic;
                    // A new row is written when there is no cached row, when the cached one is at
                    // least 86,400,000 ms (24 hours) old, or when its value string differs from
                    // data.toString(). Example: the same errors as a row written 2 hours ago give
                    // 7,200,000, below the limit, and equal strings, so nothing is written. The
                    // string comparison works because getSettingErrors always adds errors in the
                    // same order.
                    if (lastEntry == null || timestamp - lastEntry.timestamp >= 86400000L
                            || !lastEntry.getValue().equals(data.toString())) {
                        SettingsSource source = SettingsSource.GallevoSettings;
                        // The key carries the common metadata plus diagnosticType, which is the
                        // text the LIKE query above searches for.
                        JSONObject key = TripInternalDataLogger.buildMetadata(logger.preferences, timestamp);
                        try {
                            key.put("diagnosticType", source.getValue());
                        } catch (JSONException e) {
                            // won't happen
                        }
                        DiagnosticsDatabase.DiagnosticRecord entry = new DiagnosticsDatabase.DiagnosticRecord("SdkDiagnostic", key, data, -1L);
                        logger.diagnosticsTable.insert(entry);
                        // The cache now points to the inserted record, so the next check compares
                        // against it without a query.
                        logger.lastSettingsDiagnostic = entry;
                    }
                }
            }

            // Broadcast the settings if they changed
            maybeSendSettingsBroadcast(context, completeSettings);

            // Send a settings callback if provided
            if (callback != null) {

                SdkLogger.logDebug("SettingsCheckRunnable", "run",
                        "Gallevo settings fetched by application.");
                SdkUtils.logSettings(completeSettings);

                // Called last, after the broadcast and diagnostics, on the same thread that ran
                // accept.
                callback.onComplete(completeSettings);
            }
        }
    }
}
