/*
 * Sets up and tears down the driving-event detectors for one trip and feeds them the SDK's sensor
 * broadcasts. start builds the Java-side TripDataHandler list from the event detection config and
 * asks the TripProcessor to enable the native detectors. It then registers for the GPS, motion and
 * phone-tap actions, and handleIntent passes each broadcast data point out to that list. stopAll
 * gives every handler a last tick, empties the list, unregisters, resets the native detectors and
 * stops any collision motion binder. The detectors list and mCollisionManager are shared across
 * these calls, so each trip is expected to run start and then stopAll.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PhoneScreenTap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the event detectors that run during a trip.
 */
public class EventDetectorManager extends ToggleableReceiver {
    public Context context;
    public SdkLocalBroadcastManager receiverRegistrar;

    /**
     * Handlers for the current trip; start and enableDetector add to it, handleIntent reads it and
     * stopAll empties it.
     */
    public ArrayList<TripDataHandler> detectors;
    /**
     * The data store where detector events are written to.
     */
    public DataStore dataStore;

    /**
     * SDK settings
     */
    public SdkConfig settings;

    /**
     * Runs the native event detectors.
     */
    public TripProcessor tripProcessor;

    /**
     * Helper to start / stop collision detection
     */
    public ProviderBinder mCollisionManager;

    /**
     * Only stores collaborators; no detector exists and no broadcast is received until start is
     * called.
     */
    public EventDetectorManager(Context context, DataStore dataStore,
                                SdkConfig settings,
                                @NonNull TripProcessor tripProcessor) {
        this.context = context;
        // Fetched once so that start and stopAll register and unregister through the same
        // broadcast manager.
        this.receiverRegistrar = SdkLocalBroadcastManager.getInstance(this.context);
        detectors = new ArrayList<TripDataHandler>();
        this.dataStore = dataStore;
        this.settings = settings;
        this.tripProcessor = tripProcessor;
    }

    /**
     * Build a map of detector states.
     */
    public static Map<GallevoEventType, Boolean> buildDetectorStates(Context context) {
        // Reports, for each of the eight public event types, whether this device can support it;
        // the values depend on sensors and device checks, not on which detectors the config
        // enables.
        Map<GallevoEventType, Boolean> map = new HashMap<GallevoEventType, Boolean>();
        SensorAvailability availability = SensorAvailability.create(context);

        // Speeding needs only GPS, and collision below needs only an accelerometer.
        map.put(GallevoEventType.SPEEDING, availability.isGpsAvailable());
        map.put(GallevoEventType.PHONE_HANDLING, PhoneUseDetector.isEnabled(availability));
        map.put(GallevoEventType.HARD_BRAKE, HardBrakeDetector.isReady(availability));
        map.put(GallevoEventType.AGGRESSIVE_ACCELERATION,
                EventManagerUtil.isEventSupported(EventType.AggressiveAcceleration,
                        availability, context));
        map.put(GallevoEventType.COLLISION, EventManagerUtil.hasAccelerometer(context));
        map.put(GallevoEventType.HARD_TURN,
                EventManagerUtil.isEventSupported(EventType.HardTurn,
                        availability,context));
        map.put(GallevoEventType.PHONE_SCREEN_INTERACTION,
                PhoneScreenTapDetector.isSupportedOnDevice(context));
        map.put(GallevoEventType.STOP_SIGN_VIOLATION,
                EventManagerUtil.isEventSupported(EventType.StopSignViolation,
                        availability,context));

        return map;
    }
    /**
     * Return detectors that handle phone events.
     */
    @NonNull
    public List<TripDataHandler> getPhoneDetectors() {
        // Builds a new list on each call, so callers can change it without touching detectors.
        List<TripDataHandler> list = new ArrayList<TripDataHandler>();
        for (TripDataHandler dataHandler : this.detectors) {
            if ((dataHandler instanceof PhoneUseDetector) ||
                    (dataHandler instanceof PhoneScreenTapDetector)) {
                list.add(dataHandler);
            }
        }
        return list;
    }

    /**
     * Check if sdk has phone tap detector.
     * @return true if phone tap detector present
     */
    public boolean hasPhoneTapDetector(){
        for(TripDataHandler d : this.detectors){
            if(d instanceof PhoneScreenTapDetector){
                return true;
            }
        }
        return false;
    }

    /**
     * For example, HardBrake gives "com.gallevo.sdk.HardBrake".
     */
    public static String eventTypeName(EventType eventType) {
        return MessageUtils.newStringBuilder(
                "com.gallevo.sdk.").append(eventType.name()).toString();
    }

