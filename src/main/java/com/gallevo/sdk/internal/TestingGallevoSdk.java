/*
 * Stands in for the SDK core during app tests. Feature calls either forward settings to the
 * mock-drive layer through reflection on its singleton, answer from the shared preference store,
 * or return fixed results. Drive state lives in public fields that tests set directly:
 * getActiveDriveInfo and copyDriveInfo read those fields, and resetState clears them. Every
 * reflective call catches its own exceptions, so when the mock layer is missing those calls
 * quietly do nothing and the setup check returns false.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoDriverAttributes;
import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test double of GallevoImpl. Most operations are stubs that do nothing, return an
 * UNSUPPORTED_OPERATION error, or return null. Drive progress is simulated from currentDrive and
 * waypointOffsets. The mock layer is reached only by reflection, so this class loads even when
 * that class is absent.
 */
public class TestingGallevoSdk extends GallevoImpl {

    /**
     * The drive that getActiveDriveInfo reports and copyDriveInfo copies from; null means there is
     * no active drive, and copyDriveInfo then cannot be used.
     */
    public DriveInfo currentDrive;

    public Context context;

    /**
     * Real start time of the simulated drive, measured in the same clock as
     * TimeProvider.getTimestamp(); it is -1 after reset.
     */
    public long driveStartMillis;

    /**
     * Divisor applied to elapsed real time; 0 turns simulation off, and 2.0 makes the simulated
     * drive advance at half real speed.
     */
    public double durationScale;

    /**
     * Timestamps sorted ascending, one for each waypoint of currentDrive, compared in the same
     * time base as currentDrive.startTimeMillis.
     */
    public ArrayList<Long> waypointOffsets;

    public SharedPreferenceStore preferences;

    public TestingGallevoSdk(Context context) {
        this.context = context;
        // Preferences come from the store singleton for this context, the same store that
        // teardownInstance clears.
        preferences = SharedPreferenceStore.getInstance(this.context);
        // The instance starts with no drive and with simulation disabled until a test sets the
        // fields.
        resetState();
    }

    public static boolean isSDKSetup(Context context) {
        try {
            // Any failure to find the mock class or its methods, or to invoke them, is caught
            // below and yields false.
            Class<?> mock = Class.forName("com.gallevo.sdk.testing.mockdrive.internal.GallevoMock");
            Method getInstance = mock.getMethod("getInstance");
            Method setBroadcastReceiver = mock.getMethod("getAppBroadcastReceiver");
            Object intentServiceClass = setBroadcastReceiver.invoke(getInstance.invoke(null));
            Method getNotificationProvider = mock.getMethod("getAppNotificationProvider");
            Object notificationProviderClass = getNotificationProvider.invoke(getInstance.invoke(null));
            // Preferences are fetched for the passed context, so this check works without an
            // instance.
            SharedPreferenceStore preferences = GallevoImpl.getPreferences(context);

            // True only when both mock getters return non-null and all three preference checks
            // pass.
            if(intentServiceClass != null
                    && notificationProviderClass != null
                    && preferences.isSdkSetupExternally()
                    && preferences.isNotificationSupported(context)
                    && preferences.isIntentServiceAvailable()) {
                return true;
            }
            else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public GallevoOperationResult stopManualDrive(Context context) {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION, "Operation not supported by GallevoSDK-testing library");
    }

    @Override
    public GallevoOperationResult teardownInstance(Context context) {
        // Clears the stored preferences and drops the shared singleton reference, then always
        // reports success.
        preferences.clear();
        sInstance = null;

        return GallevoOperationResult.createSuccess();
    }

    @Override
    public SettingsManager getSettingsManager() {
        // Makes a new manager on each call, backed by this instance's store.
        return new SettingsManager(preferences, null, null);
    }

    @Override
    public void startServices() {

        //if the mock class exists, make sure to push any notification provider information to the mocking layer
        try {
            Class<?> mock = Class.forName("com.gallevo.sdk.testing.mockdrive.internal.GallevoMock");
            Method getInstance = mock.getMethod("getInstance");
            Method setBroadcastReceiver = mock.getMethod("setAppBroadcastReceiver", Class.class);
            // These steps run in order inside one try: if pushing the intent service class or the
            // notification provider name throws, for example on a null provider class, every later
            // push is skipped.
            setBroadcastReceiver.invoke(getInstance.invoke(null), preferences.getAppIntentServiceClass());

            Method setNotificationProvider = mock.getMethod("setAppNotificationProvider", String.class);
            setNotificationProvider.invoke(getInstance.invoke(null), preferences.getNotificationProviderClass().getName());
            GallevoDriveDetectionMode mode = preferences.getConfiguration().getGallevoDriveDetectionMode();

            // The drive-mode push has its own try, so a failure there leaves the earlier pushes in
            // place.
            try {
                //if the mock class exists, make sure to push any drive detection mode setting information to the mocking layer
                Class<?> mockClass = Class.forName("com.gallevo.sdk.testing.mockdrive.internal.GallevoMock");
                Method getMockInstance = mockClass.getMethod("getInstance");
                Method setDriveDetectionMode = mockClass.getMethod("setDriveDetectionMode", GallevoDriveDetectionMode.class);
                setDriveDetectionMode.invoke(getMockInstance.invoke(null), mode);
            } catch (Exception e) {
                // reflection failures are ignored
            }

            GallevoOperationResult.createSuccess();
        } catch (Exception e) {
            // reflection failures are ignored
        }
    }

    @Override
    public void startGallevoService() {
        // Empty method
    }

    @Override
    public GallevoOperationResult stopAndSaveInsurancePeriod() {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION, "Operation not supported by GallevoSDK-testing library");
    }

