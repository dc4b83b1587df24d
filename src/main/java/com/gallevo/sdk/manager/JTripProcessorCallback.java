package com.gallevo.sdk.manager;

import com.gallevo.sdk.cdetectorlib.CEvent;
import com.gallevo.sdk.cdetectorlib.CTripProcessorCallbackIf;
import com.gallevo.sdk.cdetectorlib.CTripTrailPoint;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.internal.DataStore;
import com.gallevo.sdk.internal.EventManagerUtil;
import com.gallevo.sdk.internal.EventType;
import com.gallevo.sdk.internal.SdkLogger;
import com.gallevo.sdk.internal.TimeProvider;
import com.gallevo.sdk.internal.TripProcessor;
import com.gallevo.sdk.internal.GallevoImpl;
import com.gallevo.sdk.internal.SharedPreferenceStore;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that implements processTripStart, processTripEnd and
 * returns callback events and trip trail points from TripProcessor.
 */
public class JTripProcessorCallback extends CTripProcessorCallbackIf {
    public static final String LOG_TAG = "JTripProcessorCallback";
    /**
     * Must be set through setTripProcessor before any native callback arrives, because every
     * callback dereferences it without a null check.
     */
    public TripProcessor tripProcessor;
    /**
     * DataStore instance passed to write events and trip trail to disk
     */
    public DataStore dataStore;
    /**
     * List of most recent detected event timestamp for each event detector id.
     * This variable is not set if there is no previous event in the current trip.
     */
    public HashMap<String, Long> lastKnownTimestampForEventDetectors;

