/*
 * Implements the SDK's operations on top of a per-driver data store, wiring together settings,
 * activity recognition, a no-power location detector, trip management and scheduled jobs. The
 * constructor must run on the SDK handler thread and builds the shared parts in dependency order,
 * while the detector, activity manager, scheduler and logger are rebuilt lazily by their getters
 * once teardown has nulled them. Drive starts go through startTripManager, which starts the trip
 * service and waits on stateLock before it creates or reuses the trip manager. Several start paths
 * block on the inherited locks instanceLock, sessionLock, setupLock and stateLock until they are
 * notified. teardownInstance stops every part, flushes and closes the store, clears the setup
 * flags and finally clears the static instance.
 */
package com.gallevo.sdk.internal;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationRequest;
import com.gallevo.sdk.ActiveDriveInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoDriverAttributes;
import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.InsurancePeriodEvent;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;
import com.gallevo.sdk.services.GallevoService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Production implementation of the SDK's operations, backed by the central data store.
 */
public class ProdGallevoImpl extends GallevoImpl {

  /**
   * Created in the constructor and never replaced; teardown unregisters it from the local
   * broadcast manager and marks it inactive.
   */
  public final MetricsReceiver metricsReceiver;

  public Context appContext;

  /**
   * Null until getDriveDetector builds it; teardown resets it to null.
   */
  public NoPowerLocationUpdateManager driveDetector;
  /**
   * Null until getUserActivityManager builds it; teardown resets it to null.
   */
  public UserActivityManager userActivity;
  public SettingsManager setupManager;
  /**
   * Non-null only while a drive session is managed: startTripManager creates it, and
   * releaseResources and teardown stop it and null it. stopManualDrive and startDriveMonitoring
   * branch on whether it is null.
   */
  public TripManager tripManager;
  /**
   * Set once in the constructor; teardown clears its contents but keeps the reference.
   */
  public SharedPreferenceStore preferences;
  /**
   * The same object as the static DataStore.instance after construction; teardown flushes and
   * closes it and nulls both.
   */
  public DataStore dataStore;
  public SettingsMonitor settingsMonitor;
  public TripInternalDataLogger internalDataLogger;
  /**
   * Null after teardown; getScheduler recreates it on the next call.
   */
  public CoroutineConfig scheduler;
  /**
   * Filled lazily by startServices.
   */
  public PreferentialJobScheduler workTasks;
  /**
   * Set through setDriveInfoHolder; getActiveDriveInfo and setAccidentConfidence read the active
   * drive from it and treat a null holder as no drive.
   */
  public DriveInfoHolder driveInfoHolder = null;

  /**
   * Must run on the SDK handler thread. The native library is loaded before any other setup.
   */
  public ProdGallevoImpl(final Context context) {
    SdkUtils.checkHandlerThread();
    // The native library gets the context as passed, while every later part receives the
    // application context.
    JniLoader.INSTANCE.initialize(context);
    appContext = context.getApplicationContext();
    // The preferences come first because the driver id they hold selects the data store.
    preferences = SharedPreferenceStore.getInstance(appContext);
    String driverId = preferences.getDriverId();

    // The shared data store is keyed by driver id. It is reused only when its id matches the
    // stored one; otherwise a new store replaces it for the current driver.
    if (DataStore.instance == null) {
      DataStore.instance = DataStore.openStore(appContext, driverId);
    } else {
      String message = "data store already created with different driver id. Old driverId: "
          + DataStore.instance.driverId + ", new driverId: " + driverId;
      // equals is called on the stored store's id, so that id must be non-null; a null driver id
      // from preferences simply mismatches and opens a new store.
      if (!DataStore.instance.driverId.equals(driverId)) {
        SdkLogger.logWarning("CentralDataStore", "createInstance", message);
        DataStore.instance = DataStore.openStore(appContext, driverId);
      }
    }
    // From here until teardown, the field and the static instance refer to the same store.
    dataStore = DataStore.instance;

    // Needs the store's diagnostics database, so it must come after dataStore is assigned.
    internalDataLogger =
        new TripInternalDataLogger(dataStore.debugDataTable, preferences);
    // Created here, and again by getScheduler whenever teardown has cleared it.
    scheduler = new CoroutineConfig();
    // Order matters: the settings manager needs the internal data logger and scheduler, and the
    // settings monitor needs the settings manager.
    setupManager = new SettingsManager(preferences, internalDataLogger, scheduler);
    settingsMonitor = new SettingsMonitor(context, preferences, setupManager);
    // Receives the application context and shares the same store as the other parts.
    metricsReceiver = new MetricsReceiver(appContext, dataStore);
  }

