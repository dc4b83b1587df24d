/*
 * Robolectric tests of the SDK from the point a passed key check leaves it. passedKeyCheck builds
 * the server's configuration from Thrift builders and fills SharedPreferenceStore on the SDK's
 * worker thread, then starts the services. pump is the shared driver: it gives each started
 * TripService intent to one service controller and idles the main looper. The await helpers repeat
 * pump with short sleeps until a result appears. activity and drive feed recognised activities and
 * GPS readings, DriveEvents records the callbacks, and sent decodes what the upload job put on the
 * local server's queue. Every test ends with a teardown that must succeed.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.InsurancePeriodEvent;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;
import com.gallevo.sdk.feedback.GallevoFeedback;
import com.gallevo.sdk.insurance.GallevoInsurance;
import com.gallevo.sdk.internal.DataMessage;
import com.gallevo.sdk.internal.DataType;
import com.gallevo.sdk.internal.DataTypeUploadConfig;
import com.gallevo.sdk.internal.DataStore;
import com.gallevo.sdk.debug.GallevoDebug;
import com.gallevo.sdk.internal.EventDetectionConfig;
import com.gallevo.sdk.internal.EventType;
import com.gallevo.sdk.internal.DriverRole;
import com.gallevo.sdk.internal.ProdGallevoImpl;
import com.gallevo.sdk.internal.GallevoAuthenticateResponse;
import com.gallevo.sdk.internal.GallevoImpl;
import com.gallevo.sdk.internal.KillSwitchPoller;
import com.gallevo.sdk.internal.MiscSdkConfig;
import com.gallevo.sdk.internal.SdkConfig;
import com.gallevo.sdk.internal.SdkKey;
import com.gallevo.sdk.internal.SensorAvailability;
import com.gallevo.sdk.internal.SharedPreferenceStore;
import com.gallevo.sdk.internal.TripDetectionSdkConfig;
import com.gallevo.sdk.internal.UploadSdkConfig;
import com.gallevo.sdk.internal.ZdHandlers;
import com.gallevo.sdk.receiver.UserActivityReceiver;
import com.gallevo.sdk.services.TripService;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.BufferTransport;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.JobKt;
import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;

/**
 * What lies behind the key check: each test starts from the state a passed check leaves, written
 * by setup's own steps (the key check itself always refuses here).
 */
@RunWith(RobolectricTestRunner.class)
public class AfterKeyCheckTest {
    /**
     * Set by passedKeyCheck; the static helpers called from other test classes need it set first.
     */
    private static Context context;

    /**
     * Writes the struct with the binary protocol into a buffer and returns the bytes, the form in
     * which the response and key below carry their data.
     */
    private static byte[] binary(com.microsoft.thrifty.Struct struct) throws Exception {
        BufferTransport transport = new BufferTransport();
        struct.write(new BinaryProtocol(transport));
        return transport.b.readByteArray();
    }

    /**
     * One controller per setup: created from the first TripService intent and reused, so later
     * intents reach the same service instance; passedKeyCheck resets it to null.
     */
    private static ServiceController<TripService> tripService;
    /**
     * Latitude of the last simulated reading; drive moves it north and passedKeyCheck resets it to
     * 37.0.
     */
    private static double latitude = 37.0;

