/*
 * Static helpers for driving events. They check whether an event type can be detected with the
 * device's sensors, map between internal EventType and public DrivingEventType, convert severity
 * and star ratings to public enums, and recognise SDK event ids. createMockAccidentEvent builds a
 * mock collision and saves and flushes it to the data store. Accident ids are made from the
 * timestamp and driver id hashes, and getAccidentIdFromEvent rebuilds the same id when the event
 * data lacks one.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoStarRating;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class EventManagerUtil {

  /**
   * Local id list that isKnownSdkEvent consults after the native check.
   */
  public static final String[] SDK_EVENT_IDS = new String[] {"sdk_hard_brake_v1", "sdk_phoneuse_v1", "sdk_speeding_v1", "sdk_phone_tap_v1"};
  /**
   * Filled by four native-library calls when the class is initialised.
   */
  public static final String[] NATIVE_EVENT_IDS = new String[] {
          cdetectorlibJNI.s2aade0e(), cdetectorlibJNI.s103131b(), cdetectorlibJNI.s870f0a4(), cdetectorlibJNI.s54a9424()};


  public static boolean hasAccelerometer(Context context) {
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    // A device with no accelerometer is rejected before its range is read.
    if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
      return false;
    }
    // Maximum range is in m/s²: a range of 19.6 passes, 19.5 fails.
    final double minNeededRange = 19.6;
    return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER).getMaximumRange() >= minNeededRange;
  }

  public static boolean isEventSupported(EventType eventType, SensorAvailability sensors, Context context) {
    // Every listed case overwrites this value; unlisted types leave through the default branch
    // instead.
    boolean result = true;
    switch (eventType) {
      case AggressiveAcceleration:
      case OverSpeeding:
        result = sensors.isGpsAvailable();
        break;

      case PhoneTap:
        result = PhoneScreenTapDetector.isSupportedOnDevice(context);
        break;
      case HardTurn:
        // Hard turns need all four sources: GPS, gyroscope, gravity and magnetometer.
        result = sensors.isGpsAvailable() && sensors.isGyroscopeAvailable()
                && sensors.isAvailable("gravity") && sensors.isAvailable("magnetometer");
        break;
      case StopSignViolation:
        result = sensors.isGpsAvailable();
        break;

      case PhoneUse:
        result = PhoneUseDetector.isEnabled(sensors);
        break;
      case HardBrake:
        result = HardBrakeDetector.isReady(sensors);
        break;
      case Accident:
        result = hasAccelerometer(context);
        break;
      case DeviceInMount:
        result = sensors.isAccelerometerAvailable() && sensors.isGpsAvailable();
        break;
      default:
        // Unlisted types return false at once, without the debug log below.
        return false;
    }

    SdkLogger.logDebug("EventManagerUtil", "isSupportedOnDevice",
                       (eventType.name() + " isSupported on device: " + String.valueOf(result)), new Object[0]);
    return result;
  }

  /**
   * NearCollision maps to NearAccident and Collision to Accident; any type not listed maps to
   * null.
   */
  public static EventType fromPublicEventType(DrivingEventType eventType) {
    switch (eventType) {
      case DeviceInMount: return EventType.DeviceInMount;
      case PhoneUse: return EventType.PhoneUse;
      case PhoneTap: return EventType.PhoneTap;
      case Collision: return EventType.Accident;
      case NearCollision: return EventType.NearAccident;
      case AggressiveAcceleration: return EventType.AggressiveAcceleration;
      case HardBrake: return EventType.HardBrake;
      case HardTurn: return EventType.HardTurn;
      case OverSpeeding: return EventType.OverSpeeding;
      case StopSignViolation: return EventType.StopSignViolation;
      default: return null;
    }
  }

  /**
   * Inverse of fromPublicEventType for the same ten types; every other internal type gives null.
   */
  @Nullable
  public static DrivingEventType toPublicEventType(EventType eventType) {
    switch (eventType) {
      case DeviceInMount: return  DrivingEventType.DeviceInMount;
      case PhoneTap: return  DrivingEventType.PhoneTap;
      case Accident: return  DrivingEventType.Collision;
      case NearAccident: return DrivingEventType.NearCollision;
      case AggressiveAcceleration: return  DrivingEventType.AggressiveAcceleration;
      case HardBrake: return  DrivingEventType.HardBrake;
      case PhoneUse: return  DrivingEventType.PhoneUse;
      case HardTurn: return  DrivingEventType.HardTurn;
      case OverSpeeding: return  DrivingEventType.OverSpeeding;
      case StopSignViolation: return  DrivingEventType.StopSignViolation;
      default: return null;
    }
  }

  public static boolean isHighConfidenceNearAccident(Event event) {
    // True only for NearAccident events whose severity value maps to the HIGH availability level.
    return event.eventType == EventType.NearAccident && toAccidentConfidence(AvailabilityLevel.findByValue(event.severity)) == GallevoAccidentConfidence.HIGH;
  }

  public static boolean isSdkEventEnabled(Context context, String eventName) {
    // The native flag for the name and the foreground metadata flag must both be set.
    return cdetectorlibJNI.sbbbf9d0(eventName) && MetaDataFlags.isForegroundEnabled(context);
  }

  public static boolean isKnownSdkEvent(String event) {
    // The native check runs first; the local SDK_EVENT_IDS list is searched only when it says no.
    if (cdetectorlibJNI.s000ad23(event))
      return true;

    for (String sdkEventId : SDK_EVENT_IDS) {
      if (sdkEventId.equals(event))
        return true;
    }
    return false;
  }

  public static GallevoAccidentConfidence toAccidentConfidence(AvailabilityLevel level) {
    switch (level) {
      case LOW:
        return GallevoAccidentConfidence.LOW;
      case HIGH:
        return GallevoAccidentConfidence.HIGH;
      default:
        // Every level other than HIGH becomes LOW.
        return GallevoAccidentConfidence.LOW;
    }
  }

  /**
   * Mock collisions are told apart by the detector id that createMockAccidentEvent gives them.
   */
  public static boolean isMockCollision(Event event) { return event.eventDetectorId.equals("mock_collision") ? true : false;}

  public static Event createMockAccidentEvent(long timestamp,
                                              GallevoAccidentConfidence collisionConfidence,
                                              LocationPoint location) {
    JSONObject data = null;
    try {
      data = new JSONObject();
      // The id depends on the current driver id, so the same timestamp gives a different id for
      // another driver.
      data.put("accidentId", buildAccidentId(timestamp, GallevoImpl.sInstance.getSharedPreferences().getDriverId()));
    } catch (JSONException e) {
      SdkLogger.logDebug("EventManagerUtil", "saveAndGetFakeAccidentEvent", "Cannot add accident id to fake event", new Object[0]);
      // When the JSON fails, data is cleared and the event is stored with an empty data string.
      data = null;
    }

    // Only HIGH confidence gives HIGH severity; any other value, null included, gives LOW.
    AvailabilityLevel severity = collisionConfidence == GallevoAccidentConfidence.HIGH ?
            AvailabilityLevel.HIGH : AvailabilityLevel.LOW;

    Event.Builder eventBuilder = new Event.Builder(EventType.Accident, "mock_collision", timestamp, true);
    eventBuilder.severity = severity.value;
    // The start and end location are the same point.
    Event.Builder locatedBuilder = eventBuilder
            .setStartLocation(location.latitude, location.longitude)
            .setEndLocation(location.latitude, location.longitude);
    locatedBuilder.data = data == null ? "" : data.toString();
    Event fakeEvent = locatedBuilder.build();

    // Save the mock collision event
    DataStore storeManager = GallevoImpl.sInstance.getDataStore();
    storeManager.savePoint(fakeEvent);
    // The event is saved and flushed before it is returned, so it is already stored when the
    // caller gets it.
    storeManager.maybeFlush(true);

    return fakeEvent;
  }

  public static String buildAccidentId(long timestampMs, String driverId) {
    // Long.hashCode is (int)(v ^ (v >>> 32)); for timestamp 5 and driver id "A" (hash 65) this
    // gives 5 ^ 65 = 68, so the id is "68".
    return Integer.toString((Long.valueOf(timestampMs)).hashCode() ^ driverId.hashCode());
  }

  public static String getAccidentIdFromEvent(Event accidentEvent) {
    try{
      // A JSONException is thrown when data is empty, is not JSON or lacks accidentId; the id is
      // then rebuilt from the event timestamp and the current driver id, matching the mock event's
      // id if the driver id has not changed.
      return  new JSONObject(accidentEvent.data).getString("accidentId");
    } catch (JSONException e){
      SdkLogger.logDebug("EventManagerUtil", "getAccidentIdFromEvent", "Cannot fetch accidentId from accident event", new Object[0]);
      return buildAccidentId(accidentEvent.timestamp,
              GallevoImpl.sInstance.getSharedPreferences().getDriverId());
    }
  }

  public static Level toStarRatingLevel(Level level) {
    // Null becomes NA; any other level is returned as the same constant.
    if(level == null)
      return Level.NA;

    switch (level){
      case NA:
        return Level.NA;
      case ONE:
        return Level.ONE;
      case TWO:
        return Level.TWO;
      case THREE:
        return Level.THREE;
      case FOUR:
        return Level.FOUR;
      case FIVE:
        return Level.FIVE;
      default:
        return Level.NA;
    }
  }

  public static GallevoStarRating toPublicStarRating(@NonNull Level starRating) {
    // starRating must be non-null; a null would fail in the switch.
    switch (starRating){
      case NA: return GallevoStarRating.NOT_AVAILABLE;
      case ONE: return GallevoStarRating.ONE;
      case TWO: return GallevoStarRating.TWO;
      case THREE: return GallevoStarRating.THREE;
      case FOUR: return GallevoStarRating.FOUR;
      case FIVE: return GallevoStarRating.FIVE;
      default: return GallevoStarRating.NOT_AVAILABLE;
    }
  }

  /**
   * The native detector behind a detector kind, or null when the kind is detected in the SDK
   * itself (PhoneTap).
   */
  public static NativeDetector toNativeDetector(DetectorType detectorType) {
    return null;
  }
}