    /**
     * Also called by the constructor; setting durationScale to 0 turns off the progress simulation
     * in getActiveDriveInfo.
     */
    public void resetState() {
        currentDrive = null;
        waypointOffsets = null;
        durationScale = 0.0;
        driveStartMillis = -1;
    }

    @Override
    public void setDriveInfoHolder(DriveInfoHolder tripsession) {
        //this implementation does nothing (stubs out this method)
    }

    @Override
    public void releaseResources() {
        //this implementation does nothing (stubs out this method)
    }

    @Override
    public GallevoOperationResult setDriveMode(Context applicationContext, GallevoDriveDetectionMode driveDetectionMode) {

        // Forwards the mode to the mock layer only; the result is success even when the mock is
        // absent or the call fails.
        try {
            Class<?> mock = Class.forName("com.gallevo.sdk.testing.mockdrive.internal.GallevoMock");
            Method getInstance = mock.getMethod("getInstance");
            Method setMethod = mock.getMethod("setDriveDetectionMode", GallevoDriveDetectionMode.class);
            setMethod.invoke(getInstance.invoke(null), driveDetectionMode);
        } catch (Exception e) {
            // reflection failures are ignored
        }

        return GallevoOperationResult.createSuccess();
    }

    @Override
    public void startTripManager(int eventId, DriveState state, @NonNull String source, ActivityChange ar) {
        //this implementation does nothing (stubs out this method)
    }