    /** Runs the main looper, and the SDK's trip service as Android would when the SDK starts it. */
    public static void pump() {
        // Drains the started-service queue; intents for other services are dropped, and each
        // TripService intent gets its own start command.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && TripService.class.getName().equals(intent.getComponent().getClassName())) {
                if (tripService == null) {
                    tripService = Robolectric.buildService(TripService.class, intent).create();
                }
                tripService.withIntent(intent).startCommand(0, 1);
            }
        }
        // The looper is idled after the services, so work they posted runs in the same call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * At most 1200 rounds of pump plus a 25 ms sleep, about 30 seconds; returns null if nothing
     * arrived.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1200 && result.get() == null; i++) {
            pump();
            Thread.sleep(25);
        }
        return result.get();
    }

    @Before
    public void passedKeyCheck() throws Exception {
        // These fields are static, so they are cleared before each test; otherwise a previous
        // test's callbacks would satisfy this test's awaits.
        DriveEvents.started = null;
        DriveEvents.ended = null;
        DriveEvents.analyzed = null;
        DriveEvents.accident = null;
        // The app declares its receiver in its manifest; here it is registered for the same actions.
        IntentFilter callbacks = new IntentFilter();
        for (String action : new String[] {"drive_start", "drive_end", "drive_analyzed", "accident"}) {
            callbacks.addAction("com.gallevo.sdk." + action);
        }
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within the app, as the
        // SDK's are.
        RuntimeEnvironment.getApplication().registerReceiver(new DriveEvents(), callbacks, Context.RECEIVER_NOT_EXPORTED);
        passedKeyCheck(DriveEvents.class, GallevoSetupTest.Notifications.class);
    }

    /**
     * Leaves the SDK as setup does after a passed key check, with the given receiver of its callbacks
     * and notification provider.
     */
    public static void passedKeyCheck(Class<? extends GallevoBroadcastReceiver> receiver,
            Class<? extends GallevoNotificationProvider> notifications) throws Exception {
        // Shared helper state is reset here, so callers from other test classes start from the
        // same place as this class's tests.
        context = RuntimeEnvironment.getApplication();
        latitude = 37.0;
        tripService = null;
        // An online device: its network is validated, which WorkManager asks of a connected one
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), capabilities);
        // and its battery state, which Android keeps as a sticky broadcast
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0));
        // WorkManager as its manifest provider (WorkManagerInitializer) starts it in an app; Robolectric
        // runs no manifest provider
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, new androidx.work.Configuration.Builder().build(),
                new WorkManagerTaskExecutor()));
        // Every device has one; Robolectric leaves it unset.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        // The configuration the key check would return, built part by part with each builder and
        // then encoded.
        SdkConfig.SdkConfigBuilder config = new SdkConfig.SdkConfigBuilder();
        SdkKey.SdkKeyBuilder key = new SdkKey.SdkKeyBuilder().setApplicationId("app-1");
        key.awsAccessKey = "access";
        key.awsSecretKey = "secret";
        key.awsRegion = "us-east-1";
        key.sqsUrl = "https://sdk-api.example/123456789012/gallevo-uploads";
        // The key is itself a binary Thrift struct, carried as Base64 text inside the
        // configuration.
        config.sdkKey = Base64.encodeToString(binary(key.build()), Base64.DEFAULT);
        config.tripDetection = new TripDetectionSdkConfig.TripDetectionSdkConfigBuilder().build();
        // the hard-brake detector on (the builders keep these private: they are read from the server's bytes)
        EventDetectionConfig.Builder detection = new EventDetectionConfig.Builder();
        java.lang.reflect.Field events = detection.getClass().getDeclaredField("enabledEvents");
        events.setAccessible(true);
        // A single-entry map: HardBrake is the only enabled event, with the value cdetectorlibJNI
        // returns.
        events.set(detection, java.util.Collections.singletonMap(EventType.HardBrake, cdetectorlibJNI.s2aade0e()));
        config.eventDetection = detection.build();
        UploadSdkConfig.UploadSdkConfigBuilder upload = new UploadSdkConfig.UploadSdkConfigBuilder();
        DataTypeUploadConfig.DataTypeUploadConfigBuilder drivers = new DataTypeUploadConfig.DataTypeUploadConfigBuilder();
        drivers.dataType = DataType.Driver;
        drivers.onlyOnDebugUpload = true; // sent when the app asks for a debug upload
        DataTypeUploadConfig.DataTypeUploadConfigBuilder summaries = new DataTypeUploadConfig.DataTypeUploadConfigBuilder();
        summaries.dataType = DataType.TripSummary; // sent by every upload job
        // Reflection again, because the list field is private; the list holds the Driver config
        // first and then TripSummary.
        java.lang.reflect.Field uploaded = upload.getClass().getDeclaredField("enabledTypesUploadConfig");
        uploaded.setAccessible(true);
        uploaded.set(upload, java.util.Arrays.asList(drivers.build(), summaries.build()));
        config.upload = upload.build();
        config.misc = new MiscSdkConfig.MiscSdkConfigBuilder().build();
        config.schemaVersion = 1;
        // Built with status 200 and marked as a network response, as a live answer from the server
        // would be.
        GallevoAuthenticateResponse response = new GallevoAuthenticateResponse(binary(config.build()), 200);
        response.isNetworkResponse = true;
        // The app-side configuration names driver-1, while the store below keeps drv-1, the id
        // that uploadJobSendsStoredData expects in the sent message.
        GallevoConfiguration configuration = new GallevoConfiguration("sdk-key", "driver-1");

        // What GallevoImpl.performSetup does after the key check, on the SDK's worker thread.
        CountDownLatch done = new CountDownLatch(1);
        // The store is filled before onSetup reads it; the external setup flag is set last, after
        // the services start.
        ZdHandlers.workerHandler.post(() -> {
            SharedPreferenceStore store = SharedPreferenceStore.getInstance(context);
            store.setDriverId("drv-1");
            store.setAuthenticationResponse(response);
            store.setAppIntentServiceClass(receiver);
            store.setNotificationProviderClass(notifications);
            store.setConfiguration(configuration);
            store.setSdkSetupInternally(true);
            GallevoImpl instance = GallevoImpl.getInstance(context);
            instance.onSetup("app-1", configuration, "android-id", SensorAvailability.create(context));
            instance.startServices();
            store.setSdkSetupExternally(true);
            done.countDown();
        });
        // Play services callbacks come on the main thread, which the worker waits for.
        for (int i = 0; i < 400 && done.getCount() > 0; i++) {
            // The worker may wait on callbacks delivered on the main thread, so the main looper is
            // pumped between short latch waits, up to 400 rounds of 25 ms.
            pump();
            done.await(25, TimeUnit.MILLISECONDS);
        }
        // Setup fails here if the worker didn't finish within those rounds.
        assertEquals(0, done.getCount());
    }

    /**
     * AUTO_ON: activity recognition (in a vehicle) and GPS start a drive; standing still ends it;
     * the trip is stored and the receiver given at setup hears of its start, end and analysis, once,
     * with the engine's score; its summary is uploaded.
     */
    @Test
    public void automaticDetectionRecordsADrive() throws Exception {
        AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
        // Going through AUTO_OFF and then AUTO_ON gives a known transition. result is cleared in
        // between so the second await sees the new answer, not the first.
        Gallevo.setGallevoDriveDetectionMode(context, GallevoDriveDetectionMode.AUTO_OFF, result::set);
        assertTrue(await(result).isSuccess());
        result.set(null);
        Gallevo.setGallevoDriveDetectionMode(context, GallevoDriveDetectionMode.AUTO_ON, result::set);
        assertTrue(await(result).isSuccess());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // what the hard-brake detector needs of the device
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // A vehicle activity and then 120 seconds at 20 m/s, 2400 m, start the drive.
        activity(DetectedActivity.IN_VEHICLE);
        drive(120, 20);
        DriveStartInfo started = await(() -> DriveEvents.started);
        assertNotNull(started);
        // a hard brake to 5 m/s, on at 16 m/s, then a gentle stop
        drive(1, 5);
        drive(30, 16);
        // Speeds 13, 10, 7, 4 and 1 for one second each are drops of 3 m/s per second, against the
        // 15 m/s drop from 20 to 5 that counts as the hard brake.
        for (int speed = 13; speed > 0; speed -= 3) {
            drive(1, speed);
        }
        // A still activity and 960 seconds at zero speed end the drive.
        activity(DetectedActivity.STILL);
        drive(960, 0);
        // (the SDK may still replay an earlier drive's end: this one's has its start time)
        EstimatedDriveInfo ended = await(() -> DriveEvents.ended != null
                && DriveEvents.ended.startTimeMillis == started.startTimeMillis ? DriveEvents.ended : null);
        assertNotNull(ended);
        // About 2.9 km was fed in all (2400 + 5 + 480 + 35 m) over more than 150 seconds, so both
        // bounds hold with room to spare.
        assertTrue(ended.endTimeMillis - ended.startTimeMillis >= 100_000);
        assertTrue(ended.distanceMeters > 2000);
        assertTrue(ended.waypoints.size() > 1);
        // Trips are read on the worker thread and looked up by the drive's start time.
        assertFalse(onWorker(() -> store().getTrips(ended.startTimeMillis, ended.startTimeMillis, -1)).isEmpty());
        AnalyzedDriveInfo analyzed = await(() -> DriveEvents.analyzed);
        assertNotNull(analyzed);
        // one hard brake in under 10 km: 0.9 from the engine, 90 to the app
        assertEquals(90, analyzed.score.gallevoScore);
        assertEquals(1, analyzed.events.size());
        assertEquals(GallevoEventType.HARD_BRAKE, analyzed.events.get(0).eventType);
        // The trip summary is on the queue once an upload job has run.
        assertNotNull(await(() -> sent(DataType.TripSummary)));
        // a later upload job (the debug upload's) doesn't analyze the drive again
        assertTrue(Gallevo.uploadAllDebugDataAndLogs(context).isSuccess());
        // Driver data is sent only by the debug upload, so its arrival shows that second job ran
        // before the analyses are counted.
        assertNotNull(await(() -> sent(DataType.Driver)));
        // One more pump lets a late analysis broadcast arrive before counting.
        pump();
        int analyses = 0;
        // Every broadcast sent during the test is scanned; exactly one drive_analyzed means the
        // second job didn't analyze the drive again.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            analyses += "com.gallevo.sdk.drive_analyzed".equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(1, analyses);
    }

    /** The first message of the type that the upload job sent to the SQS queue, or null. */
    private static DataMessage sent(DataType type) {
        try {
            // The server keeps each queue message as Base64 bytes. Each is decoded to a
            // DataMessage, the first of the requested type is returned, and others are skipped.
            for (Object kept : (List<?>) LocalServer.call("uploads", "sqs:")) {
                BufferTransport message = new BufferTransport();
                message.write(Base64.decode((byte[]) kept, Base64.DEFAULT));
                DataMessage decoded = DataMessage.ADAPTER.read(new BinaryProtocol(message));
                if (decoded.dataType == type) {
                    return decoded;
                }
            }
            return null;
        } catch (Exception e) {
            // Wrapped unchecked so sent can run inside a Supplier passed to await.
            throw new RuntimeException(e);
        }
    }

    /** What Play services sends the SDK's activity receiver when it recognises an activity. */
    public static void activity(int type) {
        // A single detected activity at confidence 90, timed now, is sent straight to the SDK's
        // UserActivityReceiver; pump then runs what it started.
        ActivityRecognitionResult recognised = new ActivityRecognitionResult(
                java.util.Collections.singletonList(new DetectedActivity(type, 90)), System.currentTimeMillis());
        context.sendBroadcast(new Intent(context, UserActivityReceiver.class)
                .putExtra(ActivityRecognitionResult.EXTRA_RESULT, recognised));
        pump();
    }

    /** The app's receiver of SDK callbacks: keeps the last of each. */
    public static class DriveEvents extends GallevoBroadcastReceiver {
        /**
         * The fields are volatile so that await's polling loop sees values written from another
         * thread.
         */
        static volatile DriveStartInfo started;
        static volatile EstimatedDriveInfo ended;
        static volatile AnalyzedDriveInfo analyzed;
        static volatile AccidentInfo accident;

        @Override public void onDriveStart(Context context, DriveStartInfo startInfo) {
            started = startInfo;
        }
        @Override public void onDriveEnd(Context context, EstimatedDriveInfo estimatedDriveInfo) {
            ended = estimatedDriveInfo;
        }
        @Override public void onDriveAnalyzed(Context context, AnalyzedDriveInfo analyzedDriveInfo) {
            analyzed = analyzedDriveInfo;
        }
        /**
         * Resume and settings-change callbacks are not recorded by any test.
         */
        @Override public void onDriveResume(Context context, DriveResumeInfo driveResumeInfo) {}
        @Override public void onAccident(Context context, AccidentInfo accidentInfo) {
            accident = accidentInfo;
        }
        @Override public void onGallevoSettingsConfigChanged(Context context, boolean value, boolean warning) {}
    }

    /**
     * The same loop as the AtomicReference version, but the condition is computed fresh each
     * round; a null from the Supplier means not yet.
     */
    private static <T> T await(java.util.function.Supplier<T> result) throws InterruptedException {
        for (int i = 0; i < 1200 && result.get() == null; i++) {
            pump();
            Thread.sleep(25);
        }
        return result.get();
    }

    @After
    public void tearDown() throws Exception {
        // Every test must leave the SDK torn down; a test whose state stops teardown from
        // finishing fails here.
        AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
        Gallevo.teardown(context, result::set);
        assertTrue(await(result).isSuccess());
        assertFalse(Gallevo.isSDKSetup(context));
    }

    /** A manual drive in a session: the state reports it while it runs. */
    @Test
    public void manualDriveStartsAndStops() throws Exception {
        assertTrue(Gallevo.isSDKSetup(context));
        assertFalse(driveInProgress());
        // startSession returns its result directly, while startDrive and stopManualDrive answer
        // through callbacks.
        assertTrue(Gallevo.startSession(context, "session-1").isSuccess());

        AtomicReference<GallevoOperationResult> started = new AtomicReference<>();
        Gallevo.startDrive(context, "trip-1", started::set);
        assertTrue(String.valueOf(await(started).getErrorMessage()), started.get().isSuccess());

        // The active drive carries both the tracking id given to startDrive and the session id
        // started above.
        ActiveDriveInfo drive = Gallevo.getActiveDriveInfo(context);
        assertNotNull(drive);
        assertEquals("trip-1", drive.trackingId);
        assertEquals("session-1", drive.sessionId);
        assertTrue(driveInProgress());
        assertTrue(Gallevo.stopSession(context).isSuccess());
        // Stopping the session clears the stored session id while the manual drive is still
        // active.
        assertEquals(null, SharedPreferenceStore.getInstance(context).getSessionId());

        AtomicReference<GallevoOperationResult> stopped = new AtomicReference<>();
        Gallevo.stopManualDrive(context, stopped::set);
        assertTrue(String.valueOf(await(stopped).getErrorMessage()), stopped.get().isSuccess());
        assertEquals(null, Gallevo.getActiveDriveInfo(context));

        AtomicReference<GallevoOperationResult> again = new AtomicReference<>();
        // A second stop with no manual drive active must fail with NO_MANUAL_DRIVE.
        Gallevo.stopManualDrive(context, again::set);
        assertFalse(await(again).isSuccess());
        assertEquals(GallevoErrorCode.NO_MANUAL_DRIVE, again.get().getErrorCode());
    }

    /**
     * Uses the 1200-round await, so a slow state callback doesn't fail the check early.
     */
    private boolean driveInProgress() throws InterruptedException {
        AtomicReference<GallevoState> state = new AtomicReference<>();
        Gallevo.getGallevoState(context, state::set);
        return await(state).isDriveInProgress;
    }

    /** The first GPS fixes of a manual drive make the SDK report its start to the app. */
    @Test
    public void manualDriveStartIsReportedWithItsFirstFixes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AtomicReference<GallevoOperationResult> started = new AtomicReference<>();
        Gallevo.startDrive(context, "trip-2", started::set);
        assertTrue(await(started).isSuccess());

        // Twelve one-second readings at 20 m/s; drive first waits for the SDK's GPS request, so
        // none are sent before anyone listens.
        drive(12);

        DriveStartInfo reported = await(() -> DriveEvents.started);
        assertNotNull(reported);
        // The start report carries the manual drive's tracking id and a start location taken from
        // those readings.
        assertEquals("trip-2", reported.trackingId);
        assertNotNull(reported.startLocation);
    }

    /** The kill switch asks the key check again; the licence server's refusal tears the SDK down. */
    @Test
    public void killSwitchRefusalTearsTheSdkDown() throws Exception {
        // The poller gets a new Job. Only the main looper is idled while waiting, up to 400 rounds
        // of 25 ms, for the refusal to tear the SDK down.
        new KillSwitchPoller(context).checkApplication(JobKt.Job(null));
        for (int i = 0; i < 400 && Gallevo.isSDKSetup(context); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse(Gallevo.isSDKSetup(context));
        assertTrue(((List<?>) LocalServer.call("requests")).contains("GET sdk-api.example/v6/authenticate_sdk"));
    }

    /** The debug upload sends the SDK's databases, files and preferences; the server keeps them. */
    @Test
    public void debugUploadSendsTheSdkFiles() throws Exception {
        AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
        GallevoDebug.uploadAllGallevoData(context, new GallevoConfiguration("sdk-key", "driver-1"),
                new GallevoNotificationContainer(1, new Notification()), result::set);
        assertTrue(String.valueOf(await(result).getErrorMessage()), result.get().isSuccess());
        // Any upload under the driver-1 path whose name starts with the SDK's database prefix
        // passes.
        assertFalse(((List<?>) LocalServer.call("uploads", "/v1/upload_file/driver-1/com.gallevo.sdk.db.")).isEmpty());
    }

    /** A debug upload has the upload job (WorkManager's GallevoWorker) send the stored data points. */
    @Test
    public void uploadJobSendsStoredData() throws Exception {
        // The call returns at once, and the data arrives when WorkManager runs the upload job, so
        // it is awaited.
        assertTrue(Gallevo.uploadAllDebugDataAndLogs(context).isSuccess());
        DataMessage decoded = await(() -> sent(DataType.Driver));
        // On failure the assertion message is the server's request log, to show what was sent
        // instead.
        assertNotNull(String.valueOf(LocalServer.call("requests")), decoded);
        assertEquals("drv-1", decoded.driverId);
        // the SDK's own log lines go out in the same run
        assertNotNull(await(() -> {
            try {
                List<?> logs = (List<?>) LocalServer.call("uploads", "/v1/sdk_log");
                return logs.isEmpty() ? null : logs;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
    }

    /** The settings check names what stands in the way, and a change is broadcast to the app. */
    @Test
    public void settingsReportErrorsAndWarnings() throws Exception {
        // Before any permission is granted, the missing location permission is the single error,
        // and the settings broadcast carries data set to true.
        assertEquals(java.util.Collections.singletonList(GallevoIssueType.LOCATION_PERMISSION_DENIED),
                types(settings().errors));
        assertTrue(lastBroadcast("com.gallevo.sdk.settings").getBooleanExtra("data", false));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission granted but location off, with power save on and location mode unchanged: one
        // Play settings error and one power-saver warning.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setLocationPowerSaveMode(PowerManager.LOCATION_MODE_NO_CHANGE);
        GallevoSettings settings = settings();
        assertEquals(java.util.Collections.singletonList(GallevoIssueType.GOOGLE_PLAY_SETTINGS_ERROR), types(settings.errors));
        assertEquals(java.util.Collections.singletonList(GallevoIssueType.POWER_SAVER_MODE_ENABLED), types(settings.warnings));
        // The settings broadcast now carries warning set to true.
        assertTrue(lastBroadcast("com.gallevo.sdk.settings").getBooleanExtra("warning", false));
    }

    private GallevoSettings settings() throws InterruptedException {
        AtomicReference<GallevoSettings> settings = new AtomicReference<>();
        Gallevo.getGallevoSettings(context, settings::set);
        return await(settings);
    }

    /**
     * The latest broadcast of the action in the app's broadcast log, or null if there is none.
     */
    private static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /** Runs a read on the SDK's worker thread, where the store serves reads. */
    private static <T> T onWorker(java.util.concurrent.Callable<T> read) throws Exception {
        // Posts the read to the worker and waits up to 10 seconds. If the read throws, the latch
        // is never counted down, so the wait times out and the assertion fails.
        AtomicReference<T> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ZdHandlers.workerHandler.post(() -> {
            try {
                result.set(read.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    private static DataStore store() {
        // Reaches the data store through the SDK's shared instance, which must be the production
        // implementation for this cast to hold.
        return ((ProdGallevoImpl) GallevoImpl.sInstance).dataStore;
    }

    /** Feedback is stored as the app gives it. */
    @Test
    public void feedbackIsStored() throws Exception {
        // Category feedback is keyed by the trip id string; the event occurrence, 60 seconds later
        // and flagged true, is stored as a false event.
        GallevoFeedback.addDriveCategory(context, "1500000000000", GallevoFeedback.DriveCategory.CAR_PASSENGER);
        GallevoFeedback.addEventOccurrence(context, "1500000000000", 1500000060000L, GallevoEventType.HARD_BRAKE, true);
        // Both reads cover every timestamp from 0 to Long.MAX_VALUE, so each finds the one record
        // just added.
        java.util.List<TripFeedback> trips = onWorker(() -> store().getDataPoints(TripFeedback.class, 0, Long.MAX_VALUE, -1));
        java.util.List<EventFeedback> events = onWorker(() -> store().getDataPoints(EventFeedback.class, 0, Long.MAX_VALUE, -1));
        assertEquals(1, trips.size());
        assertEquals(1500000000000L, trips.get(0).tripTimestamp);
        // CAR_PASSENGER is stored as DriverRole.Passenger.
        assertEquals(DriverRole.Passenger, trips.get(0).travelerMode);
        assertEquals(1, events.size());
        assertEquals(1500000060000L, events.get(0).eventTimestamp);
        assertTrue(events.get(0).falseEvent);
    }

    /** Insurance periods: a period 1, then drives under periods 2 and 3, then the stop. */
    @Test
    public void insurancePeriods() throws Exception {
        AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
        GallevoInsurance.startPeriod1(context, result::set);
        assertTrue(String.valueOf(await(result).getErrorMessage()), result.get().isSuccess());
        // Period 1 starts no drive.
        assertEquals(null, Gallevo.getActiveDriveInfo(context));

        // result is cleared before each call so await waits for the new callback and doesn't
        // return the last one.
        result.set(null);
        GallevoInsurance.startDriveWithPeriod2(context, "p-2", result::set);
        assertTrue(String.valueOf(await(result).getErrorMessage()), result.get().isSuccess());
        assertEquals("p-2", Gallevo.getActiveDriveInfo(context).trackingId);

        result.set(null);
        GallevoInsurance.startDriveWithPeriod3(context, "p-3", result::set);
        assertTrue(String.valueOf(await(result).getErrorMessage()), result.get().isSuccess());
        assertEquals("p-3", Gallevo.getActiveDriveInfo(context).trackingId);

        result.set(null);
        GallevoInsurance.stopPeriod(context, result::set);
        assertTrue(String.valueOf(await(result).getErrorMessage()), result.get().isSuccess());
        assertEquals(null, Gallevo.getActiveDriveInfo(context));
        // Each period logs a Start and an End, though only the last is stopped explicitly: moving
        // to the next period ends the one before, in order.
        java.util.List<InsurancePeriodEvent> events = onWorker(() -> store().getDataPoints(InsurancePeriodEvent.class, 0, Long.MAX_VALUE, -1));
        StringBuilder periods = new StringBuilder();
        for (InsurancePeriodEvent event : events) {
            periods.append(event.insurancePeriod).append(' ').append(event.phase).append(", ");
        }
        assertEquals("Period1 Start, Period1 End, Period2 Start, Period2 End, Period3 Start, Period3 End, ",
                periods.toString());
    }

    /** wipeOut is refused while set up; after teardown it clears the SDK's stores. */
    @Test
    public void wipeOutAfterTeardown() throws Exception {
        AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
        Gallevo.wipeOut(context, result::set);
        assertEquals(GallevoErrorCode.GALLEVO_SDK_NOT_TORN_DOWN, await(result).getErrorCode());

        result.set(null);
        // Teardown succeeds here, and the @After teardown then runs on an SDK that is already torn
        // down and must still report success.
        Gallevo.teardown(context, result::set);
        assertTrue(await(result).isSuccess());
        result.set(null);
        Gallevo.wipeOut(context, result::set);
        assertTrue(String.valueOf(await(result).getErrorMessage()), result.get().isSuccess());
        // No database whose name starts with the SDK's prefix may remain, and the stored
        // configuration must be gone.
        for (String database : context.databaseList()) {
            assertFalse(database, database.startsWith("com.gallevo.sdk.db"));
        }
        assertEquals(null, SharedPreferenceStore.getInstance(context).getConfiguration());
    }

    /** A mock accident during a drive reaches the app's receiver. */
    @Test
    public void mockAccidentDuringADrive() throws Exception {
        // Without an accelerometer, accident detection is unsupported; adding one with a maximum
        // range of 78.4 makes it supported.
        assertFalse(Gallevo.isAccidentDetectionSupported(context));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setMaximumRange(78.4f);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        assertTrue(Gallevo.isAccidentDetectionSupported(context));
        assertEquals(8, Gallevo.getEventSupportForDevice(context).size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
        Gallevo.startDrive(context, "trip-3", result::set);
        assertTrue(await(result).isSuccess());
        // Readings first, so a drive is under way with locations when the mock accident is
        // triggered.
        drive(12);
        result.set(null);
        Gallevo.triggerMockAccident(context, GallevoAccidentConfidence.HIGH, result::set);
        assertTrue(String.valueOf(await(result).getErrorMessage()), result.get().isSuccess());
        assertNotNull(await(() -> DriveEvents.accident));
    }

    private void drive(int seconds) throws InterruptedException {
        // Defaults to 20 m/s, the speed the drive-start tests use.
        drive(seconds, 20);
    }

    /** GPS fixes, one a second, heading north at the given speed (m/s). */
    public static void drive(int seconds, float speed) throws InterruptedException {
        // Waits up to 400 rounds of 25 ms for the SDK's GPS request; readings simulated before it
        // would have no listener to reach.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // the SDK asks for GPS updates first
        for (int i = 0; i < 400 && shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            pump();
            Thread.sleep(25);
        }
        for (int i = 0; i < seconds; i++) {
            // Moves the clock one second ahead, so each reading's time and elapsed realtime are
            // one second after the last.
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // About 111 000 m per degree of latitude: at 20 m/s each reading moves about 0.00018°
            // north.
            latitude += speed / 111_000.0;
            location.setLatitude(latitude);
            location.setLongitude(-122.0);
            location.setAccuracy(5);
            location.setSpeed(speed);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(location);
            pump();
            // The first 12 readings get 50 ms each for the SDK's threads to react, and later ones
            // 10 ms.
            Thread.sleep(i < 12 ? 50 : 10);
        }
    }

    /**
     * Lists each issue's type in order; anything that isn't a GallevoSettingError is cast as a
     * warning.
     */
    private static java.util.List<GallevoIssueType> types(java.util.List<?> issues) {
        java.util.List<GallevoIssueType> types = new java.util.ArrayList<>();
        for (Object issue : issues) {
            types.add(issue instanceof GallevoSettingError ? ((GallevoSettingError) issue).type
                    : ((GallevoSettingWarning) issue).type);
        }
        return types;
    }
}
