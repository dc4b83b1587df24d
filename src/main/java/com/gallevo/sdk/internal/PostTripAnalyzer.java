/*
 * Runs the post-trip analysis of a stored trip on a worker thread and hands the follow-up work to
 * tasks posted through ZdHandlers. analyzeTrip filters out invalid trips and trips that started a
 * day or more ago, and applies a DVP prediction when configured. It then chooses speeding
 * detection with or without fetched speed limits, and posts FinishTripTask only when analysis
 * counts as done. replayData feeds stored GPS and motion data into a new TripProcessor, optionally
 * with speeding detectors, and sets the trip's pgrDistance. finishAnalysis marks the trip
 * analyzed, scores it and notifies listeners. appContext and storage are set by analyzeTrip, so
 * the other methods assume it has run first.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.DetectorInfo;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.SpeedLimitDataPoint;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripAdditionalInfo;
import com.gallevo.sdk.data.TripTrail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.Job;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs post trip analysis of a trip: DVP prediction, speeding detection and replay of
 * the recorded data.
 */
public class PostTripAnalyzer {

    private static final String TAG = "PostTripAnalyzer";
    /**
     * AnalysisCompletionCallback.execute calls notifyAll on this monitor, waking every thread that
     * waits on it.
     */
    public static final Object LOCK = new Object();

    /**
     * Assigned by replayData and handed to SensorDataProcessor; a stream that is not built for the
     * current replay stays as it was.
     */
    public GpsFilterIterator<GPS> gpsStream = null;
    public DataStoreIterator<Motion> motionStream = null;
    public GpsFilterIterator<HighFreqGps> highFreqGpsStream = null;
    public TripProcessor tripProcessor;
    public EventDetectorManager speedingDetector;

    public Job analysisJob;

    public Context appContext;


    public SharedPreferenceStore storage;

    /**
     * True only when dvpConfig exists, the trip is a Drive, enableFeatureGeneration and isProd are
     * both TRUE (null counts as false), and the first TripAdditionalInfo found in the trip window
     * carries DVP features.
     */
    private boolean shouldPerformDvpPrediction(DataStore dataStore, Trip trip) {
        TripDetectionSdkConfig tripDetectionConfig = storage.getSdkConfig().tripDetection;
        if (tripDetectionConfig == null || tripDetectionConfig.dvpConfig == null) {
            return false;
        }

        ArrayList<TripAdditionalInfo> tripAdditionalInfoArrayList =
                dataStore.getDataPoints(TripAdditionalInfo.class,
                        trip.timestamp, trip.timestampEnd, 1);

        return (trip.tripTypeV2 == TripType.Drive &&
                Boolean.TRUE.equals(tripDetectionConfig.dvpConfig.enableFeatureGeneration) &&
                Boolean.TRUE.equals(tripDetectionConfig.dvpConfig.isProd) &&
                !tripAdditionalInfoArrayList.isEmpty() &&
                tripAdditionalInfoArrayList.get(0).tripFeaturesForDvp != null);
    }

    /**
     * Config is read again on every call, and both flags must be TRUE; a null section or null
     * flags disable replay.
     */
    public final boolean isReplayEnabled() {
        MiscSdkConfig miscSdkConfig =
                SharedPreferenceStore.getInstance(appContext).getSdkConfig().misc;
        return miscSdkConfig != null
                && Boolean.TRUE.equals(miscSdkConfig.computePgrDistance)
                && Boolean.TRUE.equals(miscSdkConfig.enableHighFreqGpsAndroid);
    }

