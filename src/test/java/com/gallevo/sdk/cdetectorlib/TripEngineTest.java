/*
 * Drives the trip processor and scorer with simulated drives and checks what they report. Drive
 * turns a 1 Hz model of speed, acceleration and heading into GPS fixes fed to a CTripProcessor.
 * Recorder collects the processor's callbacks, writing each event as its type and whole seconds
 * since T0. Each test builds a processor and registers its detectors, adds any speed limit data,
 * and creates a Drive, which makes the first call and the first fix. It then runs seconds of
 * driving, calls end, and asserts on the events, the trip stats and, in the first test, a
 * CTripScorer score built from the saved events.
 */
package com.gallevo.sdk.cdetectorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.gallevo.sdk.internal.AvailabilityLevel;
import com.gallevo.sdk.internal.Level;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The trip processor and scorer, driven the way the SDK drives them, with made-up drives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripEngineTest {

  /**
   * Start time of every drive in epoch milliseconds; event and walking times are reported relative
   * to it.
   */
  static final long T0 = 1_700_000_000_000L;
  /** A little under a degree's 111 195 m, so no step falls short of its length by rounding. */
  static final double METERS_PER_DEGREE = 111_190;

  /** What the processor reported, copied out of the callbacks. */
  static class Recorder extends CTripProcessorCallbackIf {
    final List<String> events = new ArrayList<>();
    final List<String> eventData = new ArrayList<>();
    final List<Integer> severities = new ArrayList<>();
    /**
     * Only type, start, end and detector id are copied, enough to rebuild CEventData for the
     * scorer; data and severity are kept as strings and ints above.
     */
    final List<CEvent> saved = new ArrayList<>();
    int trailPoints, speedLimitPoints;
    final List<String> walking = new ArrayList<>();

    @Override
    public void saveEvent(CEvent event) {
      // Integer division truncates, so an event at T0 + 9 500 ms reads "@9".
      events.add(event.getEventType() + "@" + (event.getTimestamp() - T0) / 1000);
      eventData.add(event.getData());
      severities.add(event.getSeverity().value);
      CEvent copy = new CEvent();
      copy.setEventType(event.getEventType());
      copy.setTimestamp(event.getTimestamp());
      copy.setTimestampEnd(event.getTimestampEnd());
      copy.setEventDetectorId(event.getEventDetectorId());
      saved.add(copy);
    }

    @Override
    public void saveTripTrailPoint(CTripTrailPoint point) {
      trailPoints++;
      speedLimitPoints += point.getIsSpeedLimitPoint() ? 1 : 0;
    }

    @Override
    public void walkingDetected(long timestamp) {
      walking.add("walking@" + (timestamp - T0) / 1000);
    }

    @Override
    public void walkingStopped(long timestamp) {
      walking.add("stopped@" + (timestamp - T0) / 1000);
    }
  }

  /** A car that drives at 1 Hz from a fixed start, turning by turnRates (degrees a second). */
  static class Drive {
    final CTripProcessor processor;
    long time = T0;
    /**
     * Heading is in degrees clockwise from north (0 moves latitude up, 90 moves longitude up);
     * speed is in m/s.
     */
    double latitude = 37.0, longitude = -122.0, heading, speed;

    Drive(CTripProcessor processor) {
      this.processor = processor;
      // Called once with the processor, T0 and 2 before the first fix at T0.
      cdetectorlibJNI.s9cad45b_s2fc397f(processor.swigCPtr, processor, T0, 2);
      fix();
    }

    void fix() {
      processor.processGpsBatch(new CGps(time, latitude, longitude, speed, heading, 5));
    }

    /** One second at a constant acceleration and turn rate. */
    Drive second(double acceleration, double turnRate) {
      // The mean speed of a second at constant acceleration is its distance, e.g. from 0 at 2 m/s²
      // the car moves 1 m. The heading changes first, so the whole step goes along the new
      // heading.
      double average = speed + acceleration / 2;
      heading += turnRate;
      latitude += average * Math.cos(Math.toRadians(heading)) / METERS_PER_DEGREE;
      // Longitude degrees shrink with cos(latitude), so the east step is scaled up using the
      // already updated latitude.
      longitude += average * Math.sin(Math.toRadians(heading))
          / (METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude)));
      speed += acceleration;
      time += 1000;
      fix();
      return this;
    }

    Drive seconds(int count, double acceleration, double turnRate) {
      for (int i = 0; i < count; i++) {
        second(acceleration, turnRate);
      }
      return this;
    }

    void end() {
      cdetectorlibJNI.s9cad45b_s3c421d5(processor.swigCPtr, processor, time, 0, null, 1);
    }
  }

  static CTripProcessor processor(Recorder recorder, String... detectorIds) {
    CTripProcessor.Config config = new CTripProcessor.Config();
    config.setLoggerConfig(new CLoggerConfig());
    CTripProcessor processor = new CTripProcessor(config, recorder);
    for (String id : detectorIds) {
      // Each registration must return 0, or the test fails before any driving.
      assertEquals(0, cdetectorlibJNI.s9cad45b_sd4a02a3__SWIG_0(processor.swigCPtr, processor, id));
    }
    return processor;
  }

  /**
   * A single limit in mph that applies from T0 onward, as UTF-8 JSON bytes.
   */
  static byte[] speedLimit(double mph) {
    return ("{\"speed_limits\":[{\"speed_limit_begin_timestamp\":" + T0 + ",\"speed_limit\":" + mph
        + "}]}").getBytes();
  }

  /**
   * With no events this still gives the detector an entry with an empty list, as the second entry
   * below uses.
   */
  static CEventData eventData(String detectorId, CEvent... events) {
    CEventList list = new CEventList();
    for (CEvent event : events) {
      list.add(event);
    }
    CEventData data = new CEventData();
    data.setDetectorId(detectorId);
    data.setEvents(list);
    return data;
  }

  @Test
  public void driveWithHardBrakeAndSpeedingGivesEventsTrailDistanceAndScore() throws Exception {
    Recorder recorder = new Recorder();
    CTripProcessor processor = processor(recorder, cdetectorlibJNI.s2aade0e(),
        cdetectorlibJNI.s103131b());
    String speeding = cdetectorlibJNI.s870f0a4();
    assertTrue(cdetectorlibJNI.sbbbf9d0(speeding));
    assertEquals(0, cdetectorlibJNI.s9cad45b_sd4a02a3__SWIG_1(processor.swigCPtr, processor,
        speeding, speedLimit(35)));

    // 0 to 20 m/s at 2 m/s² (over 35 mph + 5 from 9 s), 60 s at 20 m/s, then a 5 m/s² stop.
    Drive drive = new Drive(processor).seconds(10, 2, 0).seconds(60, 0, 0).seconds(4, -5, 0);
    drive.end();

    // 40 mph is 17.88 m/s: speed is 16 m/s at 8 s and 18 m/s at 9 s. Braking starts at 70 s, after
    // 10 s of acceleration and 60 s of cruise.
    assertEquals("[OverSpeeding@9, HardBrake@70]", recorder.events.toString());
    JSONObject speedingData = new JSONObject(recorder.eventData.get(0));
    assertEquals(35, speedingData.getDouble("speed_limit_mph"), 0.01);
    assertEquals(20 / 0.44704, speedingData.getDouble("max_user_speed_mph"), 0.01);
    assertEquals(AvailabilityLevel.HIGH.value, (int) recorder.severities.get(1));
    // 100 + 1200 + 40 m of road.
    CTripStats stats = processor.getTripStats();
    assertEquals(1340, new JSONObject(processor.getTripFeatures().value("trip"))
        .getDouble("distance_m"), 1);
    assertEquals(73_000, stats.getNonIdleTime());
    assertEquals(36, recorder.trailPoints);
    assertEquals(8, recorder.speedLimitPoints);

    CTripInfo info = new CTripInfo();
    // Same 1340 m the trip features report.
    info.setDistance(1340);
    info.setNonIdleTimeMillisecond(stats.getNonIdleTime());
    CEventDataList events = new CEventDataList();
    // saved holds events in report order, so index 0 is the speeding event and index 1 the hard
    // brake; each is paired with its own detector id.
    events.add(eventData(cdetectorlibJNI.s2aade0e(), recorder.saved.get(1)));
    events.add(eventData(cdetectorlibJNI.s103131b()));
    events.add(eventData(speeding, recorder.saved.get(0)));
    CTripScore score = new CTripScorer(new CTripScorer.Config())
        .computeTripScore(info, events);
    assertEquals(0.9, score.getHardBrakeScore(), 0.001);
    assertEquals(Level.FIVE, score.getHardBrakeRating());
    assertEquals(1, score.getAccelerationScore(), 0.001);
    // Speeding lasts from 9 s until braking at 70 s, 61 s of the 73 s of non-idle time.
    assertEquals(1 - 61_000.0 / 73_000, score.getSpeedingScore(), 0.001);
    assertEquals(Level.ONE, score.getSpeedingRating());
    assertEquals(-1, score.getPhoneUseScore(), 0);
    assertEquals(Level.NA, score.getPhoneUseRating());
    // Phone use scores -1 with rating NA, so the overall score averages only the other three.
    assertEquals((0.9 + 1 + score.getSpeedingScore()) / 3, score.getOverallScore(), 0.001);
    assertEquals(Level.THREE, score.getOverallRating());
  }

  @Test
  public void hardBrakeAndRapidAccelerationStartAtTheirThresholds() {
    Recorder recorder = new Recorder();
    CTripProcessor processor = processor(recorder, cdetectorlibJNI.s2aade0e(),
        cdetectorlibJNI.s103131b());
    // Reaches 20 m/s at 10 s before the threshold steps.
    Drive drive = new Drive(processor).seconds(10, 2, 0);
    drive.second(-3.4, 0).seconds(5, 0, 0).second(-3.6, 0).seconds(5, 0, 0);
    drive.second(2.9, 0).seconds(5, 0, 0).second(3.1, 0).seconds(5, 0, 0).second(4.5, 0);
    drive.end();
    // -3.4 m/s² at 10 s and +2.9 m/s² at 22 s stay silent. -3.6 at 16 s, +3.1 at 28 s and +4.5 at
    // 34 s fire, at the start of their second. The +4.5 step alone gets severity 2.
    assertEquals("[HardBrake@16, AggressiveAcceleration@28, AggressiveAcceleration@34]",
        recorder.events.toString());
    assertEquals("[1, 1, 2]", recorder.severities.toString());
  }

  @Test
  public void speedingNeedsTheMarginOverTheLimitFor15Seconds() {
    Recorder recorder = new Recorder();
    CTripProcessor processor = processor(recorder);
    cdetectorlibJNI.s9cad45b_sd4a02a3__SWIG_1(processor.swigCPtr, processor,
        cdetectorlibJNI.s870f0a4(), speedLimit(30));
    Drive drive = new Drive(processor);
    // 34.9 mph sits just under the 35 mph margin over the 30 mph limit; the 0.2 mph steps cross
    // it.
    drive.speed = 34.9 * 0.44704;
    drive.seconds(30, 0, 0);
    // Over the margin from 31 s to 44 s (13 s): too short, no event.
    drive.second(0.2 * 0.44704, 0).seconds(13, 0, 0).second(-0.2 * 0.44704, 0).seconds(5, 0, 0);
    // Over again from 51 s to 66 s (15 s), which is reported at its start, 51.
    drive.second(0.2 * 0.44704, 0).seconds(15, 0, 0).second(-0.2 * 0.44704, 0);
    drive.end();
    assertEquals("[OverSpeeding@51]", recorder.events.toString());
  }

  @Test
  public void hardTurnsAndTurnCountsFollowTheHeading() throws Exception {
    Recorder recorder = new Recorder();
    CTripProcessor processor = processor(recorder, cdetectorlibJNI.s54a9424());
    Drive drive = new Drive(processor);
    drive.speed = 10;
    // 10 m/s at 21° a second is 3.7 m/s² sideways; at 25° a second, 4.4 m/s².
    drive.seconds(5, 0, 0).seconds(4, 0, 21).seconds(5, 0, 0).seconds(4, 0, -25).seconds(5, 0, 0);
    drive.end();
    assertEquals("[HardTurn@14]", recorder.events.toString());
    String turnType = new JSONObject(recorder.eventData.get(0))
        .getString(cdetectorlibJNI.CHardTurnEvent_turnTypeKey());
    // The turn type string of this left turn maps to 0.
    assertEquals(0, cdetectorlibJNI.CHardTurnEvent_turnTypeFromString(turnType));
    CTripStats stats = processor.getTripStats();
    assertEquals(1, stats.getLeftTurns());
    assertEquals(1, stats.getRightTurns());
  }

  @Test
  public void phoneUseCollisionAndWalkingStartAtTheirThresholds() {
    Recorder recorder = new Recorder();
    CTripProcessor processor = processor(recorder, cdetectorlibJNI.s5211a37(),
        cdetectorlibJNI.s6b1376f());
    processor.enableAlarmDetection();
    processor.enableTripEndDetector();
    Drive drive = new Drive(processor);
    drive.speed = 10;
    // t is T0 + 1 000, so the motion samples below land at 1 s, 11 s and 21 s.
    drive.second(0, 0);
    long t = drive.time;
    processor.processMotionSample(new CMotion(t + 100, 0, 0, 0, 0.9, 0, 0, false));
    // The 0.9 sample at 1 s stays silent and the 1.1 sample at 11 s gives PhoneUse@11.
    processor.processMotionSample(new CMotion(t + 10_000, 0, 0, 0, 0, 1.1, 0, false));
    processor.processMotionSample(new CMotion(t + 20_000, 0, 0, 0, 0, 0, 0, false));
    CSensorsBufferedForwarder forwarder = new CSensorsBufferedForwarder(processor);
    double g = 9.81;
    // 3.9 g at 31 s stays silent and 4.1 g at 33 s gives Collision@33.
    forwarder.process100HzData(true, t + 30_000, 0, 0, 3.9 * g, true, t + 32_000, 0, 4.1 * g, 0,
        false, -1, 0, 0, 0);
    // Walking: slow, and the acceleration spreading by 0.8 m/s², then 1.2 m/s².
    drive.seconds(1, -9, 0);
    // 50 samples every 200 ms from 41 s; the first 25 swing ±0.8 around 2, the last 25, from 46 s,
    // swing ±1.2.
    for (int i = 0; i < 50; i++) {
      double spread = i < 25 ? 0.8 : 1.2;
      processor.processMotionSample(new CMotion(t + 40_000 + i * 200, 0, 0,
          2 + (i % 2 == 0 ? spread : -spread), 0, 0, 0, false));
    }
    drive.end();
    assertEquals("[PhoneUse@11, Collision@33]", recorder.events.toString());
    // Walking is reported at 48 s, two seconds into the wider swing, and never stops before the
    // end.
    assertEquals("[walking@48]", recorder.walking.toString());
  }
}