    /**
     * JTripProcessorCallback constructor
     * @param dataStore DataStore variable to write events and trip trail to disk
     */
    public JTripProcessorCallback(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Set trip processor instance in the callback
     * @param tripProcessor TripProcessor variable
     */
    public void setTripProcessor(TripProcessor tripProcessor) {
        this.tripProcessor = tripProcessor;
    }

    private void maybeLogError(String errorString) {
        SdkLogger.logDebug(LOG_TAG, "maybeLogError", errorString);
    }

    /**
     * Returns a rebuilt event whose JSON data also holds an accidentId made from the event
     * timestamp and the driver id. If the data does not parse as JSON, the original event is
     * returned unchanged and the failure is only logged.
     */
    private Event appendAccidentIdToEvent(Event event) {
        try {
            JSONObject eventData = new JSONObject(event.data);
            // Requires GallevoImpl.sInstance to be set when an accident event is saved.
            SharedPreferenceStore sharedPrefs = GallevoImpl.sInstance.getSharedPreferences();
            String driverId = sharedPrefs.getDriverId();
            eventData.put("accidentId",
                    EventManagerUtil.buildAccidentId(event.timestamp, driverId));
            Event.Builder eventBuilder = new Event.Builder(event);
            eventBuilder.data = eventData.toString();
            Event newEvent = eventBuilder.build();
            return newEvent;
        } catch (JSONException exception) {
            SdkLogger.logDebug(LOG_TAG, "appendAccidentIdToEvent",
                    "Cannot add accidentId, error in event data json parsing");
            return event;
        }
    }

    /**
     * prodEnabled stays false for NearAccident events and for detectors missing from
     * eventEnabledMap. A missing detector is logged but does not stop the event from being
     * built.
     */
    private Event getEventFromCEvent(CEvent cEvent) {
        EventType eventType = EventManagerUtil.fromPublicEventType(cEvent.getEventType());
        String eventDetectorId = cEvent.getEventDetectorId();

        boolean prodEnabled = false;
        if (eventType != EventType.NearAccident) {
            if (!tripProcessor.eventEnabledMap.containsKey(eventDetectorId)) {
                tripProcessor.maybeLogError("Cannot find prod value for the detector id: "
                        + eventDetectorId);
            } else {
                prodEnabled = tripProcessor.eventEnabledMap.get(eventDetectorId);
            }
        }

        Event.Builder eventBuilder = new Event.Builder(eventType, eventDetectorId, cEvent.getTimestamp(), prodEnabled);
        eventBuilder.data = cEvent.getData();
        // Stores the severity's numeric value, not the enum itself.
        eventBuilder.severity = cEvent.getSeverity().value;
        eventBuilder = eventBuilder.setStartLocation(cEvent.getLatitudeStart(), cEvent.getLongitudeStart())
            .setEndLocation(cEvent.getLatitudeEnd(), cEvent.getLongitudeEnd());
        eventBuilder.timestampEnd = cEvent.getTimestampEnd();
        return eventBuilder.build();
    }

    /**
     * Copies only position, course, the speed-limit flag and timestamp from the native point.
     */
    private TripTrail getTripTrailFromCTripTrail(CTripTrailPoint cTripTrailPoint) {
        TripTrail tripTrail = new TripTrail();
        tripTrail.latitude = cTripTrailPoint.getLatitude();
        tripTrail.longitude = cTripTrailPoint.getLongitude();
        tripTrail.course = cTripTrailPoint.getCourse();
        tripTrail.isSpeedLimitPoint = cTripTrailPoint.getIsSpeedLimitPoint();
        tripTrail.timestamp = cTripTrailPoint.getTimestamp();
        return tripTrail;
    }


    /**
     * With the map cleared, saveEvent filters nothing until processTripStart rebuilds it.
     */
    public void processTripEnd() {
        // reset state for event detectors
        lastKnownTimestampForEventDetectors = null;
    }

    /**
     * Rebuilds the per-detector filter from events already stored between tripStartTime and now.
     * saveEvent then drops later callbacks from the same detector that start at or before a stored
     * end.
     */
    public void processTripStart(long tripStartTime) {
        List<Event> eventList;
        final long currentTimestamp = TimeProvider.getTimestamp();
        // read existing events for this trip and store the last event timestamp for every
        // detector in lastKnownTimestampForEventDetectors
        eventList = dataStore.getEvents(tripStartTime, currentTimestamp,
                -1, false);

        SdkLogger.logDebug(LOG_TAG, "processTripStart", "No. of events found in db: "
                + eventList.size());

        // initialize the map for event detector last know timestamp
        if (!eventList.isEmpty()) {
            // The map is only created when stored events exist. With none, the field is left as it
            // was, and a null map disables filtering.
            lastKnownTimestampForEventDetectors = new HashMap<>(4);
            for (Event event: eventList) {
                // Keeps the largest end timestamp per detector. For example, stored ends of 1000
                // and 800 from one detector leave 1000.
                long endTimestamp = event.timestampEnd;
                String detectorId = event.eventDetectorId;
                Long lastKnownEndTimestamp = lastKnownTimestampForEventDetectors.get(detectorId);
                if (lastKnownEndTimestamp == null) {
                    lastKnownTimestampForEventDetectors.put(detectorId, endTimestamp);
                } else {
                    lastKnownTimestampForEventDetectors.put(detectorId,
                            Math.max(lastKnownEndTimestamp, endTimestamp));
                }
            }
        }
    }

    /**
     * The filter map is only filled at trip start, never by this method. With a stored end of
     * 5000, an event starting at 5000 is dropped and one starting at 5001 is kept.
     */
    @Override
    public void saveEvent(CEvent cEvent) {
        // drop event if there is no active trip
        if (!tripProcessor.tripActive) {
            maybeLogError("Event callback without any active trip");
            return;
        }
        // ignore if the event detector's end timestamp is greater than or equal to the
        // current event's start timestamp
        if (lastKnownTimestampForEventDetectors != null
                && lastKnownTimestampForEventDetectors.containsKey(cEvent.getEventDetectorId())
                && lastKnownTimestampForEventDetectors.get(cEvent.getEventDetectorId())
                    >= cEvent.getTimestamp()) {
            return;
        }

        Event event = getEventFromCEvent(cEvent);
        SdkLogger.logDebug(LOG_TAG, "saveEvent",
                "Event callback from clib: " + event.toString());

        // add a accidentId to accident events
        if (EventType.Accident == event.eventType) {
            event = appendAccidentIdToEvent(event);
        }

        dataStore.savePoint(event);
        // Flushes after each insert, so the event is on disk before the sensor hub handles it.
        dataStore.maybeFlush(true);

        // Only accidents and high-confidence near accidents are passed on to the sensor hub.
        if (EventManagerUtil.isHighConfidenceNearAccident(event)
                || EventType.Accident == event.eventType) {
            tripProcessor.sensorHub.saveDataOnAccident(event, tripProcessor.tripStartTime);
        }
    }

    /**
     * Trail points get no duplicate filtering, only the active-trip check.
     */
    @Override
    public void saveTripTrailPoint(CTripTrailPoint cTripTrailPoint) {
        // drop trip trail point if there is no active trip
        if (!tripProcessor.tripActive) {
            maybeLogError("Trip trail callback without any active trip");
            return;
        }
        TripTrail tripTrail = getTripTrailFromCTripTrail(cTripTrailPoint);
        dataStore.savePoint(tripTrail);
    }

    /**
     * The walking flag only changes while a trip is active. Calls outside a trip are logged and
     * ignored.
     */
    @Override
    public void walkingDetected(long timestamp) {
        TripProcessor tripProcessor = this.tripProcessor;
        boolean tripActive = tripProcessor.tripActive;
        if (!tripActive) {
            maybeLogError("Trip trail callback without any active trip");
            return;
        }
        if (tripActive) {
            tripProcessor.walking = true;
        } else {
            tripProcessor.maybeLogError("Cannot update walking status, no active trip");
        }
    }

    @Override
    public void walkingStopped(long timestamp) {
        TripProcessor tripProcessor = this.tripProcessor;
        boolean tripActive = tripProcessor.tripActive;
        if (!tripActive) {
            maybeLogError("Trip trail callback without any active trip");
            return;
        }
        if (tripActive) {
            tripProcessor.walking = false;
        } else {
            tripProcessor.maybeLogError("Cannot update walking status, no active trip");
        }
    }
}