  @Nullable
  public synchronized static GallevoImpl createInstance(Context context) {
    return new ProdGallevoImpl(context);
  }

  @AnyThread
  @Nullable
  @Override
  public DataStore getDataStore() {
    // Returns null once teardown has closed the store.
    return dataStore;
  }

  @Override
  public TripInternalDataLogger getInternalDataLogger() {
    // Recreated on demand from the current store, which must be non-null here.
    if (internalDataLogger == null) {
      internalDataLogger = new TripInternalDataLogger(dataStore.debugDataTable, preferences);
    }
    return internalDataLogger;
  }

  @NonNull
  @Override
  public SettingsMonitor getSettingsMonitor() {
    return settingsMonitor;
  }

  @Override
  public GallevoOperationResult startManualDrive(Context context, String trackingId) {
    String error;
    GallevoErrorCode errorCode;
    SdkUtils.checkHandlerThread();
    // The checks run in this order: setup, then a null or empty id, then disallowed characters;
    // the first failure sets the error that is returned.
    if (!isSetUp(context)) {
      error = "Cannot call startDrive before setup.";
      errorCode = GallevoErrorCode.SDK_NOT_SETUP;
    } else if (trackingId == null || "".equals(trackingId)) {
      error = "Tracking id of a drive cannot be null or empty.";
      errorCode = GallevoErrorCode.INVALID_TRACKING_ID;
    } else if (!SdkUtils.isValidInputParameter(trackingId)) {
      error =
          "Not a valid tracking id. Please look at Gallevo.isValidInputParameter(String) for list "
              + "of disallowed characters in tracking id.";
      errorCode = GallevoErrorCode.INVALID_TRACKING_ID;
    } else {
      // Ids over 64 characters keep only their first 64; e.g. a 70-character id keeps characters 0
      // to 63. The comparison below uses this shortened id.
      trackingId = trackingId.substring(0, Math.min(trackingId.length(), 64));
      String currentTrackingId = preferences.getTrackingId();
      // A different active tracking id ends the current manual drive first. The same id continues
      // the drive without stopping it.
      if (currentTrackingId != null && !currentTrackingId.equals(trackingId)) {
        stopManualDrive(context);
      }

      if (tripManager == null) {
        // With no trip manager yet, startTripManager starts the trip service with argument 2 and
        // waits, then builds a manager that resumes in MANUAL_DRIVE with this id.
        startTripManager(
            2,
            DriveState.MANUAL_DRIVE,
            trackingId,
            new ActivityChange(TripDetectionSource.Manual));
      } else {
        // An existing trip manager switches to a manual drive with this id instead of being
        // recreated.
        tripManager.startManualDrive(trackingId);
      }
      // Saved only after the drive starts; stopManualDrive reads this value to decide whether a
      // manual drive is active.
      preferences.setTrackingId(trackingId);

      SdkLogger.logDebug(
          "ProdGallevoImpl", "startDrive", "Starting drive with tracking id : " + trackingId);
      // Success returns here without logging for the user; only errors reach logResultForUser
      // below.
      return GallevoOperationResult.createSuccess();
    }
    // Every branch that reaches this line has set both errorCode and error.
    GallevoOperationResult result = GallevoOperationResult.createError(errorCode, error);
    SdkUtils.logResultForUser(result);
    return result;
  }

  @Override
  public GallevoOperationResult setDriveMode(Context context, GallevoDriveDetectionMode mode) {
    // Reads the stored configuration, changes only the mode and writes it back through
    // GallevoImpl.getPreferences(context) rather than through the preferences field. mode must be
    // non-null, because its name is logged before anything is stored.
    GallevoConfiguration config = preferences.getConfiguration();
    SdkLogger.logDebug(
        "ProdGallevoImpl", "setGallevoDriveDetectionMode", "Setting driveDetectionMode to %s", mode.name());
    config.setDriveDetectionMode(mode);
    GallevoImpl.getPreferences(context).setConfiguration(config);

    // Notify listeners of the new mode
    Intent intent = new Intent();
    intent.setAction("com.gallevo.sdk.DriveDetectionMode");
    // The enum goes in as a Serializable extra, so receivers read it back with
    // getSerializableExtra.
    intent.putExtra("DRIVE_DETECTION_MODE_EXTRA_KEY", mode);
    // Local broadcast, so only receivers in this process see the new mode.
    SdkLocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    // Only AUTO_ON re-runs detection setup.
    if (mode == GallevoDriveDetectionMode.AUTO_ON) {
      applyDriveDetectionMode();
    } else {
      // Any other mode stops activity updates and the no power location tracker
      getUserActivityManager().toggleActivityUpdates();
      getDriveDetector().stop();
    }
    // Always succeeds, because no setup check is made.
    return GallevoOperationResult.createSuccess();
  }

