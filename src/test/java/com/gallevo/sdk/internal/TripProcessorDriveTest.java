/*
 * Runs the SDK's trip pipeline the way a live trip does and checks what it stores and scores.
 * sdkConfig hand-encodes the Thrift event-detection config that enables the hard-brake and
 * speeding detectors, EventDetectorManager enables them on a TripProcessor, and a synthetic
 * 74-second northbound drive is fed in fix by fix with motion samples, then ended, flushed and
 * scored with TripUtil. A second test stores an unreadable stop-sign grid and checks that
 * StopSignViolationDetector still creates its trip processor. Store work runs through
 * onServiceThread, which runs each body on the SDK's service looper and rethrows its failure on
 * the test thread.
 */
package com.gallevo.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.data.TripTrail;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.BufferTransport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import okio.Buffer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.RobolectricTestRunner;

/**
 * A drive through the SDK's trip processor, as a trip runs it: detectors enabled from the SDK
 * config, fixes and motion fed in, the trip ended and scored.
 */
@RunWith(RobolectricTestRunner.class)
public class TripProcessorDriveTest {

  /**
   * A fixed start time makes the event offsets, the speed-limit timestamp and the fix timestamps
   * line up.
   */
  static final long T0 = 1_700_000_000_000L;
  /**
   * The detector ids come from the native library and are only passed on and compared.
   */
  static final String HARD_BRAKE_ID = cdetectorlibJNI.s2aade0e();
  static final String SPEEDING_ID = cdetectorlibJNI.s870f0a4();

  /** The event detection part of the SDK config a passed key check stores. */
  static byte[] sdkConfig(String hardBrakeId, String speedingId) throws Exception {
    Buffer buffer = new Buffer();
    // Thrift binary encoding into an okio Buffer, which is read out whole at the end.
    BinaryProtocol protocol = new BinaryProtocol(new BufferTransport(buffer));
    protocol.writeStructBegin("SdkConfig");
    // Field 3 of SdkConfig is the event-detection struct, whose field 1 maps event type values to
    // detector ids.
    protocol.writeFieldBegin("event_detection", 3, TType.STRUCT);
    protocol.writeStructBegin("EventDetectionConfig");
    protocol.writeFieldBegin("enabledEvents", 1, TType.MAP);
    // Two entries with i32 keys and string values; the count must match the pairs written below.
    protocol.writeMapBegin(TType.I32, TType.STRING, 2);
    protocol.writeI32(EventType.HardBrake.value);
    protocol.writeString(hardBrakeId);
    protocol.writeI32(EventType.OverSpeeding.value);
    protocol.writeString(speedingId);
    protocol.writeMapEnd();
    protocol.writeFieldEnd();
    // A field stop ends the inner struct, then the outer field ends and a second stop closes
    // SdkConfig.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
    protocol.writeFieldEnd();
    protocol.writeFieldStop();
    protocol.writeStructEnd();
    return buffer.readByteArray();
  }

  interface Body {
    void run() throws Exception;
  }

  /** Runs body on the SDK's service thread, the only one its store reads and writes from. */
  static void onServiceThread(Body body) throws Throwable {
    AtomicReference<Throwable> failure = new AtomicReference<>();
    // Posting to the service looper and idling it runs the body to completion before
    // onServiceThread returns.
    new Handler(ZdHandlers.getLooper()).post(() -> {
      try {
        body.run();
      } catch (Throwable t) {
        // Catching every Throwable, assertion errors included, carries the failure back to the
        // test instead of leaving it on the looper.
        failure.set(t);
      }
    });
    shadowOf(ZdHandlers.getLooper()).idle();
    if (failure.get() != null) {
      throw failure.get();
    }
  }

  @Test
  public void driveWithHardBrakeAndSpeedingIsDetectedStoredAndScored() throws Throwable {
    Context context = RuntimeEnvironment.getApplication();
    // Gives the simulated device GPS and an accelerometer before SensorAvailability.create is
    // called in drive.
    shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
    shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
        .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    // Stores the encoded config as a passed key check would, then reads it back in parsed form.
    SharedPreferenceStore.getInstance(context).setBinarySdkConfig(sdkConfig(HARD_BRAKE_ID, SPEEDING_ID));
    SdkConfig config = SharedPreferenceStore.getInstance(context).getSdkConfig();

    onServiceThread(() -> drive(context, config));
  }

  /** A stored stop-sign grid whose body is no JSON starts the detector on the empty default grid. */
  @Test
  public void anUnreadableStopSignGridFallsBackToTheDefault() throws Throwable {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferenceStore.getInstance(context).setConfiguration(new GallevoConfiguration("sdk-key", "driver-2"));
    SdkUtils.getSdkDirectory(context).mkdirs(); // made by the SDK's setup
    onServiceThread(() -> {
      DataStore dataStore = DataStore.openStore(context, "driver-2");
      dataStore.getStopSignGridCache().insert(
          new StopSignGrid(37, -123, TimeProvider.getTimestamp(), "busy".getBytes(), "driver-2"));
      StopSignViolationDetector detector =
          new StopSignViolationDetector(context, "driver-2", new CoroutineConfig(), dataStore, T0, true);
      GPS.Builder gps = new GPS.Builder();
      gps.timestamp = T0;
      gps.latitude = 37.5;
      gps.longitude = -122.5;
      // The fix is what sends the detector to its grid; the callback creates a processor only
      // after a grid loads successfully with the detector active, so a processor here means the
      // fallback path ran.
      detector.onGps(gps.build());
      assertNotNull(detector.getTripProcessor());
    });
  }