    /**
     * Method does the following:
     * <p>
     * 1. Build required objects.
     * 2. Fetch speed limit data.
     * 3. Replay the data into a different execution pipeline.
     * 4. Recalculate drive score post speed limit data.
     */
    public boolean analyzeTrip(
            Context applicationContext, DataStore dataStore, Trip trip,
            boolean enableSpeedLimitQueries,
            DvpPredictionFetcher dvpPredictionFetcher,
            SpeedLimitFetcher speedLimitFetcher,
            Job analysisJob) {
        // Must run on a worker thread: it asserts it is neither on the main looper nor on the
        // ZdHandlers looper.
        SdkUtils.assertNotOnLooper(Looper.getMainLooper());
        SdkUtils.assertNotOnLooper(ZdHandlers.getLooper());

        this.appContext = applicationContext.getApplicationContext();
        this.analysisJob = analysisJob;
        this.storage = SharedPreferenceStore.getInstance(appContext);
        boolean tripAnalyzed;

        SdkLogger.logDebug(TAG, "analyzeTrip", "Post trip analysis for trip: %d",
                trip.timestamp);

        // Invalid trips are not analyzed any further.
        if (!trip.isValid) {
            // An invalid trip is handed to AnalyzedTripTask and counts as handled, skipping DVP
            // and speeding work.
            ZdHandlers.post(appContext, new AnalyzedTripTask(this, trip, dataStore,
                    applicationContext));
            return true;
        }

        // Trips that started a day or more ago are not analyzed any further.
        long currentTime = TimeProvider.getTimestamp();
        // 86,400,000 ms is 24 hours: a trip that started at T is timed out once the current time
        // reaches T + 86,400,000.
        if ((currentTime - trip.timestamp) >= 86400000L) {
            SdkLogger.logDebug(TAG, "analyzeTrip", "Marking the trip as analyzed because " +
                    "of timeout");
            ZdHandlers.post(appContext, new ProcessTripTask(this, trip, dataStore));
            return true;
        }

        // Classify the trip with a DVP prediction when it is configured.
        tripAnalyzed = true;

        if (shouldPerformDvpPrediction(dataStore, trip)) {
            // Analysis only counts as done again on a rejected argument or a non-null prediction;
            // a null prediction or a cancelled job leaves it false, so the method returns false
            // without posting FinishTripTask.
            tripAnalyzed = false;
            if (!analysisJob.isCancelled()) {
                JSONObject dvpPrediction = null;
                try {
                    dvpPrediction = dvpPredictionFetcher.fetchDvpPrediction(appContext,
                            dataStore, trip);
                } catch (IllegalArgumentException e) {
                    tripAnalyzed = true;
                }
                if (dvpPrediction != null) {
                    try {
                        // The trip type is saved before model_id is read, so a missing model_id
                        // still keeps the new classification; any JSONException is only logged and
                        // the trip still counts as analyzed.
                        int classification = dvpPrediction.getInt("dvp_classification");
                        trip.tripTypeV2 = TripType.findByValue(classification);
                        dataStore.updateTrip(trip);
                        String modelId = dvpPrediction.getString("model_id");
                        setDetectorModel(dataStore, trip.timestamp, modelId);
                    } catch (JSONException ex) {
                        SdkLogger.logDebug(TAG, "processDvpResponse",
                                MessageUtils.appendExceptionMessage(ex,
                                        MessageUtils.newStringBuilder("JsonException: ")));
                    }
                    tripAnalyzed = true;
                }
            }
        }

        // Run speeding detection as configured, then finish the trip.
        if (tripAnalyzed) {
            SdkConfig sdkConfig = SharedPreferenceStore.getInstance(appContext).getSdkConfig();
            boolean speedingEnabled = false;
            SensorAvailability sensorAvailability = SensorAvailability.create(appContext);
            for (EnabledEventDetector detector : SdkUtils.getEnabledEvents(sdkConfig.eventDetection)) {
                if (detector.eventType == EventType.OverSpeeding) {
                    speedingEnabled = true;
                    break;
                }
            }
            // Speeding work needs an enabled OverSpeeding detector and available GPS; otherwise a
            // plain replay is posted instead.
            if (speedingEnabled && sensorAvailability.isGpsAvailable()) {
                SdkLogger.logDebug(TAG, "detectSpeedingEvents",
                        "Performing speeding detection for trip: %d", trip.timestamp);
                List<TripTrail> tripTrailList = TripUtil.getTripTrail(dataStore,
                        trip.timestamp, trip.timestampEnd);
                if (!tripTrailList.isEmpty()) {
                    // Go to the server if it is possible and necessary.
                    boolean postedSpeedingEnabled = false;
                    for (EnabledEventDetector detector :
                            SdkUtils.getEnabledEvents(sdkConfig.eventDetection)) {
                        // Posted speed limits are needed only when an OverSpeeding detector is
                        // also enabled as an SDK event for its detector id.
                        if (detector.eventType == EventType.OverSpeeding
                                && EventManagerUtil.isSdkEventEnabled(appContext, detector.eventDetectorId)) {
                            postedSpeedingEnabled = true;
                            break;
                        }
                    }
                    if (postedSpeedingEnabled) {
                        if (!analysisJob.isCancelled()) {
                            byte[] speedLimitData = null;
                            // With speed limit queries disabled the data stays null, which ends in
                            // false, the same as a failed fetch.
                            if (enableSpeedLimitQueries) {
                                speedLimitData = speedLimitFetcher.fetchSpeedLimits(
                                        dataStore, trip, appContext, tripTrailList, analysisJob);
                            }
                            if (speedLimitData != null) {
                                SdkLogger.logDebug(TAG, "detectSpeedingEvents",
                                        "Data fetched for speed limit query points");
                                tripAnalyzed = true;
                                ZdHandlers.post(appContext,
                                        new TripDataTask(this, speedLimitData, dataStore, trip));
                            } else {
                                tripAnalyzed = false;
                            }
                        } else {
                            tripAnalyzed = false;
                        }
                    } else {
                        SdkLogger.logDebug(TAG, "detectSpeedingEvents",
                                "Posted speed limit is not enabled in sdk config");
                        tripAnalyzed = true;
                        ZdHandlers.post(appContext,
                                new TripDispatchTask(this, dataStore, trip));
                    }
                } else {
                    SdkLogger.logDebug(TAG, "detectSpeedingEvents", "No trip trail point found");
                    // With no trail points, no speeding task is posted and the trip goes straight
                    // to FinishTripTask.
                    tripAnalyzed = true;
                }
            } else {
                SdkLogger.logDebug(TAG, "detectSpeedingEvents", "Overspeeding is not enabled in" +
                        " event detection sdk config");
                tripAnalyzed = true;
                ZdHandlers.post(appContext, new NoSpeedLimitAnalysisTask(this, dataStore, trip));
            }
        }

        // FinishTripTask is posted after any task posted above; false tells the caller the trip is
        // not finished.
        if (tripAnalyzed) {
            ZdHandlers.post(applicationContext, new FinishTripTask(this, dataStore, trip));
            return true;
        }
        return false;
    }

