/*
 * Runs one trip at a time through the native trip processor it extends. startTrip turns on the
 * optional detectors and hands the start to the native side, processGps and processMotion pass
 * samples on only while a trip is active, and endTrip closes the native trip, works out the trip
 * type and turns the detectors back off. Flags such as tripActive, classifierStarted,
 * bicyclingEnabled, dvpEnabled, stopFlag and stopOnEndFlag carry state from start to end, so
 * endTrip disables what startTrip enabled. A SessionState exists only for background-mode trips
 * and tracks validity and trip end from GPS fixes, while a TripTracker exists only when transit
 * classification was requested.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallevo.sdk.cdetectorlib.CGps;
import com.gallevo.sdk.cdetectorlib.CLoggerConfig;
import com.gallevo.sdk.cdetectorlib.CTripProcessor;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.DetectorInfo;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.manager.JTripProcessorCallback;
import com.gallevo.sdk.utilities.JLoggerSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TripProcessor extends CTripProcessor {
  public JTripProcessorCallback callback;
  public Context                context;

  /**
   * Stores the enable flag given for each event detector id; a repeated id overwrites the earlier
   * value.
   */
  public HashMap<String, Boolean> eventEnabledMap   = new HashMap<String, Boolean>();

  public long     tripStartTime;
  public boolean  tripActive;
  /**
   * Set when startTrip enabled alarm detection, so endTrip disables it only in that case.
   */
  public boolean  stopFlag;
  /**
   * Set when startTrip enabled the real-time driver, so endTrip disables it only in that case.
   */
  public boolean  stopOnEndFlag;
  public boolean  classifierStarted;
  public boolean  bicyclingEnabled;
  public boolean  dvpEnabled;
  public boolean  tripClassified;

  public CollisionEventHandler sensorHub;
  public SensorBatcher         dataBuffer;
  /**
   * Null unless the current trip was started in background mode; startTrip resets it on every
   * start.
   */
  public SessionState          tripEndDetector;
  /**
   * Null unless transit classification was requested at start; endTrip clears it.
   */
  public TripTracker           tripTypeClassifier;

  public DataStore dataStore;
  public CoroutineConfig settings;

  public TripProcessor(JTripProcessorCallback callback, DataStore dataStore, CoroutineConfig settings,
                       Context context, Config config) {
    // Config and callback go to the native base class; the detectors are created per trip in
    // startTrip, not here.
    super(config, callback);
    this.callback = callback;
    this.sensorHub = new CollisionEventHandler(dataStore, context);
    this.dataBuffer = new SensorBatcher(this);
    this.dataStore = dataStore;
    this.settings = settings;
    this.context = context;
  }

  /**
   * Builds the native config from the network country, device type, default log level and
   * configured sensors. The callback and processor refer to each other, and only this method sets
   * up that link.
   */
  public static TripProcessor createTripProcessor(
      @NonNull DataStore dataStore,
      @NonNull CoroutineConfig settings,
      @NonNull Context context) {
    JTripProcessorCallback callback = new JTripProcessorCallback(dataStore);

    Config config = new Config();
    config.setCountryCode(TripUtil.getNetworkCountry(context));
    config.setDeviceType(TripRecorder.getDeviceType());
    config.setLoggerConfig(new CLoggerConfig(SdkLogger.getDefaultLogLevel(), JLoggerSink.instance));
    config.setConfiguredSensors(new ConfiguredSensors(context));

    TripProcessor tripProcessor = new TripProcessor(callback, dataStore, settings, context, config);
    callback.setTripProcessor(tripProcessor);
    return tripProcessor;
  }

  /**
   * Reports trip end from the detector's paused flag, which processGps updates from the tracker;
   * with no background-mode detector it logs and answers false.
   */
  public boolean isTripEndDetected() {
    if (tripEndDetector == null) {
      maybeLogError("Error, trip end detector was not started for this trip");
      return false;
    }

    return tripEndDetector.paused;
  }

  /**
   * Defaults to true when no detector exists, so trips started outside background mode count as
   * valid.
   */
  public boolean isTripValid() {
    if (tripEndDetector == null) {
      maybeLogError("Error, trip end detector was not started for this trip");
      return true;
    }

    return tripEndDetector.isValid;
  }

  public boolean isDriveActive() {
    if (!tripActive) {
      maybeLogError("Error, no active trip");
      return false;
    }

    return tripClassified;
  }

  public final void maybeLogError(String error) {
    SdkLogger.logDebug("TripProcessor", "maybeLogError", error);
  }

  public void startTrip(long startTime, @NonNull TripDetectionSource source,
                        @Nullable TripDetectionSdkConfig setting, boolean backgroundMode,
                        boolean startAlarms, boolean realTimeDriver) {

    // A second start while a trip runs is ignored, leaving the running trip's state untouched.
    if (tripActive) {
      maybeLogError("An active trip in progress");
      return;
    }

    // A null setting skips all classifiers, and each classifier is enabled only when its flag is
    // exactly Boolean.TRUE, so a null flag counts as off.
    if(setting != null){
      if (tripActive) {
        maybeLogError("Cannot enable trip classifier during active drive");
      } else if (classifierStarted) {
        maybeLogError("Cannot restart TripTypeClassifier on active instance");
      } else {

        if (Boolean.TRUE.equals(setting.cyclingClassifierEnabled)) {
          enableBicyclingDetector();
          bicyclingEnabled = true;
          SdkLogger.logDebug("TripProcessor", "startTripTypeClassifier", "Bicycling detector enabled");
        }
        if (Boolean.TRUE.equals(setting.transitClassifierEnabled)) {
          tripTypeClassifier =
              new TripTracker(dataStore, settings, startTime, context);
        }
        if (setting.dvpConfig != null && Boolean.TRUE.equals(setting.dvpConfig.enableFeatureGeneration)) {
          enableDvpDetector();
          dvpEnabled = true;
          SdkLogger.logDebug("TripProcessor", "startTripTypeClassifier", "Dvp Detector enabled");
        }
        // Set even when no classifier flag was true, so endTrip still takes its classifier branch
        // and returns Drive.
        classifierStarted = true;
      }
    }

    // Drops any detector left from the previous trip before deciding whether this trip gets a new
    // one.
    this.tripEndDetector = null;
    if(backgroundMode){
      enableTripEndDetector();
      this.tripEndDetector = new SessionState();
      this.tripEndDetector.start(startTime);
    }

    if (startAlarms) {
      enableAlarmDetection();
    }

    if (realTimeDriver) {
      enableRealTimeDriver();
    }

    callback.processTripStart(startTime);

    // Maps the detection source to the native start type.
    TripStartType tripStartType = null;
    // Ordinal 0 maps to MANUAL and ordinals 1 through 8 map to AUTO.
    switch (source.ordinal()) {
      case 0:
        tripStartType = TripStartType.MANUAL;
        break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        tripStartType = TripStartType.AUTO;
        break;
    }
    // Passes the start time and the start type's unique id to the native library through the JNI
    // binding; the trip is marked active only after this call.
    cdetectorlibJNI.s9cad45b_s2fc397f(swigCPtr, this, startTime, tripStartType.uniqueId);
    tripStartTime = startTime;
    tripActive = true;
    // Kept so that endTrip turns off alarms and the real-time driver only if this start turned
    // them on.
    this.stopFlag = startAlarms;
    this.stopOnEndFlag = realTimeDriver;
  }

  /**
   * Returns Drive when no trip is active, and otherwise returns Drive unless a classifier reported
   * a result.
   */
  public TripType endTrip(long endTime, GPS endLocation, @NonNull TripStopReason reason) {
    if (!tripActive) {
      maybeLogError("No active trip in progress");
      return TripType.Drive;
    }
    dataBuffer.flush();

    GpsBatch endGps = null;
    if (endLocation != null) {
      endGps = new GpsBatch(endLocation);
    }

    TripEndReason endReason;
    // A null reason maps to OTHER. Only ordinals 1, 5 and 6 get their own native reasons, and any
    // ordinal outside 0 to 11 is logged and also mapped to OTHER.
    if (reason == null) {
      endReason = TripEndReason.OTHER;
    } else switch (reason.ordinal()) {
      case 1:
        endReason = TripEndReason.MANUAL;
        break;
      case 5:
        endReason = TripEndReason.WALKING;
        break;
      case 6:
        endReason = TripEndReason.TIMEOUT;
        break;
      case 0:
      case 2:
      case 3:
      case 4:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
        endReason = TripEndReason.OTHER;
        break;
      default:
        SdkLogger.logDebug("CLibEnumUtil", "getCTripEndReason", "Incorrect trip end reason: " + reason);
        endReason = TripEndReason.OTHER;
        break;
    }

    // With no end location, a null batch is passed in place of a GPS batch.
    cdetectorlibJNI.s9cad45b_s3c421d5(swigCPtr, this, endTime, CGps.getCPtr(endGps), endGps, endReason.ordinalId);
    callback.processTripEnd();
    // Cleared before the classifier branch, whose active-trip guard needs it to be false.
    tripActive = false;
    TripType tripType = TripType.Drive;

    if (classifierStarted) {
      if (tripActive) {
        maybeLogError("Cannot processEnd trip classifier during active drive");
      } else if (!classifierStarted) {
        maybeLogError("Cannot stop TripTypeClassifier without start");
      } else {
        if (tripTypeClassifier != null) {
          tripTypeClassifier.endTrip(endLocation);
        }
        if (!classifierStarted) {
          maybeLogError("Trip Type classifier is not started");
        } else {
          // Collects positive detectors in order, bicycle before transit, and the first one wins:
          // both detected gives Bicycle, and neither gives Drive.
          List<TripType> result = new ArrayList<TripType>(4);
          boolean bicyclingDetected = false;
          boolean transitDetected = false;
          if (bicyclingEnabled) {
            bicyclingDetected = isBicyclingDetected();
            if (bicyclingDetected) {
              result.add(TripType.Bicycle);
            }
          }
          // Transit counts as detected when the tracker's tripEnded flag is set.
          transitDetected = tripTypeClassifier != null && tripTypeClassifier.tripEnded;
          if (transitDetected) {
            result.add(TripType.Transit);
          }

          SdkLogger.logDebug("TripProcessor", "getTripType", "Bicycling detector status: %s",
              bicyclingDetected);
          SdkLogger.logDebug("TripProcessor", "getTripType", "Transit detector status: %s",
              transitDetected);
          tripType = result.isEmpty() ? TripType.Drive : result.get(0);
        }

        // Turns off the detectors this trip enabled and resets every classifier flag so the next
        // startTrip can start them again.
        if (bicyclingEnabled) {
          disableBicyclingDetector();
        }
        if (dvpEnabled) {
          disableDvpDetector();
        }
        classifierStarted = false;
        bicyclingEnabled = false;
        tripTypeClassifier = null;
        dvpEnabled = false;
      }
    }

    // For background-mode trips, fixes the final validity, taking the already decided value if the
    // window passed and otherwise a fresh checkValid, then drops the per-trip state.
    if (this.tripEndDetector != null) {
      disableTripEndDetector();
      SessionState stateMgr = this.tripEndDetector;
      if (stateMgr.started) {
        TripValidDetector state = stateMgr.tripState;
        boolean isValid = state.isActive ? state.isValid.booleanValue() : state.checkValid();
        state.reset();
        stateMgr.isValid = isValid;
        stateMgr.tripState = null;
        stateMgr.tracker = null;
        stateMgr.started = false;
      }
    }

    if (this.stopFlag) {
      disableAlarmDetection();
    }

    if (this.stopOnEndFlag) {
      disableRealTimeDriver();
    }

    this.stopFlag = false;
    this.stopOnEndFlag = false;
    return tripType;
  }

  /**
   * Sends one fix to the native processor, then to the trip-end detector and the transit
   * classifier; with no active trip it only logs.
   */
  public void processGps(GPS input) {
    if (tripActive) {
      SensorBatcher buffer = this.dataBuffer;
      GpsBatch gps = input == null ? null : new GpsBatch(input);
      // The batcher is flushed before the fix is passed on, so buffered samples go ahead of it.
      buffer.flush();

      buffer.tripProcessor.processGpsBatch(gps);
      SessionState stateMgr = this.tripEndDetector;
      if (stateMgr != null) {
        if (!stateMgr.started) {
          SdkLogger.logDebug("TripEndDetector", "processGPS",
              "TripEndDetector.processGPS() called when not started");
        } else {
          TripValidDetector state = stateMgr.tripState;
          long startTimestamp = state.startTime;
          Boolean isValid;
          // A start time of -1 leaves the stored verdict as it is, and null fixes, fixes with
          // accuracy worse than 65 and fixes after the verdict is decided do not count toward
          // validity.
          if (startTimestamp == -1L) {
            isValid = state.isValid;
          } else if (input != null && !(input.horizontalAccuracy > 65.0) && !state.isActive) {
            state.elapsedTime = input.timestamp - startTimestamp;
            // Fixes with an estimated speed of 7.5 or more raise validGpsCount.
            if (input.estimatedSpeed >= 7.5) {
              state.validGpsCount++;
            }
            GPS firstLocation = state.startLocation;
            // The first accepted fix becomes the origin, and later fixes can only raise
            // maxDisplacement, the largest haversine distance from it.
            if (firstLocation == null) {
              state.startLocation = input;
              state.maxDisplacement = 0.0;
            } else {
              state.maxDisplacement = Math.max(state.maxDisplacement,
                  SdkUtils.haversineDistance(firstLocation.latitude, firstLocation.longitude, input.latitude,
                      input.longitude));
            }
            // Validity is decided once eight minutes of accurate fixes have passed.
            if (state.elapsedTime >= 480000L) {
              // For example, with a start at 0, a fix at 480000 decides validity and sets
              // isActive, after which later fixes skip this branch.
              state.isValid = state.checkValid();
              state.isActive = true;
            }
            isValid = state.isValid;
          } else {
            isValid = state.isValid;
          }
          // A null verdict, which means validity is not yet decided, keeps the manager's previous
          // isValid.
          if (isValid != null) {
            stateMgr.isValid = isValid;
          }
          // The tracker sees every fix, including inaccurate or null ones, and its detection
          // result becomes paused, which isTripEndDetected reports.
          stateMgr.tracker.update(input);
          stateMgr.paused = stateMgr.tracker.isDetected();
        }
      }

      TripTracker classifier = this.tripTypeClassifier;
      // A fix goes to the classifier's own processor when it has one, and otherwise into
      // gpsBuffer.
      if (classifier != null && classifier.active) {
        TripProcessor tripProcessor = classifier.tripProcessor;
        if (tripProcessor != null) {
          tripProcessor.processGps(input);
        } else {
          classifier.gpsBuffer.add(input);
        }
        GisGrid request = new GisGrid(input);
        // Deduplication relies on grid equality, so each grid cell is fetched at most once per
        // classifier.
        if (!classifier.pendingPoints.contains(request)) {
          classifier.pendingPoints.add(request);
          // The SDK key is read from shared preferences for each new cell, and the load callback
          // receives both the grid and the fix that triggered it.
          String sdkKey = SharedPreferenceStore.getInstance(classifier.context).getConfiguration().getSdkKey();
          request.loadOrFetch(classifier.context, classifier.dataStore.getTransitGridCache(classifier.dataStore.database), classifier.scheduler, sdkKey,
              new TransitGridLoadCallback(classifier, request, input));
        }
      }
    } else {
      maybeLogError("Cannot process gps, no active trip");
    }
  }

  public void processMotion(Motion input) {
    if (tripActive) {
      SensorBatcher buffer = dataBuffer;
      // Motion follows the same flush-then-process order as GPS, and a null input becomes a null
      // sample.
      MotionSample sample = input == null ? null : new MotionSample(input);
      buffer.flush();

      buffer.tripProcessor.processMotionSample(sample);
    } else {
      maybeLogError("Cannot process motion, no active trip");
    }
  }

  /**
   * Rejected during an active trip; otherwise the id is registered with the native side and its
   * flag recorded, replacing any earlier flag for the same id.
   */
  public void enableEventDetector(String id, boolean enable) {
    if (tripActive) {
      maybeLogError("Cannot enable event during active trip");
    } else {
      SdkLogger.logDebug("TripProcessor", "enableEventDetector", MessageUtils.concat("Enabling event detector with id: ", id));
      ComponentResultCode.fromValue(
          cdetectorlibJNI.s9cad45b_sd4a02a3__SWIG_0(swigCPtr, this, id));
      eventEnabledMap.put(id, enable);
    }
  }

  /**
   * Saves the detector info tagged with the client role to the data store, leaving the trip state
   * unchanged.
   */
  public void storeDetectorInfo(String detectorId, long timeout, boolean isRecurring) {
    DetectorInfo info = new DetectorInfo(detectorId, timeout, isRecurring);
    info.modelEnvironment = PeerRole.Client;
    dataStore.savePoint(info);
  }
}
