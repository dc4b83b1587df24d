package com.gallevo.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallevo.sdk.internal.EventDetectorManager;
import com.gallevo.sdk.internal.SdkUtils;
import com.gallevo.sdk.internal.GallevoImpl;

import java.util.Map;

/**
 * Gallevo is main class to interact with the SDK. It allows clients to
 * 1. {@link Gallevo#setup(Context, GallevoConfiguration, Class, Class, GallevoOperationCallback)} SDK 
 * 2. {@link Gallevo#teardown(Context, GallevoOperationCallback)} SDK
 * 3. Get {@link Gallevo#getActiveDriveInfo(Context)} during an active drive
 * 4. Start and stop manually triggered drives using {@link Gallevo#startDrive(Context, String, GallevoOperationCallback)} and
 *    {@link Gallevo#stopManualDrive(Context, GallevoOperationCallback)} 
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class Gallevo {

    /**
     * check if Gallevo is already setup.
     *
     * @param context Context.
     * @return true if setup has already been done, false otherwise.
     */
    public static boolean isSDKSetup(@NonNull Context context) {
        // Not synchronized, so this check can run while a synchronized entry point is in progress.
        GallevoImpl.refreshState(context);
        return GallevoImpl.isConfigured(context.getApplicationContext());
    }

    /**
     * Validate if a string is safe to be used as sdk key, driver id, session id
     * or tracking id
     * @return true if validation passes, false otherwise.
     */
    public static boolean isValidInputParameter(@Nullable String param) {
        return SdkUtils.isValidInputParameter(param);
    }

    /**
     * Returns the build version of the SDK.
     */
    public static String getBuildVersion() {
        // A constant string that needs no context or setup.
        return "android-5.10.0";
    }

    /**
     * Retrieves SDK configration; the callback fires with the results.
     * @param context
     * @param callback : Function to invoke with GallevoConfiguration.
     * 		  Invoked with null if Gallevo is not setup.
     */
    public static synchronized void getGallevoSettings(@NonNull final Context context,
								                        @NonNull final GallevoSettingsCallback callback) {

        GallevoImpl.refreshState(context);
        if (!GallevoImpl.isConfigured(context.getApplicationContext())) {
        	callback.onComplete(null);
        	return;
        }
        GallevoImpl.getGallevoSettings(context.getApplicationContext(), callback);
    }

    /**
     * Setup the SDK and provide the SDK all necessary initial data.
     *
     * <p>
     * In order to receive callbacks, a child class of {@link GallevoBroadcastReceiver} must be
     * created and it's class object passed as an argument to this method.
     *
     * <p>
     * The object of {@link GallevoBroadcastReceiver}'s child class registers as a receiver in
     * {@code AndroidManifest.xml} file as shown below.
     * <pre>
     * <receiver
     *   android:name="full-yourpkgname.GallevoBroadcastReceiver"
     *   android:exported="false">
     *     <intent-filter>
     *         <action android:name="com.gallevo.sdk.accident" />
     *         <action android:name="com.gallevo.sdk.drive_start" />
     *         <action android:name="com.gallevo.sdk.drive_end" />
     *         <action android:name="com.gallevo.sdk.drive_analyzed" />
     *         <action android:name="com.gallevo.sdk.drive_resume" />
     *         <action android:name="com.gallevo.sdk.settings" />
     *     </intent-filter>
     * </receiver>
     * </pre>
     *
     * @param context                          Context.
     * @param configuration                    {@link GallevoConfiguration} which has all the
     *                                         SDK settings.
     * @param gallevoBroadcastReceiverClass   a child class of GallevoBroadcastReceiver set
     *                                         as broadcast receiver in AndroidManifest file.
     * @param notificationProviderClass : notification provider class to use for local notifications.
     * @param callback                         callback that indicates success or failure.
     */
    public static synchronized void setup(@NonNull final Context context,
                                          @NonNull final GallevoConfiguration configuration,
                                          @Nullable final Class<? extends GallevoBroadcastReceiver>
                                              gallevoBroadcastReceiverClass,
                                          final Class<? extends GallevoNotificationProvider>
                                              notificationProviderClass,
                                          @Nullable final GallevoOperationCallback callback) {
        // All synchronized static methods here share the Gallevo class lock, so setup, teardown
        // and the drive calls never overlap. Unlike most entry points, setup does not call
        // refreshState first.
        GallevoImpl.setup(context.getApplicationContext(), configuration,
                           gallevoBroadcastReceiverClass, notificationProviderClass, callback);
    }
    
    /**
     * Teardown the SDK.
     *
     * @param context Context.
     * @param callback callback that indicates success or failure.
     */
    public static synchronized void teardown(@NonNull final Context context,
                                             @Nullable final GallevoOperationCallback callback) {
        // Teardown skips refreshState and any setup check, and hands the application context
        // straight to flushData.
        GallevoImpl.flushData(context.getApplicationContext(), callback);
    }

    /**
     * Start a manual drive with an optional session id, which will be used
     * to identify your session. Drives started with this api are stopped with
     * {@link Gallevo#stopManualDrive(Context, GallevoOperationCallback)}.
     *
     * @param context
     * @param callback in case of error sets GallevoOperationResult info and description.
     */
    public static synchronized void startDrive(@NonNull final Context context,
                                               @Nullable final String sessionId,
                                               @Nullable final GallevoOperationCallback callback) {
        GallevoImpl.refreshState(context);
        // sessionId may be null, as the signature allows. Any outcome reaches the caller only
        // through the callback.
        GallevoImpl.startSessionAsync(context.getApplicationContext(), sessionId, callback);
    }

    /**
     * Stop a manual drive started with
     * {@link Gallevo#startDrive(Context, String, GallevoOperationCallback)}.
     *
     * @param context
     * @param callback in case of error sets GallevoOperationResult info and description.
     */
    public static synchronized void stopManualDrive(@NonNull final Context context,
                                                    @Nullable final GallevoOperationCallback
                                                        callback) {
        GallevoImpl.refreshState(context);
        GallevoImpl.stopSessionAsync(context.getApplicationContext(), callback);
    }

    /**
     * Trigger a mock accident of the given confidence level. This should only be used for testing
     * purposes.
     *
     * @param context
     * @param confidence
     */
    public static synchronized void triggerMockAccident(@NonNull final Context context,
                                                        @NonNull final GallevoAccidentConfidence
                                                            confidence,
                                                        @Nullable final GallevoOperationCallback
                                                            callback) {
        GallevoImpl.refreshState(context);
        GallevoImpl.setAccidentConfidenceAsync(context.getApplicationContext(), confidence,
                                                callback);
    }

    /**
     * Get the Gallevo state through the callback. The callback receives null if Gallevo is
     * not setup.
     * @param context Context.
     * @param callback Function to invoke with the state.
     */
    public static synchronized void getGallevoState(
        @NonNull final Context context,
        @NonNull final GallevoStateCallback callback) {

        GallevoImpl.refreshState(context);
        if (!GallevoImpl.isConfigured(context.getApplicationContext())) {
            callback.onComplete(null);
            return;
        }
        GallevoImpl.requestState(context.getApplicationContext(), callback);
    }

    /**
     * Information about currently active drive. Returns null when there is no SDK instance.
     *
     * @param context Context.
     * @return ActiveDriveInfo object containing partial information about active drive.
     */
    public static synchronized ActiveDriveInfo getActiveDriveInfo(@NonNull final Context context) {
        GallevoImpl.refreshState(context);
        // Reads the static instance once into a local, so the null check and the call use the same
        // object even if sInstance is replaced meanwhile.
        GallevoImpl instance = GallevoImpl.sInstance;
        return instance == null ? null : instance.getActiveDriveInfo();
    }

    /**
     * Update Gallevo configuration and drive detection mode.
     *
     * @param context              Context
     * @param driveDetectionMode   Gallevo drive detection mode.
     * @param callback             callback that indicates success or failure of this operation.
     */
    public static synchronized void setGallevoDriveDetectionMode(
            @NonNull final Context context,
            @NonNull final GallevoDriveDetectionMode driveDetectionMode,
            @Nullable final GallevoOperationCallback callback) {
        GallevoImpl.refreshState(context);
        GallevoImpl.setDriveDetectionMode(context.getApplicationContext(), driveDetectionMode,
                                           callback);
    }

    /**
     * Query the SDK for accident detection support on this device.
     *
     * @param context Context.
     * @return True, if accident detection is supported, false otherwise.
     */
    public static boolean isAccidentDetectionSupported(@NonNull final Context context) {
        GallevoImpl.refreshState(context);
        // Not synchronized, like getEventSupportForDevice.
        final Map<GallevoEventType, Boolean> eventSupport = getEventSupportForDevice(
                context.getApplicationContext());

        // The map must hold a COLLISION entry, because the Boolean is unboxed to the primitive
        // return type.
        return eventSupport.get(GallevoEventType.COLLISION);
    }

    /**
     * Get the event detection support of the device. This is useful to determine if a device
     * supports various GallevoEventTypes.
     *
     * @return an Map keyed on the supported events and associated support value
     */
    public static Map<GallevoEventType, Boolean> getEventSupportForDevice(
            @NonNull final Context context) {
        GallevoImpl.refreshState(context);
        // Builds a fresh detector map on each call, with no caching here.
        return EventDetectorManager.buildDetectorStates(context.getApplicationContext());
    }

    /**
     * Upload all unuploaded log files(Debug and Error).
     *
     * @param context Context.
     * @return Operation result indicating what action was taken.
     */
    public static synchronized GallevoOperationResult uploadAllDebugDataAndLogs(
            @NonNull final Context context) {
        GallevoImpl.refreshState(context);
        if (!GallevoImpl.isConfigured(context.getApplicationContext())) {
            // When the SDK is not configured, this returns SDK_NOT_SETUP and attempts no upload.
            return GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call send debug report before setup.");
        }

        return GallevoImpl.sendDebugReport(context.getApplicationContext());
    }

    /**
     * Wipes out the Gallevo data and settings.
     *
     * @param context Context.
     * @param callback callback that indicates success or failure of this operation.
     *
     */
    public static synchronized void wipeOut(@NonNull final Context context,
                                            @Nullable final GallevoOperationCallback callback) {
        // Skips refreshState and any setup check, and passes the callback straight to resetData.
        GallevoImpl.resetData(context.getApplicationContext(), callback);
    }

    /**
     * Start a session with the given tracking id.
     *
     * @param context                   Context
     * @return GallevoOperationResult  object indicating success or
     *                                  failure of this operation.
     */
    public static synchronized GallevoOperationResult startSession(@NonNull Context context, @NonNull String trackingId) {
        GallevoImpl.refreshState(context);
        // When the SDK is not configured, the SDK_NOT_SETUP result goes to handleOperationResult
        // and is also returned, and GallevoImpl.startSession is never called.
        if (!GallevoImpl.isConfigured(context.getApplicationContext())) {
            GallevoOperationResult result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call startSession before setup.");
            SdkUtils.logResultForUser(result);
            return result;
        }
        // trackingId is passed on as given, and no validation happens in this method.
        return GallevoImpl.startSession(context.getApplicationContext(), trackingId);
    }

    /**
     * Stop the current session.
     *
     * @param context                   Context
     * @return GallevoOperationResult  object indicating success or
     *                                  failure of this operation.
     */
    public static synchronized GallevoOperationResult stopSession(@NonNull Context context) {
        GallevoImpl.refreshState(context);
        // Same guard as startSession: SDK_NOT_SETUP is handled, returned, and
        // GallevoImpl.stopSession is skipped.
        if (!GallevoImpl.isConfigured(context.getApplicationContext())) {
            GallevoOperationResult result = GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call stopSession before setup.");
            SdkUtils.logResultForUser(result);
            return result;
        }
        return GallevoImpl.stopSession(context.getApplicationContext());
    }

}