    /**
     * Saves a DetectorInfo for the trip start that marks the model as coming from the server and
     * records its id.
     */
    public final void setDetectorModel(DataStore dataStore, long timestamp, String modelId) {
        DetectorInfo detectorInfo = new DetectorInfo(cdetectorlibJNI.s609cb12(),
                timestamp, true);
        detectorInfo.modelEnvironment = PeerRole.Server;
        detectorInfo.modelId = modelId;
        dataStore.savePoint(detectorInfo);
    }

    /**
     * Analyses trip with the speed limit data supplied.
     *
     * @param speedLimitData can be null.
     * @param dataStore      datastore.
     * @param trip           trip object.
     */
    @VisibleForTesting
    public void analyzeWithSpeedLimitData(byte[] speedLimitData, DataStore dataStore, Trip trip) {
        // Raw speed limit data is saved under the trip start before replaying; a null array is
        // replayed without saving.
        if (speedLimitData != null) {
            dataStore.saveSpeedLimitDataPoint(new SpeedLimitDataPoint(trip.timestamp, speedLimitData));
        }
        replayData(dataStore, trip, speedLimitData, true);
    }

    public final void finishAnalysis(DataStore dataStore, Trip trip) {
        // The state is set before scoring and updateTrip, so the stored trip is saved as analyzed.
        // The recorded latency is the current time minus the trip end.
        trip.state = Trip.TripState.ANALYZED;
        TripUtil.scoreTrip(appContext, trip, dataStore);
        dataStore.updateTrip(trip);

        String driverId = SharedPreferenceStore.getInstance(appContext).getDriverId();
        GallevoImpl.getInstance(appContext).getInternalDataLogger()
                .recordInternalData("tripAnalysisLatency",
                        TimeProvider.getTimestamp() - trip.timestampEnd);
        SdkUtils.getManager().notifyDriveAnalyzed(appContext, trip, driverId);
    }

