/*
 * Records a drive from start to saved trip and routes each live GPS, motion and
 * recognized-activity sample to the drive detector, the trip processor and, while a drive runs,
 * the trip recorder. A drive starts through startNewActiveDrive, or through resumeActiveDrive from
 * a saved PartialTrip. Either way it stops old providers, builds the event manager and recorder,
 * starts the processor, replays stored samples, then starts live sensors and a periodic drive-info
 * task. A non-null activeTrip marks a drive in progress and is shared by every entry point.
 * stopAndSaveActiveDrive ends the processor before reading its stats, saves the trip, deletes
 * partial trips up to its start and clears activeTrip.
 */
package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.amazonaws.auth.BasicAWSCredentials;
import com.google.android.gms.location.LocationRequest;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.cdetectorlib.CStringList;
import com.gallevo.sdk.cdetectorlib.CTripFeatures;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.PhoneScreenTap;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripAdditionalInfo;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TripManager {

  /**
   * Delay between runs of TripUpdateTask: 10,000 ms.
   */
  public static final long UPDATE_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);
  public static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
  /**
   * Longest a drive may run: 16 h, which is 57,600,000 ms. checkMaxTripTime ends the drive at this
   * age.
   */
  private static final long WAKE_LOCK_MAX_TIME = TimeUnit.HOURS.toMillis(16);
  private static final String TAG = "TripManager";
  @VisibleForTesting public DriveContext driveDetector;
  public Context appContext;
  public SensorBroadcastReceiver settingsObserver;
  public TripProcessor tripProcessor;
  public TapListener phoneTapDetector;
  public SettingsReceiver stateReceiver;
  public MotionManager sensorProvider;
  public LocationUpdateManager locationProvider;
  public LocationUpdateManager fastLocationProvider;
  public DataStore dataStore;
  public CoroutineConfig scheduler;
  /**
   * Non-null only while a drive is being recorded. Both start paths return early while it is set,
   * and stopAndSaveActiveDrive sets it back to null.
   */
  public TripRecorder activeTrip;
  public SdkLocalBroadcastManager localBroadcastManager;
  public Runnable periodicTask;
  /**
   * Generated-at time of the last accepted recognized activity. The starting value of -1 lets the
   * first activity through.
   */
  public long lastActivityTimestamp = -1;
  /**
   * Set by stop and teardown. The manual start and stop paths and processRecognizedActivity then
   * report an IllegalStateException and return.
   */
  public boolean isStopped;
  public DriveWakeLock wakeLock;
  /**
   * Read and cleared only by endTripForMaybeInDriveState.
   */
  public boolean maybeInDriveState;
  @VisibleForTesting public EventDetectorManager eventManager;
  public PartialTripFixer partialTripFixer;
  /**
   * Creation time of this manager. It is the search bound for findLastValidPartialTrip and the end
   * of the replay window and missing-section event when a drive is resumed.
   */
  public long startTimestamp;

  public TripManager(
      Context context,
      GallevoDriveDetectionMode gallevoDriveDetectionMode,
      DataStore dataStore,
      SettingsMonitor settingsMonitor,
      CoroutineConfig scheduler) {

    // Read once here, for the drive detector's trip-detection mode and for PartialTripFixer.
    SharedPreferenceStore configuration = SharedPreferenceStore.getInstance(context);
    this.appContext = context.getApplicationContext();
    this.dataStore = dataStore;
    this.scheduler = scheduler;

    this.localBroadcastManager = SdkLocalBroadcastManager.getInstance(appContext);

    // This processor is also handed to the drive detector, so replacing it must update both
    // references, as resetTripProcessor does.
    this.tripProcessor = TripProcessor.createTripProcessor(dataStore, scheduler, appContext);

    this.stateReceiver = new SettingsReceiver(this.appContext, settingsMonitor);
    // Registered here and unregistered through stateReceiver.teardown in stop and teardown.
    this.stateReceiver.register(appContext);

    driveDetector =
        new DriveContext(
            gallevoDriveDetectionMode,
            this,
            scheduler,
            SdkUtils.getMode(configuration.getSdkConfig().tripDetection),
            tripProcessor,
            appContext);

    this.settingsObserver = new SensorBroadcastReceiver(this);
    settingsObserver.registerReceiver(localBroadcastManager);

    // Taken before PartialTripFixer is built so that it and this manager share the same boundary
    // time.
    startTimestamp = TimeProvider.getTimestamp();

    partialTripFixer = new PartialTripFixer(appContext, dataStore, configuration, scheduler,
        startTimestamp);
  }

  @NonNull
  public static LocationRequest createFastLocationRequest() {
    // High-accuracy updates every 500 ms, used only for the optional second provider in
    // startLocationUpdates.
    return new LocationRequest()
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        .setInterval(500)
        .setFastestInterval(500);
  }

  @NonNull
  public static LocationRequest createLocationRequest() {
    // High-accuracy updates every second, used for the main tracked location provider.
    return new LocationRequest()
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        .setInterval(ONE_SECOND_MILLIS)
        .setFastestInterval(ONE_SECOND_MILLIS);
  }

  /**
   * Runs at the start of every GPS and motion sample. It compares the current time with the trip
   * start, not the sample time. For example, a trip started at T ends with reason "MaxTripTime" on
   * the first sample handled at or after T + 57,600,000 ms.
   */
  public final void checkMaxTripTime() {
    if (activeTrip != null) {
      long currentTimestamp = TimeProvider.getTimestamp();
      if (currentTimestamp - activeTrip.trip.timestamp >= WAKE_LOCK_MAX_TIME) {
        stopAndSaveActiveDrive("MaxTripTime");
      }
    }
  }

  public final void replayTripData(
      List<TripDataHandler> tripSensorProcessors,
      long startTimestamp,
      long endTimestamp,
      boolean onlyReplayGps
  ) {
    SdkLogger.logDebug(TAG, "replayTripData", "Replaying data");
    // The processor is bound to the current activeTrip, so activeTrip must already be set. Both
    // callers create the recorder before replaying.
    SensorDataProcessor sensorProcessor = new SensorDataProcessor(activeTrip, tripProcessor,
        tripSensorProcessors);

    // Both stay null on the GPS-only path, so process receives no motion or tap source.
    DataStoreIterator<Motion> motionIterator = null;
    DataStoreIterator<PhoneScreenTap> tapIterator = null;
    GpsFilterIterator<GPS> gpsIterator = new GpsFilterIterator<>(
        dataStore,
        startTimestamp,
        endTimestamp,
        2000,
        true,
        GPS.class
    );

    if (onlyReplayGps) {
      SdkLogger.logDebug(TAG, "replayTripData", "Replaying only GPS data");
      sensorProcessor.process(gpsIterator, motionIterator, tapIterator, null);
      return;
    }

    // A motion source is built only when the processor reports motion handling as enabled.
    motionIterator = sensorProcessor.isMotionEnabled()
        ? new DataStoreIterator<Motion>(
            dataStore,
            Motion.class,
            startTimestamp,
            endTimestamp,
            2000)
        : null;

    tapIterator = sensorProcessor.hasTapListener()
        ? new DataStoreIterator<PhoneScreenTap>(
            dataStore,
            PhoneScreenTap.class,
            TripUtil.getTimestampAfterLastEvent(dataStore, startTimestamp, endTimestamp),
            endTimestamp,
            2000)
        : null;

    sensorProcessor.process(gpsIterator, motionIterator, tapIterator, null);
  }

  public synchronized void resumeActiveDrive() {
    // Must run on the handler thread. The method does nothing when no valid partial trip exists or
    // a drive is already active.
    SdkUtils.checkHandlerThread();
    PartialTrip partialTrip = PartialTripFixer.findLastValidPartialTrip(dataStore, startTimestamp);
    if (partialTrip == null) {
      return;
    }

    if (activeTrip != null) {
      SdkLogger.logDebug(TAG, "resumeActiveDrive",
          "Tried to resume a drive without stopping the last one");
      return;
    }

    GallevoImpl zenInstance = GallevoImpl.getInstance(appContext);
    if (zenInstance != null) {
      // The trip service is started, and waited for, before the wake lock and sensors are set up.
      zenInstance.startTripServiceAndWait(appContext, 1);
    }

    // The wake lock follows the current config each time a drive begins. It is acquired when
    // enabled and none is held, and any held lock is released when disabled.
    if (shouldAcquireWakeLock()) {
      SdkLogger.logDebug(TAG, "resumeActiveDrive", "Acquiring wakelock");
      if (wakeLock == null) {
        wakeLock = new DriveWakeLock();
        wakeLock.acquire();
      }
    } else {
      SdkLogger.logDebug(TAG, "resumeActiveDrive", "NOT Acquiring wakelock");
      if (wakeLock != null) {
        wakeLock.release();
        wakeLock = null;
      }
    }

    // Providers are stopped first because startSensorProvider creates a provider only when the
    // field is null. This lets the start calls below build fresh providers with drive settings.
    this.stopLocationUpdates();
    this.stopSensorProvider();
    this.stopPhoneTapDetection();

    // The recorder reuses the partial trip's start time and ids, so the resumed trip keeps the
    // same start timestamp used as its key elsewhere.
    activeTrip = new TripRecorder(partialTrip.timestamp, partialTrip.trackingId,
        partialTrip.sessionId, partialTrip.insurancePeriod, partialTrip.tripStartReason, appContext);

    // This must come before replayTripData and hasPhoneTapDetector, which both read eventManager.
    startEventDetection(partialTrip.timestamp);

    tripProcessor.startTrip(partialTrip.timestamp, partialTrip.tripStartReason,
        TripUtil.getAutoStartPreference(partialTrip, appContext),
        partialTrip.isAutoStart(),
        true,
        TripUtil.isFeatureEnabled(appContext));

    // A partial trip that PartialTripFixer does not judge recent replays only its GPS.
    boolean onlyReplayGps = !PartialTripFixer.isRecent(partialTrip);
    // The replay covers the span from the partial trip's start up to this manager's creation time.
    replayTripData(eventManager.getPhoneDetectors(), partialTrip.timestamp, startTimestamp,
        onlyReplayGps);

    this.startSensorProvider();
    this.startLocationUpdates(LocationRequest.PRIORITY_HIGH_ACCURACY);
    if (eventManager.hasPhoneTapDetector()) {
      this.startPhoneTapDetection();
    }

    periodicTask = new TripUpdateTask(partialTrip.timestamp);
    // The first run happens now. The task then reposts itself every UPDATE_INTERVAL_MILLIS while
    // this trip stays active.
    periodicTask.run();

    GPS gps = activeTrip.lastGps;
    // A MissingTripSection event spans from the last recorded GPS, or from the trip start when
    // there is none, to this manager's creation. It uses 0,0 coordinates when no GPS exists.
    long timestamp = gps != null ? gps.timestamp : partialTrip.timestamp;
    double latitude = gps != null ? gps.latitude : 0;
    double longitude = gps != null ? gps.longitude : 0;
    Event eventData = new Event(EventType.MissingTripSection, null, timestamp,
        startTimestamp, false, 0, null, latitude, longitude, latitude, longitude);
    dataStore.savePoint(eventData);
    // The same event is both stored and handed to the resume notification along with the trip.
    SdkUtils.getManager().notifyDriveResume(appContext, activeTrip.trip, eventData);

    // Queued jobs are run after the drive is fully set up.
    runLongPendingJobs();

    SdkLogger.logDebug(TAG, "resumeActiveDrive", "Resumed active drive");
  }

  public synchronized void startLocationUpdates(int priority) {
    LocationRequest locationRequest;
    LocationRequest fastLocationRequest;
    if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
      locationRequest = TripManager.createLocationRequest();
      fastLocationRequest = TripManager.createFastLocationRequest();
    } else {
      locationRequest = TripManager.createLocationRequest();
      fastLocationRequest = TripManager.createFastLocationRequest();
    }
    // An existing provider only gets its request replaced. A new one is created and started only
    // when none exists.
    if (locationProvider == null) {
      locationProvider = SensorProvider.provider
          .createTrackedLocationSensor(appContext, dataStore, locationRequest);
      locationProvider.start();
    } else {
      locationProvider.updateRequest(locationRequest);
    }

    // The config is read on every call, so a changed high-frequency flag takes effect on the next
    // start. When the flag is off, an existing fast provider is left as it is here.
    final MiscSdkConfig miscSdkConfig = SharedPreferenceStore.getInstance(appContext)
        .getSdkConfig().misc;
    if (miscSdkConfig != null && Boolean.TRUE.equals(miscSdkConfig.enableHighFreqGpsAndroid)) {
      if (fastLocationProvider == null) {
        fastLocationProvider = SensorProvider.provider
            .createLocationSensor(appContext, dataStore, fastLocationRequest);
        fastLocationProvider.start();
      } else {
        fastLocationProvider.updateRequest(fastLocationRequest);
      }
    }
  }

  /**
   * Run long pending jobs by enqueueing them on the scheduler.
   */
  public final void runLongPendingJobs() {
    TaskScheduler taskScheduler = new TaskScheduler(appContext);
    // In test mode the scheduler is built but not run.
    if (!TaskScheduler.isTestMode()) {
      taskScheduler.run();
    }
  }

  /**
   * Gives the drive a fresh trip processor; the old one is closed.
   */
  public synchronized void resetTripProcessor() {
    // The old processor is closed before it is replaced. The drive detector is pointed at the new
    // one so both keep sharing a single instance.
    if (tripProcessor != null) {
      tripProcessor.close();
    }
    tripProcessor = TripProcessor.createTripProcessor(dataStore, scheduler, appContext);
    driveDetector.tripProcessor = tripProcessor;
  }

  public synchronized void recoverPartialTrip() {
    // Recovery always takes the full resume path, including its handler-thread check.
    resumeActiveDrive();
  }

  public synchronized void saveGpsBatch(@Nullable List<GPS> gpsPoints) {

    // Writes are re-enabled first, undoing pauseDataStoreWrites, even when the list is null.
    dataStore.setAcceptingWrites(true);
    if (gpsPoints != null) {
      for (GPS point: gpsPoints) {
        // acceptingWrites is checked before each point, so if writes are switched off during the
        // loop, the remaining points are skipped.
        if (dataStore.acceptingWrites) {
          dataStore.savePoint(point);
        }
      }
    }
  }

  public final boolean shouldAcquireWakeLock() {

    // The result stays false unless the config holds an explicit value for
    // enableWakeLockOnAndroid.
    boolean shouldAcquireWakeLock = false;

    final SharedPreferenceStore preferences =
        GallevoImpl.getInstance(appContext).getSharedPreferences();

    final MiscSdkConfig miscSdkConfig = preferences.getSdkConfig().misc;

    if (miscSdkConfig != null && miscSdkConfig.enableWakeLockOnAndroid != null) {
      shouldAcquireWakeLock = miscSdkConfig.enableWakeLockOnAndroid;
    }

    return shouldAcquireWakeLock;
  }

  public synchronized void startSensorProvider() {
    // Repeated calls are no-ops while a provider exists, and stopSensorProvider nulls it so the
    // next call creates a new one.
    if (sensorProvider == null) {
      sensorProvider = SensorProvider.provider.createMotionManager(appContext, dataStore);
      sensorProvider.start();
    }
  }

  public final void startPhoneTapDetection() {
    // Tap UI is shown only when config enables the "sdk_phone_tap_v1" detector and the device
    // supports screen-tap detection.
    GallevoImpl zenImpl = GallevoImpl.sInstance;

    Iterable<EnabledEventDetector> eventList = SdkUtils.getEnabledEvents(
        zenImpl.getSharedPreferences().getSdkConfig().eventDetection);

    boolean shouldShowTapUi = false;

    for (EnabledEventDetector ed : eventList) {
      if (ed.eventDetectorId.equals("sdk_phone_tap_v1")) {
        shouldShowTapUi = true;
        break;
      }
    }

    if (shouldShowTapUi && PhoneScreenTapDetector.isSupportedOnDevice(appContext)) {

      // The listener is created once and kept across calls. The overlay itself is added through a
      // runnable posted to the main looper.
      if (phoneTapDetector == null) {
        phoneTapDetector = new TapListener(appContext);
      }

      new Handler(appContext.getMainLooper()).post(new OverlayViewRunnable(this));
    }
  }

  public synchronized void stopLocationUpdates() {

    // Each provider is stopped and nulled, so a later startLocationUpdates creates a new one
    // instead of updating a stopped one.
    if (locationProvider != null) {
      locationProvider.stop();
      locationProvider = null;
    }

    if (fastLocationProvider != null) {
      fastLocationProvider.stop();
      fastLocationProvider = null;
    }
  }

  public synchronized void stopManualDrive() {
    if (isStopped) {
      ErrorLogger.reportError(new IllegalStateException("TripManager is stopped."));
      return;
    }

    SdkLogger.logDebug(TAG, "stopManualDrive", "Manual drive stopped");
    driveDetector.stopManualDrive();
  }

  public synchronized void stopSensorProvider() {

    if (sensorProvider != null) {
      // stop runs only for a started provider, and started is cleared afterwards. The field is
      // nulled in both cases.
      if (sensorProvider.isStarted()) {
        sensorProvider.stop();
        sensorProvider.started = false;
      }
      sensorProvider = null;
    }
  }

  public final void stopPhoneTapDetection() {
    // Window removal is posted to the main looper, and phoneTapDetector itself is kept for the
    // next drive.
    if (phoneTapDetector != null) {
      new Handler(appContext.getMainLooper()).post(new WindowRemover(this));
    }
  }

  public synchronized void pauseDataStoreWrites() {
    // saveGpsBatch turns writes back on.
    dataStore.setAcceptingWrites(false);
  }

  public final void broadcastWakeLockEvent(long duration) {
    Intent intent = new Intent();
    intent.setAction("wake_lock_event");
    intent.putExtra("wake_lock_duration", duration);
    // The extra holds the wake lock hold time in milliseconds, as computed by
    // DriveWakeLock.release.
    localBroadcastManager.sendBroadcast(intent);
  }

  /**
   * Unlike stopLocationUpdates, this calls teardownBlocking on each provider. It is used when a
   * trip stops with reason "Teardown".
   */
  public synchronized void teardownLocationUpdates() {
    if (locationProvider != null) {
      locationProvider.teardownBlocking();
      locationProvider = null;
    }
    if (fastLocationProvider != null) {
      fastLocationProvider.teardownBlocking();
      fastLocationProvider = null;
    }
  }

  public final synchronized void startEventDetection(final long timestamp) {

    // One event manager per drive. finishEventManager nulls it, so the next drive builds a new one
    // with the current config and trip processor.
    if (eventManager == null) {
      SdkConfig config = SharedPreferenceStore.getInstance(appContext).getSdkConfig();
      eventManager = new EventDetectorManager(appContext, dataStore, config, tripProcessor);
      eventManager.start(timestamp);
    }
  }

  public synchronized void teardown() {
    // Nulls the collaborators and sets isStopped. This differs from stop only in calling
    // driveDetector.teardown instead of driveDetector.stop.
    partialTripFixer = null;
    settingsObserver.unregister(localBroadcastManager);
    settingsObserver = null;
    driveDetector.teardown();
    driveDetector = null;
    stateReceiver.teardown(appContext);
    stateReceiver = null;
    tripProcessor = null;
    isStopped = true;
  }

  public synchronized void startManualDrive(String trackingId) {

    if (isStopped) {
      ErrorLogger.reportError(new IllegalStateException("TripManager is stopped."));
      return;
    }

    SdkLogger.logDebug(TAG, "startManualDrive", "Manual drive started with : " + trackingId);
    // The drive detector decides how a manual start changes its state. This method only guards
    // against use after stop.
    driveDetector.startManualDrive(trackingId);
  }

  public synchronized void stop() {
    partialTripFixer = null;
    settingsObserver.unregister(localBroadcastManager);
    settingsObserver = null;
    driveDetector.stop();
    driveDetector = null;
    stateReceiver.teardown(appContext);
    stateReceiver = null;
    tripProcessor = null;
    isStopped = true;
  }

  public synchronized void stopAndSaveActiveDrive(String tripStopReason) {
    // Must run on the handler thread, and it does nothing when no drive is active.
    SdkUtils.checkHandlerThread();
    if (activeTrip == null) {
      return;
    }

    long timestamp;
    // End time rule: a manual drive ends now. An automatic drive ends at its last moving GPS when
    // that is after the start. Otherwise the end time is -1, and endTrip and the recorder receive
    // -1.
    if (activeTrip.manualStart) {
      timestamp = TimeProvider.getTimestamp();
    } else if (activeTrip.lastMovingGps != null
        && activeTrip.lastMovingGps.timestamp > activeTrip.trip.timestamp) {
      timestamp = activeTrip.lastMovingGps.timestamp;
    } else {
      timestamp = -1;
    }

    // A MaxTripTime stop is dated one second before the 16 h limit. For a start of 1,000,000 ms
    // the end is 1,000,000 + 57,600,000 - 1,000 = 58,599,000 ms.
    if (tripStopReason.equals("MaxTripTime")) {
      timestamp = activeTrip.trip.timestamp + WAKE_LOCK_MAX_TIME - 1000;
    }

    // Manual drives are saved as valid with type Drive whatever the processor decides. Automatic
    // drives take their type from endTrip and their validity from isTripValid.
    if (activeTrip.manualStart) {
      tripProcessor.endTrip(timestamp, activeTrip.lastMovingGps,
          TripUtil.parseStopReason(tripStopReason));
      activeTrip.endTrip(tripStopReason, true, dataStore, timestamp);
      activeTrip.trip.tripTypeV2 = TripType.Drive;
    } else {
      activeTrip.trip.tripTypeV2 = tripProcessor.endTrip(timestamp, activeTrip.lastMovingGps,
          TripUtil.parseStopReason(tripStopReason));
      boolean isTripValid = tripProcessor.isTripValid();
      activeTrip.endTrip(tripStopReason, isTripValid, dataStore, timestamp);
    }

    GallevoImpl gallevo = GallevoImpl.getInstance(appContext);
    if (gallevo != null) {
      // Clears the live drive info that processGps and TripUpdateTask keep filling.
      gallevo.setDriveInfoHolder(null);
    }

    Trip trip = activeTrip.trip;

    // Event detectors are stopped at the trip's end time, which the recorder set during endTrip.
    this.finishEventManager(trip.timestampEnd);

    this.stopSensorProvider();
    this.stopPhoneTapDetection();

    // Only the "Teardown" reason uses the blocking provider teardown, and every other reason uses
    // a plain stop.
    if ("Teardown".equals(tripStopReason)) {
      this.teardownLocationUpdates();
    } else {
      this.stopLocationUpdates();
    }

    SharedPreferenceStore sharedPreferences = SharedPreferenceStore.getInstance(appContext);
    trip.state = Trip.TripState.ENDED;
    // Stats are read after endTrip, so they cover the finished trip.
    trip.nonIdleTimeMillis = tripProcessor.getTripStats().getNonIdleTime();
    trip.numLeftTurns = tripProcessor.getTripStats().getLeftTurns();
    trip.numRightTurns = tripProcessor.getTripStats().getRightTurns();
    trip.mountFraction = tripProcessor.getTripStats().getMountFraction();
    trip.phonePosition = TripUtil.getMountType(trip);

    CTripFeatures tripFeatures = tripProcessor.getTripFeatures();
    if (tripFeatures != null) {
      CStringList keys = tripFeatures.keys();
      // Each feature becomes a TripFeatures diagnostics record with the trip span as metadata. Its
      // value must parse as JSON, and a JSONException is logged and reported before the loop moves
      // to the next key.
      for (int i = 0; i < keys.size(); i++) {
        long startTs = trip.timestamp;
        long endTs = trip.timestampEnd;
        String key = keys.get(i);
        String value = tripFeatures.value(keys.get(i));

        try {
          JSONObject metaJsonObject = TripInternalDataLogger.buildMetadata(sharedPreferences,
              startTs, endTs);
          metaJsonObject.put("tripTimestamp", startTs);
          metaJsonObject.put("tripTimestampEnd", endTs);
          metaJsonObject.put("subType", key);
          JSONObject values = new JSONObject(value);

          DiagnosticsDatabase diagnosticsDatabase =
              GallevoImpl.sInstance.getInternalDataLogger().diagnosticsTable;
          DiagnosticsDatabase.DiagnosticRecord rec = new DiagnosticsDatabase.DiagnosticRecord(
              "TripFeatures", metaJsonObject, values, -1);
          diagnosticsDatabase.insert(rec);

        } catch (JSONException error) {
          SdkLogger.logDebug(
              TAG,
              "saveTripFeature",
              "JsonException: " + error.getMessage());
          ErrorLogger.reportError(error);
        }
      }

      // A key from the native library. When that feature exists and feature generation is enabled,
      // isProd true saves it as TripAdditionalInfo. Any other isProd value stores detector info
      // for that key with a false flag.
      String dvpFeatureKey = cdetectorlibJNI.s609cb12();
      if (tripFeatures.contains(dvpFeatureKey)) {
        String value = tripFeatures.value(dvpFeatureKey);
        TripDetectionSdkConfig tripDetectionSdkConfig = sharedPreferences.getSdkConfig()
            .tripDetection;

        if (tripDetectionSdkConfig != null && tripDetectionSdkConfig.dvpConfig != null
            && Boolean.TRUE.equals(tripDetectionSdkConfig.dvpConfig.enableFeatureGeneration)) {
          if (Boolean.TRUE.equals(tripDetectionSdkConfig.dvpConfig.isProd)) {
            TripAdditionalInfo tripAdditionalInfo = new TripAdditionalInfo();
            tripAdditionalInfo.tripFeaturesForDvp = value;
            tripAdditionalInfo.timestamp = trip.timestamp;

            dataStore.savePoint(tripAdditionalInfo);
          } else {
            tripProcessor.storeDetectorInfo(
                cdetectorlibJNI.s609cb12(), trip.timestamp, false);
          }
        }
      }
    }

    // The trip is saved and a flush is forced before the latency metric and cleanup.
    TripUtil.saveTrip(sharedPreferences, dataStore, trip);
    dataStore.maybeFlush(true);

    // Records milliseconds between the trip end and the moment it was saved.
    GallevoImpl.sInstance.getInternalDataLogger().recordInternalData("tripEndLatency",
        TimeProvider.getTimestamp() - trip.timestampEnd);

    DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.US);
    if (trip.isValid) {
      SdkLogger.logDebug(TAG, "stopAndSaveActiveDrive", "Trip saved from "
          + df.format(new Date(trip.timestamp))
          + " to " + df.format(new Date(trip.timestampEnd))
          + " d=" + ((Double) trip.distance).toString());
    } else {
      SdkLogger.logDebug(TAG, "stopAndSaveActiveDrive", "Trip is invalid and discarded from "
          + df.format(new Date(trip.timestamp))
          + " to " + df.format(new Date(trip.timestampEnd))
          + " d=" + ((Double) trip.distance).toString());
    }

    // Partial trips up to this trip's start are deleted and the flag is cleared, so a later resume
    // does not find the finished drive again.
    dataStore.deleteDataPoints(PartialTrip.class, 0, trip.timestamp, -1);

    sharedPreferences.setPartialTripExists(false);
    // Clearing activeTrip also stops the pending TripUpdateTask from reposting, and lets a new
    // drive start.
    activeTrip = null;

    String driverId = SharedPreferenceStore.getInstance(appContext).getDriverId();
    SdkUtils.onDriveEnded(appContext, trip, driverId);

    if (trip.isValid) {
      // Upload registration happens only for valid trips, while invalid ones are still saved
      // above.
      SdkUtils.registerUploadIfEnabled(appContext, scheduler);
    }

    // Releasing the lock broadcasts how long it was held.
    if (wakeLock != null) {
      SdkLogger.logDebug(TAG, "stopAndSaveActiveDrive", "Releasing wakelock on trip end");
      wakeLock.release();
      wakeLock = null;
    }

    SdkLogger.logDebug(TAG, "stopAndSaveActiveDrive", "Stopped active drive");
  }

  /**
   * Process accident and upload to the server.
   *
   * @param newEvent    collision event
   * @param tripTimestamp trip timestamp
   */
  public void processAccident(Event newEvent, long tripTimestamp) {
    SqsUploader sqsUploader;

    // Mock collisions return before any timestamp is recorded or upload is scheduled.
    if (EventManagerUtil.isMockCollision(newEvent)) {
      SdkLogger.logDebug(TAG, "processAccident", "Processed fake accident");
      return;
    }

    SdkLogger.logDebug(
        TAG,
        "processAccident",
        "Accident occurred at %d with latency: %d",
        newEvent.timestamp,
        TimeProvider.getTimestamp() - newEvent.timestamp);

    // This one wall-clock time is both stored as the debug timestamp and given to the upload task.
    long accidentWallclockTimestamp = TimeProvider.getTimestamp();

    SharedPreferenceStore.getInstance(appContext)
                       .setDebugTimestamp(accidentWallclockTimestamp);

    Trip trip = null;

    // The trip is matched by exact start timestamp, first against the active drive, then in the
    // store. The store lookup must return exactly one trip.
    if (activeTrip != null && activeTrip.trip.timestamp == tripTimestamp) {
      trip = activeTrip.trip;
    } else {
      List<Trip> trips = dataStore.getTrips(tripTimestamp, tripTimestamp, 1);
      if (trips.size() == 1) {
        trip = trips.get(0);
      }
    }

    if (trip == null) {
      SdkLogger.logDebug(TAG, "processAccident", "Trip for accident not found");
    } else {
      AccidentUploadTask task = null;
      DataStore instance = DataStore.instance;
      SharedPreferenceStore preferences = SharedPreferenceStore.getInstance(appContext);
      String driverId = preferences.getDriverId();
      String sdkKey = preferences.getConfiguration().getSdkKey();
      String configurationDriverId = preferences.getConfiguration().getDriverId();
      SdkKey uploadConfig = SdkUtils.parseSdkKey(preferences.getSdkConfig());
      // Without an SDK key config no task is scheduled, but the upload callback is still
      // registered below.
      if (uploadConfig == null) {
        SdkLogger.logDebug("AccidentUploadTask", "create",
            "Couldn't initialize the uploader. SDK key is NULL.");
      } else {
        sqsUploader = SqsUploader.createInstance(sdkKey, driverId, configurationDriverId, uploadConfig,
            new BasicAWSCredentials(uploadConfig.awsAccessKey, uploadConfig.awsSecretKey));
        task = new AccidentUploadTask(appContext, instance, trip, accidentWallclockTimestamp,
            sqsUploader);
      }
      if (task != null) {
        scheduler.schedule(task);
      }

      SdkUtils.registerUploadCallback(appContext, scheduler);
    }
  }

  public synchronized void processGps(GPS newLocation) {
    // The max-time check runs first and may end the drive, in which case activeTrip is null and
    // this sample is not added to the finished trip.
    checkMaxTripTime();

    if (activeTrip != null) {
      activeTrip.onLocationUpdate(newLocation);

      GallevoImpl gallevo = GallevoImpl.sInstance;
      if (gallevo != null && gallevo.getDriveInfoHolder() != null) {
        // Live drive info is refreshed only when a holder exists, and TripUpdateTask installs one
        // when the drive starts.
        gallevo.getDriveInfoHolder().driveInfo = activeTrip.buildActiveDriveInfo();
      }
    }

    // tripProcessor is null after stop or teardown, and the processor gets samples only while its
    // trip is active.
    if (tripProcessor != null && tripProcessor.tripActive) {
      tripProcessor.processGps(newLocation);
    }

    if (driveDetector != null) {
      driveDetector.processGps(newLocation);
    }
  }

  public synchronized void notifyDriveResumed(DriveState state, String trackingId,
      ActivityChange activityChange) {

    // Decides how a found partial trip is handled. With none, the detector enters the requested
    // state. A known start gap of five minutes or more ends it. Otherwise it is resumed as an
    // automatic or manual drive.
    PartialTrip partialTrip = PartialTripFixer.findLastValidPartialTrip(dataStore, startTimestamp);
    if (partialTrip == null) {
      // No valid partial trip, enter the requested state.
      driveDetector.enterState(state, trackingId, activityChange);
      return;
    }

    Long startGap = partialTripFixer.computeTripStartGap(partialTrip);

    // A partial trip with a known gap of five minutes or more is ended instead of resumed.
    final long FIVE_MINUTES_MILLIS = 5 * 60 * 1000;
    boolean isStaleTrip = false;
    // A gap of -1 means unknown and never counts as stale. For example, 300,000 ms ends the trip,
    // while 299,999 ms resumes it.
    if (startGap != -1 && startGap >= FIVE_MINUTES_MILLIS) {
      isStaleTrip = true;
    }

    if (isStaleTrip) {
      driveDetector.enterState(
          DriveState.PARTIAL_TRIP, null, new ActivityChange(partialTrip.tripStartReason));
      driveDetector.setDriveState(DriveState.END);
      return;
    }

    String resumeSource = TripDetectionSource.Auto.name();

    // With no known start gap, the trailing gap is used instead. It is used only as the duration
    // in the broadcast below.
    if (startGap == -1) {
      startGap = partialTripFixer.computeTrailingGap(partialTrip);
    }

    if (partialTrip.isAutoStart()) {
      driveDetector.enterState(DriveState.PARTIAL_TRIP, null,
          new ActivityChange(partialTrip.tripStartReason));

      GallevoImpl zenInstance = GallevoImpl.getInstance(appContext);
      // An automatic partial trip continues in IN_DRIVE only when tracking is enabled, and
      // otherwise goes straight to END.
      if (zenInstance != null && zenInstance.getSettingsMonitor().isTrackingEnabled(appContext)) {
        driveDetector.setDriveState(DriveState.IN_DRIVE);
      } else {
        driveDetector.setDriveState(DriveState.END);
      }
    } else {
      driveDetector.enterState(DriveState.PARTIAL_TRIP, null,
          new ActivityChange(partialTrip.tripStartReason));
      resumeSource = TripDetectionSource.Manual.name();

      // A manual partial trip restarts as a manual drive with its original tracking id.
      driveDetector.startManualDrive(partialTrip.trackingId);
    }

    // Broadcast the drive resumed event.
    DurationRecord durationRecord = new DurationRecord(resumeSource, startGap);
    Intent intent = new Intent();
    intent.setAction("drive_resumes_event");
    // The broadcast carries the resume source name and the gap chosen above.
    intent.putExtra("drive_resumes_event", durationRecord);
    SdkLocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
  }

  public synchronized void processRecognizedActivity(RecognizedActivity event) {
    if (isStopped) {
      ErrorLogger.reportError(new IllegalStateException("TripManager is stopped."));
      return;
    }

    // Activities older than the last accepted one are dropped, while one with an equal timestamp
    // is accepted.
    if (lastActivityTimestamp > event.generatedAtTimestamp) {
      SdkLogger.logDebug(TAG, "processRecognizedActivity", "Ignoring out of order activity points");
      return;
    }

    // An activity with tilting confidence of exactly 100 is dropped without updating
    // lastActivityTimestamp.
    if (event.getTiltingConfidence() == 100) {
      return;
    }

    driveDetector.processRecognizedActivity(event);
    lastActivityTimestamp = event.generatedAtTimestamp;
  }

  public final synchronized void finishEventManager(final long timestamp) {

    if (eventManager != null) {
      // Detectors are stopped at the given time and the manager is dropped, so the next drive
      // builds a new one.
      eventManager.stopAll(timestamp);
      eventManager = null;
    }
  }

  public synchronized void setDriveDetectionMode(GallevoDriveDetectionMode mode) {
    driveDetector.setDriveMode(mode);
  }

  public void endTripForMaybeInDriveState(long timestamp, String tripStopReason) {
    if (maybeInDriveState) {
      // Ends the trip on the drive detector's processor without a final GPS, and does nothing
      // beyond logging unless maybeInDriveState is set.
      driveDetector.tripProcessor.endTrip(timestamp, null,
          TripUtil.parseStopReason(tripStopReason));
      stopPhoneTapDetection();
      maybeInDriveState = false;
      SdkLogger.logDebug(TAG, "endTripProcessorForMaybeInDriveState",
          "Stopping trip for Maybe in drive state");
    } else {
      SdkLogger.logDebug(TAG, "endTripProcessorForMaybeInDriveState",
          "Called stop trip for Maybe in drive state without start");
    }
  }

  public synchronized void startNewActiveDrive(String trackingId,
      Long start, TripDetectionSource source
  ) {
    // Must run on the handler thread. While a drive is active the call only logs and returns.
    SdkUtils.checkHandlerThread();
    if (activeTrip != null) {
      SdkLogger.logDebug(TAG, "startNewActiveDrive",
          TripManager.class.getName()
              + ":Tried to start a new active drive without stopping the last one");
      return;
    }

    GallevoImpl zenInstance = GallevoImpl.getInstance(appContext);
    if (zenInstance != null) {
      zenInstance.startTripServiceAndWait(appContext, 1);
    }

    if (shouldAcquireWakeLock()) {
      SdkLogger.logDebug(TAG, "startNewActiveDrive", "Acquiring wakelock");
      if (wakeLock == null) {
        wakeLock = new DriveWakeLock();
        wakeLock.acquire();
      }
    } else {
      SdkLogger.logDebug(TAG, "startNewActiveDrive", "NOT Acquiring wakelock");
      if (wakeLock != null) {
        wakeLock.release();
        wakeLock = null;
      }
    }

    this.stopLocationUpdates();
    this.stopSensorProvider();
    this.stopPhoneTapDetection();

    // A null start means the drive starts now. A given start earlier than now leaves stored
    // samples to replay.
    long startTimestamp = start != null ? start : TimeProvider.getTimestamp();

    // Event detection is built before replay and the tap check, which both read eventManager.
    this.startEventDetection(startTimestamp);

    String sessionId = SharedPreferenceStore.getInstance(appContext).getSessionId();
    SamplingPeriod insurancePeriod =
        SharedPreferenceStore.getInstance(appContext).getInsurancePeriod();
    activeTrip = new TripRecorder(startTimestamp, trackingId, sessionId, insurancePeriod, source,
        appContext);

    tripProcessor.startTrip(startTimestamp, source,
        TripUtil.getAutoStartPreference(activeTrip.trip, appContext),
        activeTrip.trip.isAutoStart(),
        true, TripUtil.isFeatureEnabled(appContext));

    CStringList detectorList = tripProcessor.getDetectorIds();
    // Each detector id reported by the processor is stored at the trip start with a true flag.
    for (int i = 0; i < detectorList.size(); i++) {
      tripProcessor.storeDetectorInfo(detectorList.get(i), startTimestamp, true);
    }

    SharedPreferenceStore configuration = zenInstance.getSharedPreferences();
    // The flag is set and a PartialTrip snapshot is saved with a forced flush before replay. This
    // lets findLastValidPartialTrip resume the drive later.
    configuration.setPartialTripExists(true);
    PartialTrip partialTrip = new PartialTrip(activeTrip.trip);
    dataStore.savePoint(partialTrip);
    dataStore.maybeFlush(true);

    // Only automatically started drives replay stored samples from their start up to now.
    if (activeTrip.trip.isAutoStart()) {
      SdkLogger.logDebug(TAG, "startNewActiveDrive", "Replaying data on trip start");
      List<TripDataHandler> tripSensorProcessors =
        Collections.unmodifiableList(eventManager.detectors);
      replayTripData(tripSensorProcessors, startTimestamp, TimeProvider.getTimestamp(), false);
    }

    this.startSensorProvider();
    this.startLocationUpdates(LocationRequest.PRIORITY_HIGH_ACCURACY);
    if (eventManager.hasPhoneTapDetector()) {
      this.startPhoneTapDetection();
    }

    periodicTask = new TripUpdateTask(startTimestamp);
    // The first drive-info update happens now and then repeats every UPDATE_INTERVAL_MILLIS.
    periodicTask.run();

    runLongPendingJobs();
    SdkLogger.logDebug(TAG, "startNewActiveDrive", "Started active drive.");
  }

  public synchronized void processMotion(@NonNull Motion data) {
    // Uses the same order as processGps: max-time check, then the processor while its trip is
    // active, then the drive detector.
    checkMaxTripTime();

    if (tripProcessor != null && tripProcessor.tripActive) {
      tripProcessor.processMotion(data);
    }

    if (driveDetector != null) {
      driveDetector.processMotion(data);
    }
  }

  /**
   * Each task is tied to one trip start time. When activeTrip is null or a different trip, it
   * neither updates drive info nor reposts. For example, a task left from an ended trip stops on
   * its next run.
   */
  private class TripUpdateTask implements Runnable {

    public final long tripTimestamp;

    public TripUpdateTask(long startTimestamp) {
      this.tripTimestamp = startTimestamp;
    }

    @Override
    public void run() {
      if (activeTrip != null && activeTrip.trip.timestamp == tripTimestamp) {
        DriveInfoHolder driveInfoHolder = new DriveInfoHolder();
        driveInfoHolder.driveInfo = activeTrip.buildActiveDriveInfo();

        GallevoImpl gallevo = GallevoImpl.sInstance;
        if (gallevo != null) {
          gallevo.setDriveInfoHolder(driveInfoHolder);
        }

        // Reposts itself, so exactly one chain per drive keeps the live drive info current.
        ZdHandlers.postDelayed(appContext, this, UPDATE_INTERVAL_MILLIS);
      }
    }
  }

  /**
   * Partial wake lock held during an active drive; its hold time is broadcast on release.
   */
  private class DriveWakeLock {
    /**
     * Set when acquire runs, and release subtracts it to get the hold time.
     */
    public long acquireTimestamp;
    public PowerManager.WakeLock wakeLock = null;

    @SuppressLint("WakelockTimeout")
    public void acquire() {
      PowerManager powerManager =
          (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
      // Without a PowerManager nothing is held, and a later release does nothing.
      if (powerManager == null) {
        return;
      }

      // A partial wake lock with no timeout. It stays held until release, which
      // stopAndSaveActiveDrive or a start with the lock disabled calls.
      wakeLock = powerManager.newWakeLock(
          PowerManager.PARTIAL_WAKE_LOCK,
          "com.gallevo.sdk:zd_wakelock");
      if (wakeLock != null) {
        wakeLock.acquire();
      }
      acquireTimestamp = TimeProvider.getTimestamp();
    }

    public void release() {
      // Only a held lock is released and broadcast. Nulling it makes a second call a no-op.
      if (wakeLock != null) {
        wakeLock.release();
        long currentTime = TimeProvider.getTimestamp();
        broadcastWakeLockEvent(currentTime - acquireTimestamp);
        wakeLock = null;
      }
    }
  }
}