  @VisibleForTesting
  @Override
  public void setDriverAttributes(GallevoDriverAttributes driverAttributes) {

    // driverAttributes must be non-null, because its upload JSON is logged first.
    GallevoConfiguration config = preferences.getConfiguration();
    SdkLogger.logDebug("ProdGallevoImpl", "setDriveAttributes",
        "Setting the driver attributes to " + driverAttributes.getJsonForUpload());
    config.setDriverAttributes(driverAttributes);
    preferences.setConfiguration(config);
    // onSetup runs again through the static instance, which must be set. When the new attributes
    // change the computed driver key, onSetup saves and flushes a new driver record; otherwise it
    // writes nothing.
    SdkKey key = SdkUtils.parse(preferences.getSdkConfig().sdkKey);
    GallevoImpl.sInstance.onSetup(key.applicationId, config, SdkUtils.getAndroidId(appContext),
        SensorAvailability.create(appContext));
  }

  @NonNull
  @Override
  public NoPowerLocationUpdateManager getDriveDetector() {
    // Created on demand; teardown sets it to null so the next call builds a fresh one.
    if (driveDetector == null) {
      // The detector comes from the static SensorProvider.provider, which must be set before the
      // first call.
      driveDetector = SensorProvider.provider.createNoPowerLocationUpdateManager(appContext);
    }
    return driveDetector;
  }