    /**
     * Replays the data stored in DataStore between the trip start and trip end
     * time into a new trip processor and updates the trip's PGR distance.
     * <p>
     * When {@code replaySpeedLimitFile} is set, speeding detection is started for
     * the replay, using the given speed limit data.
     * </p>
     */
    public final void replayData(DataStore dataStore, Trip trip,
                                 byte[] speedLimitDataFile, boolean replaySpeedLimitFile) {

        boolean speedingEnabled = replaySpeedLimitFile;

        // The replay runs when speeding replay is requested or replay is enabled; if neither
        // holds, the PGR distance is -1 and nothing is replayed.
        if (!speedingEnabled && !isReplayEnabled()) {
            trip.pgrDistance = -1;
            return;
        }

        SdkLogger.logDebug(TAG, "replayDataToTripProcessor",
                "Replaying data for post trip analysis");

        tripProcessor =  TripProcessor.createTripProcessor(
                dataStore, GallevoImpl.getInstance(appContext).getScheduler(), appContext);

        if (speedingEnabled) {
            SdkConfig sdkConfig = SharedPreferenceStore.getInstance(appContext).getSdkConfig();
            speedingDetector = new EventDetectorManager(appContext,
                    dataStore, sdkConfig, tripProcessor);
            EventDetectorManager detectorManager = speedingDetector;
            long tripStart = trip.timestamp;
            // Detectors are rebuilt from scratch: every enabled OverSpeeding detector is added to
            // the processor when GPS is available. sdk_speeding_v1 gets a SpeedingDetector, and
            // other detector ids go through enableDetector with the speed limit data.
            detectorManager.detectors.clear();
            SensorAvailability sensorAvailability = SensorAvailability.create(detectorManager.context);
            for (EnabledEventDetector detector :
                    SdkUtils.getEnabledEvents(detectorManager.settings.eventDetection)) {
                String detectorId = detector.eventDetectorId;
                if (detector.eventType == EventType.OverSpeeding && sensorAvailability.isGpsAvailable()) {
                    detectorManager.tripProcessor.addEventDetector(detector.eventDetectorId, tripStart,
                            Boolean.TRUE.equals(detector.isProd));
                    if (detectorId.equals("sdk_speeding_v1")) {
                        detectorManager.detectors.add(new SpeedingDetector(detectorManager.dataStore,
                                tripStart, Boolean.TRUE.equals(detector.isProd)));
                        continue;
                    }
                    detectorManager.enableDetector(sensorAvailability, detector,
                            speedLimitDataFile, tripStart);
                }
            }
            SdkLogger.logDebug("EventManager", "startSpeedingEventDetection",
                    "Started Speeding detection");
            // The GPS stream is built only for a speeding replay, while the motion and
            // high-frequency GPS streams depend only on isReplayEnabled.
            gpsStream = new GpsFilterIterator<>(dataStore, trip.timestamp,
                    trip.timestampEnd, 2000,
                    true, GPS.class);
        }

        if (isReplayEnabled()) {
            highFreqGpsStream = new GpsFilterIterator<>(dataStore, trip.timestamp,
                    trip.timestampEnd, 2000,
                    true, HighFreqGps.class);
            motionStream = new DataStoreIterator<>(dataStore, Motion.class, trip.timestamp,
                    trip.timestampEnd, 2000);

            tripProcessor.enableHighFreqReplay();
        }

        tripProcessor.startTrip(trip.timestamp, trip.tripStartReason,
                null, false, false, false);
        SensorDataProcessor sensorDataProcessor = new SensorDataProcessor(
                null, tripProcessor, Collections.emptyList());

        sensorDataProcessor.process(gpsStream, motionStream, null,
                highFreqGpsStream);

        // The last point of the GPS stream is used when it is set, otherwise the last point of the
        // high-frequency stream.
        tripProcessor.endTrip(trip.timestampEnd,
                gpsStream != null ? gpsStream.current : highFreqGpsStream.current,
                TripUtil.parseStopReason(trip.tripEndReason));

        double distanceFromPreviousTrip;
        if (!isReplayEnabled()) {
            distanceFromPreviousTrip = -1;
        } else {
            // The distance ratio is scaled by the trip distance: a ratio of 0.8 on a 10,000
            // distance gives 8,000; without replay it is -1.
            distanceFromPreviousTrip = tripProcessor.getPgrCalculator().getDistanceRatio() * trip.distance;
        }
        trip.pgrDistance = distanceFromPreviousTrip;

        if (isReplayEnabled()) {
            tripProcessor.flushHighFreqReplay();
        }

        if (speedingEnabled) {
            // Detectors are stopped at the trip end only after the replay has finished, so every
            // replayed point reaches them.
            speedingDetector.stopAll(trip.timestampEnd);
        }
    }

    /**
     * Base for scheduled tasks whose execute wakes every thread waiting on LOCK; the analyzer
     * argument is not stored.
     */
    abstract static class AnalysisCompletionCallback implements ScheduledTask {
        AnalysisCompletionCallback(PostTripAnalyzer analyzer) {
        }

        @Override
        public void execute() {
            synchronized (LOCK) {
                LOCK.notifyAll();
            }
        }
    }
}