    @NonNull
    public static List<TripDataHandler> createDetectors(DataStore dataStore, long timestamp,
                                                 Context context,
                                                 TripProcessor tripProcessor) {
        // Reads the config from SharedPreferenceStore, not from the settings field that start uses
        // for its own loop.
        EventDetectionConfig eventDetectionConfig =
                SharedPreferenceStore
                        .getInstance(context)
                        .getSdkConfig()
                        .eventDetection;

        SensorAvailability availability = SensorAvailability.create(context);

        List<EnabledEventDetector> enabledEvents =
                SdkUtils.getEnabledEvents(eventDetectionConfig);
        // Only PhoneUse and PhoneTap produce handler objects here, and only for the exact detector
        // ids checked below; other ids for those types are skipped. HardTurn is enabled on
        // tripProcessor and adds nothing to the list, and every other type is left to the caller.
        List<TripDataHandler> detectorList = new ArrayList<TripDataHandler>();
        for (EnabledEventDetector eventDetector : enabledEvents) {
            // The support check is part of the condition, so an unsupported PhoneUse entry fails
            // here, matches none of the later branches and is skipped.
            if (eventDetector.eventType == EventType.PhoneUse &&
                    PhoneUseDetector.isEnabled(availability)) {
                if ("sdk_phoneuse_v1".equals(
                        eventDetector.eventDetectorId)) {
                    detectorList.add(
                            new PhoneUseDetector(timestamp, dataStore,
                                    Boolean.TRUE.equals(
                                            eventDetector.isProd)));
                }
            } else if (eventDetector.eventType == EventType.PhoneTap &&
                    PhoneScreenTapDetector.isSupportedOnDevice(context)) {
                if ("sdk_phone_tap_v1".equals(
                        eventDetector.eventDetectorId)) {
                    detectorList.add(
                            new PhoneScreenTapDetector(dataStore, timestamp,
                                    Boolean.TRUE.equals(eventDetector.isProd)));
                }
            } else if (eventDetector.eventType == EventType.HardTurn &&
                    EventManagerUtil.isEventSupported(EventType.HardTurn,
                            availability, context)) {
                // HardTurn has no Java handler; the TripProcessor runs it natively.
                tripProcessor.enableEventDetector(eventDetector.eventDetectorId,
                        Boolean.TRUE.equals(eventDetector.isProd));
            }
        }
        return detectorList;
    }

    @Override
    public synchronized void handleIntent(Context context, Intent intent) {
            // Every action carries its data point under the same extra key. GPS and motion points
            // go to every handler and are dropped when the extra is null; phone taps go only to
            // PhoneScreenTapDetector instances.
            if (intent.getAction().equals("com.gallevo.sdk.GPS")) {
                GPS gps = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
                if (gps != null) {
                    for (TripDataHandler d : this.detectors) {
                        d.onGps(gps);
                    }
                }
            } else if (intent.getAction().equals("com.gallevo.sdk.Motion")) {
                Motion motion = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
                if (motion != null) {
                    for (TripDataHandler d : this.detectors) {
                        d.onMotion(motion);
                    }
                }
            } else if (intent.getAction().equals("com.gallevo.sdk.PhoneTap")){
                PhoneScreenTap phoneScreenTap = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
                for (TripDataHandler d : this.detectors) {
                    if(d instanceof PhoneScreenTapDetector) {
                        ((PhoneScreenTapDetector) d).onPhoneTap(phoneScreenTap);
                    }
                }
            }
    }