  @Override
  public GallevoOperationResult teardownInstance(Context context) {
    // Returns success with no other effect when setup never ran or an earlier teardown finished;
    // the preference clearing and instance reset at the end are skipped too.
    if (!SharedPreferenceStore.getInstance(context).isSdkSetupInternally()) {
      SdkLogger.logDebug("ProdGallevoImpl", "teardown",
          "Calling teardown: SDK not setup or already torn down.");
      return GallevoOperationResult.createSuccess();
    }
    SdkLogger.logInfo("ProdGallevoImpl", "teardown", "SDK teardown");
    SdkLogger
        .logDebug("ProdGallevoImpl", "teardownInternal", "Calling teardownInternal");

    if (!SharedPreferenceStore.getInstance(context).isSdkSetupInternally()) {
      SdkLogger.logDebug("ProdGallevoImpl", "teardownInternal",
          "Calling teardownInternal: SDK not setup or already torn down.");
    } else {
      UserActivityManager activityManager = getUserActivityManager();
      // Activity updates are removed through a connected client. A missing or disconnected client
      // is therefore built and connected synchronously, which blocks this thread.
      if (activityManager.apiClient == null || !activityManager.apiClient.isConnected()) {
        // Connect the client so that the activity updates can be removed.
        if (activityManager.apiClient == null) {
          activityManager.apiClient = new GoogleApiClient.Builder(activityManager.context)
              .addApi(ActivityRecognition.API)
              .build();
        }
        SdkLogger.logDebug("UserActivityManager", "teardownActivityUpdates",
            "Blocking connect for Activity Updates");
        activityManager.apiClient.blockingConnect();
      }

      // Stop the activity listener
      activityManager.stopActivityUpdates();
      // Clearing the field makes the next getUserActivityManager call build a new manager.
      userActivity = null;

      // May create a detector only to tear it down.
      getDriveDetector().teardownBlocking();
      driveDetector = null;

      // A trip manager exists only while a drive session is managed, so it may be absent here.
      if (tripManager != null) {
        tripManager.teardown();
        tripManager = null;
      }

      // The trip service is stopped whether or not a trip manager existed.
      SdkUtils.stopTripService(appContext);

      // An open insurance period gets an End event and is flushed before the store is closed
      // below.
      SamplingPeriod samplingPeriod = preferences.getInsurancePeriod();
      if (samplingPeriod != null) {
        SdkLogger.logDebug(
            "ProdGallevoImpl",
            "stopAndSaveInsurancePeriod",
            "Stopping insurance period with id : " + samplingPeriod.name());
        dataStore.savePoint(
            new InsurancePeriodEvent(
                samplingPeriod, TimeProvider.getTimestamp(), StartEndPhase.End));
        dataStore.maybeFlush(true);
      }
      // The period is cleared even when none was open.
      preferences.setInsurancePeriod(null);
      SdkLogger.logDebug("ProdGallevoImpl", "stopAndSaveInsurancePeriod", "Stopped insurance period");

      GallevoOperationResult.createSuccess();

      // Unregisters through the broadcast manager for the receiver's own context.
      metricsReceiver.unregister(SdkLocalBroadcastManager.getInstance(metricsReceiver.context));
      metricsReceiver.isActive = false;
      // Cancels scheduled jobs, including work tagged for other drivers' data cleanup.
      PreferentialJobScheduler jobScheduler = PreferentialJobScheduler.getInstance(context);
      jobScheduler.cancelAll();
      // The tag cancel is guarded because getWorkManager can return null.
      if (jobScheduler.getWorkManager() != null) {
        jobScheduler.getWorkManager().cancelAllWorkByTag("gallevo_lame_duck");
      }

      settingsMonitor = null;
      // A pending settings check job is cancelled so it cannot run after teardown.
      SettingsManager.CompleteSettingsCheckTask settingsCheck = setupManager.pendingCheck;
      if (settingsCheck != null) {
        Job job = settingsCheck.job;
        if (job != null) {
          job.cancel(null);
        }
        // Clearing the reference means that later code cannot see the cancelled task.
        setupManager.pendingCheck = null;
      }

      if (scheduler != null) {
        // Gives running work up to 5 seconds (5000 ms) to finish.
        scheduler.shutdown(TimeUnit.SECONDS.toMillis(5));
        scheduler = null;

      }
      setupManager = null;
      // Flush before close. Clearing the static instance makes the next constructor open a new
      // store.
      if (dataStore != null) {
        dataStore.maybeFlush(true);
        dataStore.close();
        DataStore.instance = null;
        dataStore = null;
      }

      // The setup alarm is cancelled with a freshly built setup intent, because AlarmManager
      // matches the alarm to cancel by intent equality.
      AlarmManager alarmManager = SdkUtils.getAlarmManager(appContext);
      SdkLogger.logDebug("SetupAlarmManager", "unsetAlarm", "Stopping setupAlarm");
      alarmManager.cancel(SdkUtils.createSetupIntent(appContext));
      // Both setup flags are cleared, so a later teardown takes the early return.
      SharedPreferenceStore.getInstance(context).setSdkSetupExternally(false);
      SharedPreferenceStore.getInstance(context).setSdkSetupInternally(false);
      SharedPreferenceStore.reset();
    }

    // Runs for every teardown that passed the first check.
    WakeupAlarmManager.getInstance().cancelAlarm(context);
    context.stopService(new Intent(context, GallevoService.class));
    // Clears through the field, which is the object captured at construction.
    preferences.clear();
    SdkUtils.resetBuffers();
    SdkLogger.logInfo("ProdGallevoImpl", "teardown", "Gallevo is torn down.");

    // Cleared last, after every stop step has run.
    GallevoImpl.sInstance = null;
    return GallevoOperationResult.createSuccess();
  }

  public final void applyDriveDetectionMode() {
    // Acts only when the effective mode is AUTO_ON. Ordinal 0 restarts activity updates. Ordinal 1
    // starts a high-power ready-for-drive session. Ordinal 2 restarts activity updates and then
    // startNoPowerLocationDetection. Reordering the enum changes this mapping.
    if (preferences.getEffectiveDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON) {
      // Dispatches on the position of the trip start mode within its enum.
      int ordinal = SdkUtils.getMode(preferences.getSdkConfig().tripDetection).ordinal();
      if (ordinal != 0) {
        if (ordinal != 1) {
          if (ordinal == 2) {
            restartActivityUpdates();
            startNoPowerLocationDetection();
          }
        } else {
          // Enters the high-power ready state through startTripManager, with service argument 4
          // and no tracking id.
          startTripManager(
              4,
              DriveState.HIGH_POWER_READY_FOR_DRIVE,
              null,
              new ActivityChange(TripDetectionSource.NoActivityDisplacement));
        }
      } else {
        restartActivityUpdates();
      }
    }
  }