    @Override
    public GallevoOperationResult submitEventFeedback(EventFeedback eventFeedback) {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION, "Operation not supported by GallevoSDK-testing library");
    }

    @Override
    public GallevoOperationResult submitTripFeedback(TripFeedback tripFeedback) {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION, "Operation not supported by GallevoSDK-testing library");
    }

    @Override
    public GallevoOperationResult startManualDrive(Context applicationContext,
                                                 String sessionID) {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION, "Operation not supported by GallevoSDK-testing library");
    }

    @Override
    public GallevoOperationResult setAccidentConfidence(Context applicationContext, GallevoAccidentConfidence accidentConfidence) {
        return GallevoOperationResult.createError(GallevoErrorCode.UNSUPPORTED_OPERATION, "Operation not supported by GallevoSDK-testing library");
    }

    @Override
    public void startTripServiceAndWait(Context context, int foregroundStatus) {
        //this implementation does nothing (stubs out this method)
    }

    @Override
    @NonNull
    public SharedPreferenceStore getSharedPreferences() {
        return preferences;
    }

    @Override
    public void setDriverAttributes(GallevoDriverAttributes driverAttributes) {
        //this implementation does nothing (stubs out this method)
    }

    @Override
    public void setSessionId(String sessionID) {
        //pass the session id on to the mock layer

        try {
            // The session id goes only to the mock layer; nothing here stores it in preferences.
            Class<?> mock = Class.forName("com.gallevo.sdk.testing.mockdrive.internal.GallevoMock");
            Method getInstance = mock.getMethod("getInstance");
            Method setSession = mock.getMethod("setSessionId", String.class);
            setSession.invoke(getInstance.invoke(null), sessionID);

        } catch (Exception e) {
            // reflection failures are ignored
        }

    }

    @Override
    public void startDriveMonitoring() {
        //this implementation does nothing (stubs out this method)
    }

    @Override
    public void onSetup(String driverId, GallevoConfiguration gallevoConfiguration, @NonNull String appKey,
                           @NonNull SensorAvailability sensorAvailability) {
        //this implementation does nothing (stubs out this method)
    }

    @Override
    public void startNoPowerLocationDetection() {
        //this implementation does nothing (stubs out this method)
    }

    @Override
    public ActiveDriveInfo getActiveDriveInfo() {
        if (this.currentDrive == null) {
            return null;
        }

        // Identity and start fields come from currentDrive and the speed from its average speed;
        // location and distance stay null and 0 unless the simulation below applies.
        ActiveDriveInfo adi = new ActiveDriveInfo();
        adi.trackingId = currentDrive.trackingId;
        adi.driveId = currentDrive.driveId;
        adi.startTimeMillis = currentDrive.startTimeMillis;
        adi.currentSpeed = currentDrive.averageSpeed;
        adi.sessionId = currentDrive.sessionId;
        adi.currentLocation = null;
        adi.distanceMeters = 0.0;

        // Simulation runs only when durationScale is positive and there is at least one waypoint
        // offset.
        if (this.durationScale > 0 && this.waypointOffsets.size() > 0) {
            long currentTimestamp = TimeProvider.getTimestamp();
            // Elapsed real time divided by durationScale, added to the drive's start time, gives
            // the simulated timestamp ts.
            double offset = (double)(currentTimestamp - this.driveStartMillis) / this.durationScale;
            long ts = currentDrive.startTimeMillis + (long)offset;

            // Simulate distance and location from the scaled elapsed time over the current drive.
            int index = Arrays.binarySearch(this.waypointOffsets.toArray(), ts);
            // A negative binarySearch result encodes minus the insertion point minus one, so this
            // turns it into the index of the first offset after ts; a match keeps its own index.
            // Example: offsets 1000, 2000, 3000 with startTimeMillis 0, driveStartMillis 10000,
            // now 13000 and scale 2 give ts 1500, a result of -2, and index 1.
            if (index < 0) {
                index = -index - 1;
            }
            // When ts is past every offset, the insertion point equals the size, so it is clamped
            // to the last entry.
            if (index == this.waypointOffsets.size()) {
                --index;
            }
            // The location comes from the waypoint at the same index, so currentDrive.waypoints
            // needs at least as many entries as waypointOffsets.
            adi.currentLocation = currentDrive.waypoints.get(index).location;
            // Distance is the index divided by the offset count, times the total; in the example
            // above that is one third of distanceMeters, and the clamp caps it at (n-1)/n, which
            // is two thirds for three offsets.
            adi.distanceMeters = (double)index * 1.0 / this.waypointOffsets.size() * currentDrive.distanceMeters;
        }
        return adi;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    /**
     * This getter and the others down to getInternalDataLogger return null, because this test
     * double has no such components.
     */
    @Override
    public CoroutineConfig getScheduler() {
        return null;
    }

    @Override
    public UserActivityManager getUserActivityManager() {
        return null;
    }

    @Override
    public DriveInfoHolder getDriveInfoHolder() {
        return null;
    }

    @Override
    public SettingsMonitor getSettingsMonitor() {
        return null;
    }

    @Override
    public List<String> getOtherDriverIds(String sessionId) {
        return null;
    }

    @Override
    public NoPowerLocationUpdateManager getDriveDetector() {
        return null;
    }

    @Override
    public TripManager getTripManager() {
        return null;
    }

    @Override
    public DataStore getDataStore() { return null; }

    @Override
    public TripInternalDataLogger getInternalDataLogger() { return null; }

    @Override
    public void startHighPowerReadyForDrive() {
        //this implementation does nothing (stubs out this method)
    }

    /**
     * Requires a non-null currentDrive and a non-null score on the target; lists such as events
     * and waypoints are shared by reference, not copied.
     */
    public void copyDriveInfo(DriveInfo driveInfo) {
        // The tracking id is cleared, and the session id is taken from preferences rather than
        // from currentDrive.
        driveInfo.trackingId = null;
        driveInfo.sessionId = preferences.getSessionId();
        driveInfo.averageSpeed = currentDrive.averageSpeed;
        driveInfo.distanceMeters = currentDrive.distanceMeters;
        driveInfo.driveId = currentDrive.driveId;
        driveInfo.driveType = currentDrive.driveType;
        driveInfo.endTimeMillis = currentDrive.endTimeMillis;

        driveInfo.maxSpeed = currentDrive.maxSpeed;
        driveInfo.phonePosition = currentDrive.phonePosition;
        // Only the gallevoScore value is copied, into the target's existing score object.
        driveInfo.score.gallevoScore = currentDrive.score.gallevoScore;
        driveInfo.events = currentDrive.events;
        driveInfo.startTimeMillis = currentDrive.startTimeMillis;
        driveInfo.userMode = currentDrive.userMode;
        driveInfo.waypoints = currentDrive.waypoints;
        driveInfo.eventRatings = currentDrive.eventRatings;
    }

}