    public final void enableDetector(SensorAvailability availability,
                                EnabledEventDetector enabledEventDetector, byte[] binaryConfig,
                                long timestamp) {
        // check the helper if the detector should be enabled
        if (!EventManagerUtil.isEventSupported(enabledEventDetector.eventType,
                availability, this.context)) {
            return;
        }

        String detectorId = enabledEventDetector.eventDetectorId;
        EventType eventType = enabledEventDetector.eventType;
        if (eventType == EventType.OverSpeeding) {
            // When the native check on detectorId returns true, the detector is enabled together
            // with binaryConfig through a direct native call, and only while no trip is active.
            // During an active trip an error is logged and eventEnabledMap is left unchanged.
            if (cdetectorlibJNI.sbbbf9d0(detectorId)) {
                // this detector is enabled together with its binary configuration
                TripProcessor tripProcessor = this.tripProcessor;
                boolean isProd = Boolean.TRUE.equals(enabledEventDetector.isProd);
                if (!tripProcessor.tripActive) {
                    SdkLogger.logDebug("TripProcessor", "enableEventDetector",
                            MessageUtils.concat("Enabling event detector with id: ", detectorId));
                    ComponentResultCode.fromValue(cdetectorlibJNI.s9cad45b_sd4a02a3__SWIG_1(tripProcessor.swigCPtr,
                            tripProcessor, detectorId, binaryConfig));
                    // Records the prod flag under the detector id after the native enable call.
                    tripProcessor.eventEnabledMap.put(detectorId, isProd);
                } else {
                    tripProcessor.maybeLogError("Cannot enable event during active trip");
                }
            } else {
                // The ordinary enable path, which does not pass binaryConfig.
                this.tripProcessor.enableEventDetector(detectorId,
                        Boolean.TRUE.equals(enabledEventDetector.isProd));
            }
        } else if (enabledEventDetector.eventType == EventType.StopSignViolation) {
            // The driver id is read at enable time, and the scheduler comes from
            // GallevoImpl.sInstance, so that instance must exist before this branch runs.
            String driverId = SharedPreferenceStore.getInstance(context).getDriverId();
            this.detectors.add(
                    new StopSignViolationDetector(this.context, driverId,
                            GallevoImpl.sInstance.getScheduler(),
                            this.dataStore, timestamp,
                            Boolean.TRUE.equals(enabledEventDetector.isProd)));
        } else {
            // Accident and the remaining types are enabled natively; Accident additionally needs
            // accelerometer updates from a ProviderBinder.
            this.tripProcessor.enableEventDetector(detectorId,
                    Boolean.TRUE.equals(enabledEventDetector.isProd));

            if (enabledEventDetector.eventType.equals(EventType.Accident)) {
                //accelerometer listener for collision detection
                if (this.mCollisionManager == null) {
                    mCollisionManager = new ProviderBinder(this.context, tripProcessor);
                    ProviderBinder collisionManager = this.mCollisionManager;
                    // If the new binder already reports enabled, its provider is not started
                    // again.
                    if (collisionManager.enabled) {
                        SdkLogger.logDebug("CollisionMotionManager", "startMotionUpdates",
                                "Cannot restart CollisionMotionManager");
                    } else {
                        collisionManager.provider.onStart();
                        collisionManager.enabled = true;
                        SdkLogger.logDebug("CollisionMotionManager", "startMotionUpdates",
                                "Started motion updates for accident detection");
                    }
                }
            }
        }
    }

    /**
     * Starts event detection for a trip that starts at timestamp: the SDK's own detectors and the
     * native ones the config enables (speeding is analysed after the trip), then the GPS, motion
     * and phone tap broadcasts that feed the SDK detectors.
     */
    public void start(long timestamp) {
        // createDetectors covers PhoneUse, PhoneTap and HardTurn, so the loop skips them to avoid
        // enabling any of them twice; OverSpeeding is not enabled at all here.
        detectors.addAll(createDetectors(dataStore, timestamp, context, tripProcessor));
        SensorAvailability availability = SensorAvailability.create(context);
        for (EnabledEventDetector detector : SdkUtils.getEnabledEvents(settings.eventDetection)) {
            EventType type = detector.eventType;
            if (type != EventType.PhoneUse && type != EventType.PhoneTap
                    && type != EventType.HardTurn && type != EventType.OverSpeeding) {
                // binaryConfig is null here; since OverSpeeding is filtered out, the branch that
                // uses it is not reached from start.
                enableDetector(availability, detector, null, timestamp);
            }
        }
        // These action strings must match the ones compared in handleIntent, or their broadcasts
        // never reach the handlers.
        IntentFilter filter = new IntentFilter("com.gallevo.sdk.GPS");
        filter.addAction("com.gallevo.sdk.Motion");
        filter.addAction("com.gallevo.sdk.PhoneTap");
        // Registration comes last, so broadcasts arrive only after the handler list is filled.
        register(receiverRegistrar, filter);
    }

    public void stopAll(long timestamp) {
        // let all detectors handle last motion
        for (TripDataHandler h : this.detectors) {
            // Each handler gets a final tick with the stop timestamp before the list is cleared;
            // clearing first would skip this last call.
            h.onTick(timestamp);
        }
        // stop detectors
        this.detectors.clear();
        // stop listening events
        unregister(receiverRegistrar);
        this.tripProcessor.resetEventDetectors();

        if (mCollisionManager != null) {
            if (!mCollisionManager.enabled) {
                SdkLogger.logDebug("CollisionMotionManager", "stopMotionUpdates",
                        "Cannot stop, Accident motion manager not started.");
            } else {
                mCollisionManager.provider.onStop();
                mCollisionManager.enabled = false;
                SdkLogger.logDebug("CollisionMotionManager", "stopMotionUpdates",
                        "Stopped motion updates for accident detection");
            }
            // Cleared so that the next trip's Accident enable builds a new binder.
            mCollisionManager = null;
        }
    }
}