  @Override
  public void startNoPowerLocationDetection() {
    // Starts the no-power location detector only in AUTO_ON with the fallback start mode. When
    // start reports true, it blocks on instanceLock until notified; an interrupt just ends the
    // wait.
    if (preferences.getEffectiveDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON
        && SdkUtils.getMode(preferences.getSdkConfig().tripDetection)
        == TripStartDetectionModeAndroid.FallbackNoPowerLocation) {
      synchronized (GallevoImpl.instanceLock) {
        // start runs while instanceLock is held, and wait releases the lock so the notifying
        // thread can acquire it.
        boolean success = getDriveDetector().start();
        if (success) {
          try {
            GallevoImpl.instanceLock.wait();
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }

  @Nullable
  @Override
  public TripManager getTripManager() {
    return tripManager;
  }

  @NonNull
  @Override
  public UserActivityManager getUserActivityManager() {
    if (userActivity == null) {
      // Built lazily, as in getDriveDetector, from SensorProvider.provider with the application
      // context.
      userActivity = SensorProvider.provider.createUserActivityManager(appContext);
    }
    return userActivity;
  }

  @NonNull
  @Override
  public SettingsManager getSettingsManager() {
    // Returns null once teardown has run.
    return setupManager;
  }

  public final void restartActivityUpdates() {
    // startRequested is set and restartPending cleared before starting. If start returns true,
    // this blocks on sessionLock until notified.
    synchronized (sessionLock) {
      UserActivityManager manager = getUserActivityManager();
      manager.startRequested = true;
      manager.restartPending = false;
      // startActivityUpdates runs under sessionLock, and wait releases that lock until another
      // thread notifies on it.
      boolean started = manager.startActivityUpdates();
      if (started) {
        try {
          sessionLock.wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }

  @Override
  public void startServices() {
    if (workTasks == null) {
      workTasks = PreferentialJobScheduler.getInstance(appContext);
    }
    // Queues the upload, cleanup, kill-switch polling and connection reset jobs before anything
    // else, each with null and false as its other arguments.
    workTasks.scheduleJob(PreferentialJobScheduler.JobType.UPLOAD, null, false);
    workTasks.scheduleJob(PreferentialJobScheduler.JobType.CLEANUP, null, false);
    workTasks.scheduleJob(PreferentialJobScheduler.JobType.KILL_SWITCH_POLLER, null, false);
    workTasks.scheduleJob(PreferentialJobScheduler.JobType.RESET_CONNECTIONS, null, false);

    // The driver id must be non-null, because equals is called on it below.
    String driverId = preferences.getDriverId();
    List<String> instanceIds;
    Context context = appContext;
    String[] allDbFiles = context.databaseList();
    if (allDbFiles.length > 0) {
      // Uses the same filtering as getOtherDriverIds. The capacity is one less than the file
      // count; with 3 database files the list starts with room for 2, and it grows if more ids
      // match.
      instanceIds = new ArrayList<>(allDbFiles.length - 1);
      for (String dbFile : allDbFiles) {
        String otherDriverId = DataStore.getDriverIdFromDatabaseName(dbFile);
        // Skip the default case. Also skip the current driver.
        if (!"".equals(otherDriverId) && !driverId.equals(otherDriverId)) {
          instanceIds.add(otherDriverId);
        }
      }
    } else {
      instanceIds = Collections.emptyList();
    }
    // The cleanup is scheduled even when the list is empty.
    LameDuckCleanUpTask.scheduleCleanUp(workTasks, instanceIds);

    // Applies the detection mode and, before Oreo, starts the service.
    startGallevoService();
  }

  @Override
  public void startGallevoService() {
    // The detection mode is applied first and may block on instanceLock or sessionLock before the
    // service starts.
    applyDriveDetectionMode();
    if (!AndroidCompat.isAtLeastOreo()) {
      // Below Oreo, the background service is started directly and this thread waits on setupLock
      // until notified; from Oreo on, the whole block is skipped.
      synchronized (setupLock) {
        Context context = appContext;
        if (!AndroidCompat.isAtLeastOreo()) {
          SdkLogger.logDebug("GallevoServiceManager", "startGallevoService",
              "Starting gallevo service with command %d", 1);
          context.startService(
              new Intent(context, GallevoService.class).putExtra("calledFrom", 1));
        }
        try {
          setupLock.wait();
        } catch (InterruptedException e) {
        }
      }
      // The wakeup alarm is set only on the pre-Oreo path.
      WakeupAlarmManager
          .getInstance()
          .setAlarm(appContext);
    }
    // The settings check and the SDK alarm run on every Android version.
    setupManager.maybeExecuteCompleteSettingsCheck(appContext, null);
    SdkUtils.setAlarm(appContext);
  }

  @Override
  public GallevoOperationResult stopAndSaveInsurancePeriod() {
    // Writes an End event for the open period, timestamped now, and flushes at once so the event
    // is stored before the period is cleared.
    SamplingPeriod samplingPeriod = preferences.getInsurancePeriod();
    if (samplingPeriod != null) {
      SdkLogger.logDebug(
          "ProdGallevoImpl",
          "stopAndSaveInsurancePeriod",
          "Stopping insurance period with id : " + samplingPeriod.name());
      dataStore.savePoint(
          new InsurancePeriodEvent(
              samplingPeriod, TimeProvider.getTimestamp(), StartEndPhase.End));
      dataStore.maybeFlush(true);
    }
    // Cleared even when no period was open, so a second call writes nothing and still succeeds.
    preferences.setInsurancePeriod(null);
    SdkLogger.logDebug("ProdGallevoImpl", "stopAndSaveInsurancePeriod", "Stopped insurance period");
    return GallevoOperationResult.createSuccess();
  }

  @Override
  public void releaseResources() {
    // Stops and drops the trip manager, sets the wakeup alarm, stops the trip service, then
    // re-enters the high-power ready state, which acts only in the no-activity-recognition mode
    // under AUTO_ON.
    if (tripManager != null) {
      tripManager.stop();
      tripManager = null;
    }
    WakeupAlarmManager
        .getInstance()
        .setAlarm(appContext);
    SdkUtils.stopTripService(appContext);
    startHighPowerReadyForDrive();
  }

  @Override
  public void onSetup(
      String applicationId,
      GallevoConfiguration config,
      String androidId,
      SensorAvailability sensorAvailability) {

    // A driver record is written only when the XOR of these five hashes differs from the last
    // saved key. Repeated calls with the same inputs write once. applicationId, androidId and the
    // driver id must be non-null.
    String savedKey = preferences.getLastSavedDriverKey();
    // Worked example: hashes 5, 3, 6, 0 and 1 give 5^3=6, 6^6=0, 0^0=0 and 0^1=1, so the key is
    // "1". Null attributes contribute 0 to the XOR.
    String computedKey =
        String.valueOf(
            applicationId.hashCode()
                ^ androidId.hashCode()
                ^ config.getDriverId().hashCode()
                ^ (config.getDriverAttributes() == null ? 0 : config.getDriverAttributes().hashCode())
                ^ sensorAvailability.sensorAvailability.hashCode());
    if (!computedKey.equals(savedKey)) {
      Driver driver = new Driver();
      driver.applicationId = applicationId;
      driver.installationId = androidId;
      driver.timestamp = TimeProvider.getTimestamp();
      driver.userId = config.getDriverId();

      // The group and attribute JSON stay unset when no attributes are configured.
      GallevoDriverAttributes attributes = config.getDriverAttributes();
      if (attributes != null) {
        driver.groupId = attributes.getGroup();
        driver.attributes = attributes.getJsonForUpload();
      }

      // Maps category to permission to status. On a JSON error the driver is still saved, with an
      // empty object.
      JSONObject deviceInfo = new JSONObject();
      try {
        JSONObject sensorPermissions = new JSONObject();
        for (String permissionCategory : sensorAvailability.sensorAvailability.keySet()) {
          JSONObject permissionStatus = new JSONObject();
          for (String permission : sensorAvailability.sensorAvailability.get(permissionCategory).keySet()) {
            permissionStatus.put(permission, sensorAvailability.sensorAvailability.get(permissionCategory).get(permission));
          }
          sensorPermissions.put(permissionCategory, permissionStatus);
        }
        deviceInfo.put("sensors", sensorPermissions);
      } catch (JSONException jsonException) {
        SdkLogger.logDebug(
            "DeviceInfo",
            "toJson",
            MessageUtils.appendExceptionMessage(
                jsonException, MessageUtils.newStringBuilder("Building device info failed with exception: ")));
        deviceInfo = new JSONObject();
      }
      driver.deviceInfo = deviceInfo.toString();
      SdkLogger.logDebug("ProdGallevoImpl", "saveDriverToDatastore", "Saving driver point");
      dataStore.savePoint(driver);
      dataStore.maybeFlush(true);
      // Saved only after the flush returns. If save or flush throws, the old key stays and the
      // next call tries again.
      preferences.setLastSavedDriverKey(computedKey);
    }
  }

  @Override
  public GallevoOperationResult stopManualDrive(Context context) {
    String error = null;
    GallevoErrorCode errorCode = null;
    SdkUtils.checkHandlerThread();
    if (!isSetUp(context)) {
      error = "Cannot call stopManualDrive before setup.";
      errorCode = GallevoErrorCode.SDK_NOT_SETUP;
    } else {
      String currentTrackingId = preferences.getTrackingId();
      // Needs a non-empty tracking id and a live trip manager; otherwise NO_MANUAL_DRIVE is
      // returned. The id is cleared only on success.
      if (currentTrackingId != null && !"".equals(currentTrackingId) && tripManager != null) {
        // The manager stops the drive before the stored id is cleared, so an exception here leaves
        // the id in place.
        tripManager.stopManualDrive();
        SdkLogger.logDebug("ProdGallevoImpl", "stopManualDrive", "Stopped manual drive");
        preferences.setTrackingId(null);
        return GallevoOperationResult.createSuccess();
      }
      error = "No active drive present. stopManualDrive() ignored.";
      errorCode = GallevoErrorCode.NO_MANUAL_DRIVE;
    }
    // Reached only on failure, with both the error and the error code set.
    GallevoOperationResult result = GallevoOperationResult.createError(errorCode, error);
    SdkUtils.logResultForUser(result);
    return result;
  }

  @Override
  public void startTripManager(
      int startServiceArgs,
      DriveState currentState,
      String trackingId,
      ActivityChange activityChange) {

    // The trip service is started first and may block. An existing trip manager is kept, and the
    // given state and tracking id are then unused.
    startTripServiceAndWait(appContext, startServiceArgs);
    if (null == tripManager) {
      GallevoDriveDetectionMode mode = preferences.getEffectiveDriveDetectionMode();
      // A new manager receives the current effective mode and the store, and getScheduler rebuilds
      // the scheduler if teardown cleared it.
      tripManager = new TripManager(appContext, mode, dataStore, settingsMonitor, getScheduler());
      tripManager.notifyDriveResumed(currentState, trackingId, activityChange);
    }
    // The wakeup alarm is set on every call, including when the manager already existed.
    WakeupAlarmManager.getInstance().setAlarm(appContext);
  }

  @Override
  public CoroutineConfig getScheduler() {
    // Recreated on demand because teardown sets it to null.
    if (scheduler == null) {
      scheduler = new CoroutineConfig();
    }
    return scheduler;
  }

  @NonNull
  @Override
  public SharedPreferenceStore getSharedPreferences() {
    return preferences;
  }

  @Override
  public void startTripServiceAndWait(Context context, int argId) {
    synchronized (stateLock) {
      // Blocks on stateLock until notified when the service start returns true; an interrupt just
      // ends the wait.
      boolean started = SdkUtils.startTripService(context, argId);
      if (started) {
        try {
          stateLock.wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }

  @Override
  public void setDriveInfoHolder(DriveInfoHolder driveInfoHolder) {
    this.driveInfoHolder = driveInfoHolder;
  }

  @Override
  public List<String> getOtherDriverIds(String driverId) {
    // Lists the files in the app's database directory and maps each file name to a driver id;
    // driverId must be non-null. For example, with databases for drivers a, b and the given c,
    // plus one file that maps to the empty id, the result is [a, b].
    String[] allDbFiles = appContext.databaseList();
    if (allDbFiles.length > 0) {
      List<String> instanceIds = new ArrayList<>(allDbFiles.length - 1);
      for (String dbFile : allDbFiles) {
        String otherDriverId = DataStore.getDriverIdFromDatabaseName(dbFile);
        // Skip the default case. Also skip the given driver.
        if (!"".equals(otherDriverId) && !driverId.equals(otherDriverId)) {
          instanceIds.add(otherDriverId);
        }
      }
      return instanceIds;
    }
    return Collections.emptyList();
  }

  @Override
  public void startDriveMonitoring() {
    // Only for the no-activity-recognition start mode in AUTO_ON. Without a trip manager, one is
    // created in the high-power ready state. Otherwise location updates are stopped and restarted
    // at high accuracy.
    if (isNoActivityRecognitionMode()) {
      if (tripManager == null) {
        startHighPowerReadyForDrive();
      } else {
        // Stopping before starting replaces the running location request with a high-accuracy one.
        tripManager.stopLocationUpdates();
        tripManager.startLocationUpdates(
            LocationRequest.PRIORITY_HIGH_ACCURACY);
      }
    }
  }

  public final boolean isNoActivityRecognitionMode() {
    // Both the configured start mode and the effective mode must match;
    // startHighPowerReadyForDrive and startDriveMonitoring are gated on this result.
    return SdkUtils.getMode(preferences.getSdkConfig().tripDetection)
        == TripStartDetectionModeAndroid.NoGoogleActivityRecognitionMode
        && preferences.getEffectiveDriveDetectionMode() == GallevoDriveDetectionMode.AUTO_ON;
  }

  @Override
  public void startHighPowerReadyForDrive() {
    if (isNoActivityRecognitionMode()) {
      // Uses the same arguments as the ordinal 1 branch of applyDriveDetectionMode, but is gated
      // on the no-activity-recognition mode instead.
      startTripManager(
          4,
          DriveState.HIGH_POWER_READY_FOR_DRIVE,
          null,
          new ActivityChange(TripDetectionSource.NoActivityDisplacement));
    }
  }

  @AnyThread
  @Override
  public ActiveDriveInfo getActiveDriveInfo() {
    // Returns null both when no holder is set and when the holder carries no drive.
    return driveInfoHolder == null ? null : driveInfoHolder.driveInfo;
  }

  @AnyThread
  @Override
  public DriveInfoHolder getDriveInfoHolder() {
    return driveInfoHolder;
  }

  @Override
  public void setSessionId(String sessionId) {
  }

  @Override
  public Context getContext() {
    return appContext;
  }

  @Override
  public GallevoOperationResult submitEventFeedback(EventFeedback feedback) {
    // The feedback timestamp is recorded before the save, and the store is flushed at once;
    // feedback must be non-null. submitTripFeedback follows the same steps.
    preferences.setFeedbackTimestamp(feedback.timestamp);
    dataStore.savePoint(feedback);
    dataStore.maybeFlush(true);
    return GallevoOperationResult.createSuccess();
  }

  @Override
  public GallevoOperationResult submitTripFeedback(TripFeedback feedback) {
    preferences.setFeedbackTimestamp(feedback.timestamp);
    dataStore.savePoint(feedback);
    dataStore.maybeFlush(true);
    return GallevoOperationResult.createSuccess();
  }

  @Override
  public GallevoOperationResult setAccidentConfidence(Context context, GallevoAccidentConfidence confidence) {
    String errorResult = null;
    GallevoErrorCode errorCode = null;
    // check if SDK is setup
    if (!isSetUp(context)) {
      errorResult = "Cannot trigger mock accident before setup.";
      errorCode = GallevoErrorCode.SDK_NOT_SETUP;
    }

    // The drive info is read once into a local, so the later checks and the event all use the same
    // snapshot even if the holder changes.
    ActiveDriveInfo activeDriveInfo = driveInfoHolder == null ? null : driveInfoHolder.driveInfo;
    // check if trip is active
    if (errorResult == null && activeDriveInfo == null) {
      errorResult = "No trip in progress.";
      errorCode = GallevoErrorCode.MOCK_ACCIDENT_ERROR;
    }
    // created error and log if present
    if (errorResult != null) {
      GallevoOperationResult mockAccidentResult =
          GallevoOperationResult.createError(errorCode, errorResult);
      SdkUtils.logResultForUser(mockAccidentResult);
      return mockAccidentResult;
    }

    // A drive without a current location is rejected before anything is saved.
    LocationPoint currentLocation = activeDriveInfo.currentLocation;
    if (null == currentLocation) {
      errorResult =
          "No GPS points found. Ensure that High accuracy mode is enabled in Location Settings on "
              + "this device.";
      errorCode = GallevoErrorCode.MOCK_ACCIDENT_ERROR;
      GallevoOperationResult mockAccidentResult =
          GallevoOperationResult.createError(errorCode, errorResult);
      SdkUtils.logResultForUser(mockAccidentResult);
      return mockAccidentResult;
    }

    // The mock event takes the current time, the given confidence and the drive's latest location,
    // and the drive's start time goes to saveDataOnAccident.
    CollisionEventHandler collisionEvent = new CollisionEventHandler(dataStore, appContext);
    collisionEvent
        .saveDataOnAccident(
            EventManagerUtil.createMockAccidentEvent(
                TimeProvider.getTimestamp(), confidence, currentLocation),
            activeDriveInfo.startTimeMillis);

    // returns SUCCESS as there is no possibility of error
    return GallevoOperationResult.createSuccess();
  }
}
