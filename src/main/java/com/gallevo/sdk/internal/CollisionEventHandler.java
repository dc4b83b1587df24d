/*
 * Keeps two windows of buffered accelerometer and motion samples. When a collision event arrives,
 * it saves the samples within ten seconds either side of the event's timestamp to the data store,
 * forces a flush, and then reports the event. A production accident is turned into an AccidentInfo
 * and passed to the SDK manager, while a near accident goes out as a local broadcast. This class
 * only reads from the two buffers, which are public fields.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.Event;

import java.util.concurrent.TimeUnit;

public class CollisionEventHandler {

    public DataStore dataStore;
    public Context context;

    /**
     * Half-width of the saved window: 10 s becomes 10,000 ms, so an event at time t saves samples
     * from t-10,000 to t+10,000 ms.
     */
    public static final long ACCIDENT_WINDOW_MILLIS =
        TimeUnit.SECONDS.toMillis(10 /* window size seconds */);

    public GpsWindow<AccidentRawAccelerometer> rawAccelerometerBuffer;
    public GpsWindow<AccidentMotion> motionBuffer;

    public CollisionEventHandler(DataStore dataStore, Context context) {
        // Both windows are built with the constant 150. Its meaning depends on GpsWindow.
        this.rawAccelerometerBuffer =
            new GpsWindow<>(150, AccidentRawAccelerometer.class);
        this.motionBuffer =
            new GpsWindow<>(150, AccidentMotion.class);
        this.dataStore = dataStore;
        this.context = context;
    }

    /**
     * Saves the raw accelerometer and motion data around the occurrence of the collision.
     */
    public void saveDataOnAccident(Event event, long tripStartTimestamp) {
        // Example: an event at 1,000,000 ms reads both buffers from 990,000 to 1,010,000 ms. The
        // two true arguments are passed to GpsWindow unchanged for both buffers.
        long collisionTimestamp = event.timestamp;

        SdkLogger.logDebug("CollisionEventHandler", "saveDataOnAccident",
            "Saving accident data", new Object[0]);
        // Add the raw accelerometer and motion data to the dataStore
        for (AccidentRawAccelerometer accidentData :
            this.rawAccelerometerBuffer.getPointsInRange(
                collisionTimestamp - ACCIDENT_WINDOW_MILLIS,
                collisionTimestamp + ACCIDENT_WINDOW_MILLIS,
                true, true)) {
            this.dataStore.savePoint(accidentData);
        }
        for (AccidentMotion motionData :
            this.motionBuffer.getPointsInRange(
                collisionTimestamp - ACCIDENT_WINDOW_MILLIS,
                collisionTimestamp + ACCIDENT_WINDOW_MILLIS,
                true, true)) {
            this.dataStore.savePoint(motionData);
        }
        // Runs after both loops have queued their samples and before any notification is sent.
        // What the true argument does is decided by DataStore.
        this.dataStore.maybeFlush(true);

        // Call onAccident only if it is real accident and not simulated
        if (event.eventType == EventType.Accident && event.prod) {
            AccidentInfo accidentInfo = buildAccidentInfo(this.context, event, tripStartTimestamp);
            SdkUtils.getManager().notifyAccident(this.context, accidentInfo);
        } else if (event.eventType == EventType.NearAccident) {
            // The action string comes from EventDetectorManager.eventTypeName, and the event, the
            // trip start and the event data travel as extras under fixed keys.
            Intent intent = new Intent(EventDetectorManager.eventTypeName(event.eventType));
            intent.putExtra("DATA_POINT_EXTRA_KEY", event);
            intent.putExtra("EventTripStartTimestamp", tripStartTimestamp);
            intent.putExtra("EVENT_DATA_EXTRA_KEY", event.data);
            SdkLocalBroadcastManager localBroadcastManager =
                SdkLocalBroadcastManager.getInstance(this.context);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Builds the AccidentInfo for the given event.
     */
    public static AccidentInfo buildAccidentInfo(final Context context,
                                                 final Event event,
                                                 final long tripStartTimestamp) {
        final SharedPreferenceStore preferences = SharedPreferenceStore.getInstance(context);
        AccidentInfo accidentInfo = new AccidentInfo();
        // The trip start timestamp serves as the drive id; for example, 1500000000000 becomes the
        // string "1500000000000".
        accidentInfo.driveId = Long.valueOf(tripStartTimestamp).toString();
        // The location is built from the event's start latitude and longitude.
        accidentInfo.location = new LocationPoint(event.latitudeStart, event.longitudeStart);
        accidentInfo.timestampMillis = event.timestamp;
        // The session and tracking ids are read from the shared preference store when this method
        // runs, so they reflect whatever it holds at that moment.
        accidentInfo.sessionId = preferences.getSessionId();
        accidentInfo.trackingId = preferences.getTrackingId();
        // The event's severity is first mapped to an AvailabilityLevel, and that level is then
        // converted to an accident confidence.
        accidentInfo.confidence = EventManagerUtil.toAccidentConfidence(
            AvailabilityLevel.findByValue(event.severity));
        accidentInfo.accidentId = EventManagerUtil.getAccidentIdFromEvent(event);

        return accidentInfo;
    }
}