  void drive(Context context, SdkConfig config) throws Exception {
    DataStore dataStore = DataStore.openStore(context, "driver-1");
    TripProcessor processor = TripProcessor.createTripProcessor(dataStore, null, context);
    EventDetectorManager detectors = new EventDetectorManager(context, dataStore, config, processor);
    detectors.start(T0);
    // Posted limits of 35 mph, as the speed limit server answers.
    EnabledEventDetector.EnabledEventDetectorBuilder speeding =
        new EnabledEventDetector.EnabledEventDetectorBuilder();
    speeding.eventType = EventType.OverSpeeding;
    speeding.eventDetectorId = SPEEDING_ID;
    speeding.isProd = true;
    // The speed-limit payload holds one 35 mph limit starting at T0, so it covers the whole drive.
    detectors.enableDetector(SensorAvailability.create(context), speeding.build(),
        ("{\"speed_limits\":[{\"speed_limit_begin_timestamp\":" + T0 + ",\"speed_limit\":35}]}")
            .getBytes(), T0);
    processor.startTrip(T0, TripDetectionSource.Manual, null, false, true, false);

    // Heading north: 0 to 20 m/s at 2 m/s² (over 35 mph + 5 from 9 s), 60 s at 20 m/s with the
    // phone still in a mount, then a 5 m/s² stop.
    List<Double> speeds = new ArrayList<>();
    for (int i = 0; i <= 74; i++) {
      // Speeds per second: 2i m/s up to 20 at 10 s, 20 m/s through 70 s, then 15, 10, 5 and 0 m/s
      // at 71–74 s, 75 fixes in all.
      speeds.add(i <= 10 ? 2.0 * i : i <= 70 ? 20.0 : 20.0 - 5 * (i - 70));
    }
    double latitude = 37.0;
    GPS fix = null;
    for (int i = 0; i < speeds.size(); i++) {
      // Each step adds the second's trapezoid distance divided by 111 190 m per degree of
      // latitude; summed, that is 100 + 1200 + 40 = 1340 m, the distance asserted below.
      latitude += i == 0 ? 0 : (speeds.get(i - 1) + speeds.get(i)) / 2 / 111_190;
      GPS.Builder gps = new GPS.Builder();
      gps.timestamp = T0 + i * 1000L;
      gps.latitude = latitude;
      gps.longitude = -122.0;
      gps.rawSpeed = speeds.get(i);
      gps.horizontalAccuracy = 5;
      fix = gps.build();
      // Each fix is saved to the store and then processed, in that order.
      dataStore.savePoint(fix);
      processor.processGps(fix);
      // Motion is fed only while cruising, from 11 s to 69 s: 59 samples, each half a second after
      // its fix with a small z rotation, backing the mount fraction of 1.0 asserted below.
      if (i > 10 && i < 70) {
        Motion.MotionBuilder motion = new Motion.MotionBuilder();
        motion.timestamp = fix.timestamp + 500;
        motion.gyroscopeZ = 0.05;
        processor.processMotion(motion.build());
      }
    }
    long end = fix.timestamp;
    // The trip ends at the last fix, 74 s in; stopping the detectors and then force-flushing
    // writes their events before they are read.
    processor.endTrip(end, fix, TripStopReason.ManualStop);
    detectors.stopAll(end);
    dataStore.maybeFlush(true);

    List<String> events = new ArrayList<>();
    for (Event event : dataStore.getEvents(T0, end, -1, true)) {
      // Each event renders as type@seconds after T0, followed by its detector id.
      events.add(event.eventType + "@" + (event.timestamp - T0) / 1000 + " " + event.eventDetectorId);
    }
    // Speeding starts at 9 s, the first fix above 40 mph (17.9 m/s), at 18 m/s; the hard brake is
    // at 70 s, where the 5 m/s² stop begins.
    assertEquals("[OverSpeeding@9 " + SPEEDING_ID + ", HardBrake@70 " + HARD_BRAKE_ID + "]",
        events.toString());
    List<TripTrail> trail = dataStore.getTripTrails(T0, end, -1);
    assertEquals(36, trail.size());
    assertTrue(trail.get(0).isSpeedLimitPoint);
    // The distance is read from the processor's trip features JSON and must be within 1 m of 1340.
    double distance = new JSONObject(processor.getTripFeatures().value("trip")).getDouble("distance_m");
    assertEquals(1340, distance, 1);
    assertEquals(1.0, processor.getTripStats().getMountFraction(), 0);

    // A Trip built from the processor's stats is what TripUtil.scoreTrip scores; the second flush
    // stores the insight that is read back.
    Trip trip = new Trip();
    trip.timestamp = T0;
    trip.timestampEnd = end;
    trip.distance = distance;
    trip.nonIdleTimeMillis = processor.getTripStats().getNonIdleTime();
    trip.numLeftTurns = processor.getTripStats().getLeftTurns();
    trip.numRightTurns = processor.getTripStats().getRightTurns();
    TripUtil.scoreTrip(context, trip, dataStore);
    dataStore.maybeFlush(true);
    TripInsight insight = dataStore.getTripInsights(T0, T0, 1).get(0);
    assertEquals(0.9, insight.hardBrakeScore, 0.001);
    assertEquals(Level.FIVE, insight.hardBrakeRating);
    // 61 000 ms matches the span over the limit, from 9 s to 70 s; 1 − 61/73 ≈ 0.164.
    assertEquals(1 - 61_000.0 / 73_000, insight.overSpeedingScore, 0.001);
    assertEquals(Level.ONE, insight.overSpeedingRating);
    // The overall score is the mean of the two scores: (0.9 + 0.164) / 2 ≈ 0.532.
    assertEquals((0.9 + insight.overSpeedingScore) / 2, insight.gallevoScore, 0.001);
  }
}
