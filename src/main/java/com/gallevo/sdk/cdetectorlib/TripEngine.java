/*
 * Runs one trip at a time for the JNI layer. startTrip clears the per-trip counters and makes
 * fresh Runs. The process methods then feed in GPS, motion, 100 Hz and barometer samples, each
 * ignored unless a trip is active, and endTrip closes the open runs, writes a last trail point and
 * decides transit. GPS points drive distance, moving time, turn counts, trail points and the
 * brake, acceleration, hard turn and speeding runs; motion and 100 Hz samples drive phone use,
 * collision, walking and the DVP counters, placed at the last GPS position. A finished run goes
 * through report, which filters it by the detectors map and hands an Event to the callback
 * director, as trail() does with trail points. enableEventDetector refuses while a trip is active,
 * and the static score works from finished event lists alone.
 */
package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI.Director;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI.Event;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI.EventData;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI.Gps;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI.Motion;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI.ProcessorConfig;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI.TrailPoint;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI.TripInfo;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI.TripScore;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI.TripStats;
import com.gallevo.sdk.internal.AvailabilityLevel;
import com.gallevo.sdk.internal.DrivingEventType;
import com.gallevo.sdk.internal.Level;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trip processor and trip scorer of the detection library, in Java, with plain thresholds,
 * each documented where it is defined. Units: time in ms, positions in degrees, distances in m,
 * speeds in m/s, accelerations in m/s².
 *
 * <p>Three parts stand in for classifiers that need trained models the project does not have: the
 * driver-vs-passenger (DVP) detector only gathers its features (the server classifies them); the
 * transit classifier only checks whether the trip ran along the railway nodes it is given; the
 * stop-sign model keeps the stop signs it is given and reports no violation.
 */
final class TripEngine {
  /**
   * Each id is written into its events' eventDetectorId, is the key report looks up in detectors,
   * and is returned by the JNI global functions.
   */
  static final String HARD_BRAKE_ID = "hard_brake_v1";
  static final String ACCELERATION_ID = "rapid_acceleration_v1";
  static final String SPEEDING_ID = "posted_speeding_v1";
  static final String HARD_TURN_ID = "hard_turn_v1";
  static final String PHONE_USE_ID = "phone_use_v1";
  static final String COLLISION_ID = "collision_v1";
  static final String STOP_SIGN_ID = "stop_sign_v1";
  static final String STOP_SIGN_MODEL_ID = "stop_sign_model_v1";
  /**
   * Used as the key of the entry that features() adds when the DVP detector is on.
   */
  static final String DVP_VERSION = "dvp_features_v1";
  /** The detector ids; a detector's code is its place here. */
  static final List<String> DETECTOR_IDS = Arrays.asList(HARD_BRAKE_ID, ACCELERATION_ID,
      SPEEDING_ID, HARD_TURN_ID, PHONE_USE_ID, COLLISION_ID, STOP_SIGN_ID, STOP_SIGN_MODEL_ID);
  /** Hard turn directions, by their code (SdkUtils.HardTurnType). */
  static final List<String> TURN_TYPES = Arrays.asList("left", "right");

  /** Fixes less accurate than this (m) are skipped, the limit the SDK's own GPS queries use. */
  static final int MAX_ACCURACY_M = 65;
  /** Fixes further apart than this are a gap: no events, turns or moving time across it. */
  static final long MAX_GAP_MS = 10_000;
  /** At or above this speed the vehicle is moving (non-idle time, turns, phone use, mount). */
  static final double MOVING_MPS = 2.0;
  /** Deceleration between two fixes at or above 3.5 m/s² (7.8 mph/s) is a hard brake, HIGH from 5. */
  static final double HARD_BRAKE_MPS2 = 3.5, HARD_BRAKE_HIGH_MPS2 = 5.0;
  /** Acceleration at or above 3 m/s² is rapid; above 4.4 it is HIGH, the split SdkUtils uses. */
  static final double RAPID_ACCEL_MPS2 = 3.0, RAPID_ACCEL_HIGH_MPS2 = 4.4;
  /** Lateral acceleration (speed times turn rate) at or above 4 m/s² (0.4 g) is a hard turn. */
  static final double HARD_TURN_MPS2 = 4.0;
  /** The heading is taken between fixes at least this far apart (m). */
  static final double HEADING_MIN_M = 5;
  /** A heading change of 60° in one direction counts a turn; steps under 2° end it. */
  static final double TURN_DEG = 60, TURN_STEP_MIN_DEG = 2;
  /** Over the posted limit by more than 5 mph, for 15 s or more, is speeding. */
  static final double SPEEDING_MARGIN_MPS = 5 * 0.44704;
  /**
   * report measures a run from its first to its last over-limit point, so over-limit points at 0 s
   * and 14 s give no event while 0 s and 15 s do.
   */
  static final long SPEEDING_MIN_MS = 15_000;
  /** A rotation rate at or above 1 rad/s while moving is phone handling; pauses up to 5 s join. */
  static final double PHONE_USE_RADPS = 1.0;
  /**
   * With phone use, a 3 s pause between two fast rotations keeps one run, while a slow sample 6 s
   * after the last fast one closes it.
   */
  static final long PHONE_USE_GAP_MS = 5_000;
  /** A rotation rate below 0.2 rad/s while moving counts as a mounted phone. */
  static final double MOUNTED_RADPS = 0.2;
  /** An acceleration of 4 g or more is a collision, HIGH from 8 g; peaks within 1 s join. */
  static final double COLLISION_MPS2 = 4 * 9.81, COLLISION_HIGH_MPS2 = 8 * 9.81;
  /**
   * Two impacts 0.8 s apart make one collision event with the larger peak; impacts 1.5 s apart
   * make two, provided a quieter sample arrives in between to close the first run.
   */
  static final long COLLISION_GAP_MS = 1_000;
  /**
   * Walking, looked for while the trip end detector is on: slower than 2.5 m/s, with the
   * acceleration over the last 5 s (at least 10 samples) spreading by a standard deviation of
   * 1 m/s² or more, as steps make it.
   */
  static final long WALKING_WINDOW_MS = 5_000;
  /**
   * The spread alone is not enough: fewer than WALKING_MIN_SAMPLES samples in the window never
   * reads as walking, however much they vary.
   */
  static final double WALKING_STD_MPS2 = 1.0, WALKING_MAX_MPS = 2.5;
  static final int WALKING_MIN_SAMPLES = 10;
  /** The trail keeps a fix 25 m or more from the last kept one; every 200 m one is a speed-limit query point. */
  static final double TRAIL_SPACING_M = 25, SPEED_LIMIT_SPACING_M = 200;
  /** Bicycling: a minute or more moving, never above 11 m/s (25 mph), averaging 3 m/s or more. */
  static final double BICYCLE_MAX_MPS = 11, BICYCLE_MIN_MPS = 3;
  /**
   * Example for isBicyclingDetected: 600 m moved in 120 000 ms of moving time gives 5 m/s, which
   * counts if the top speed seen stayed at or below 11 m/s.
   */
  static final long BICYCLE_MIN_MS = 60_000;
  /** Transit: 80% or more of the trip's fixes within 50 m of a railway node. */
  static final double TRANSIT_NODE_M = 50, TRANSIT_FRACTION = 0.8;
  /** Scores lose 0.1 per event per 10 km (or per 10 turns for hard turns), at least one unit. */
  static final double EVENT_PENALTY = 0.1;

  /**
   * Held by reference, so changes made through the config setters after construction reach the
   * engine; read for the logger on every log call and for country, device type and sensors in
   * features().
   */
  final ProcessorConfig config;
  /**
   * Key of the callback director in cdetectorlibJNI.objects, resolved again by callback() on each
   * use; when it resolves to nothing, events and trail points are built and then dropped.
   */
  final long callback;
  /** Enabled detectors by id, with the time from which their events count. */
  final Map<String, Long> detectors = new LinkedHashMap<>();
  /** Posted speed limits (m/s, NaN when not known) by the time from which each applies. */
  final TreeMap<Long, Double> speedLimits = new TreeMap<>();
  /**
   * Railway nodes as [latitude, longitude] pairs, kept across trips until cleared through the JNI
   * and read by isTransit.
   */
  final List<double[]> railwayNodes = new ArrayList<>();
  /**
   * Stop signs as [latitude, longitude] pairs, appended by addStopSignData and cleared through the
   * JNI.
   */
  final List<double[]> stopSigns = new ArrayList<>();
  /**
   * Key of the data source director; 0 makes isTransit return false without asking for points.
   */
  long dataSource;
  /**
   * Set through the JNI setters and kept across trips: tripEndDetector gates walking,
   * bicyclingDetector gates isBicyclingDetected, dvpDetector gates the DVP features,
   * alarmDetection gates collisions and highFreqReplay stops trail output.
   */
  boolean tripEndDetector, bicyclingDetector, dvpDetector, alarmDetection, realTimeDriver,
      highFreqReplay;

  /**
   * active runs from startTrip to endTrip; ended stays true after endTrip until the next
   * startTrip; walking is the last state told to the callback; transit is fixed at endTrip.
   */
  boolean active, ended, walking, transit;
  /**
   * nonIdleTime and movingTime grow by the same amounts: only intervals of at most MAX_GAP_MS
   * whose mean speed is at least MOVING_MPS count.
   */
  long startTime, endTime, nonIdleTime, movingTime;
  /**
   * startType and endReason pass through to features() unchanged; the turn counts come from
   * countTurn.
   */
  int startType, endReason, leftTurns, rightTurns;
  /**
   * The last accepted GPS point: a later point must be strictly newer to be taken, motion events
   * take its position and processMotion reads its speed.
   */
  Gps last;
  /**
   * The last point handed to the callback, null until the first GPS point of a trip; endTrip
   * compares its time with last's.
   */
  TrailPoint lastTrail;
  /**
   * heading is NaN until a step of HEADING_MIN_M sets it, and again after a gap. turnAngle is the
   * signed sum of the current turn, right positive. distance includes gapDistance. sinceTrail and
   * sinceSpeedLimitPoint are metres since the last trail point and the last speed-limit point.
   */
  double heading, turnAngle, distance, gapDistance, movingDistance, maxSpeed, sinceTrail,
      sinceSpeedLimitPoint;
  /**
   * Counters behind the DVP features and the mount fraction; movingMotion and mountedMotion count
   * only samples taken while the last point's speed was at least MOVING_MPS.
   */
  int motionSamples, rotationSamples, movingMotion, mountedMotion, nearSamples, pressureSamples;
  /**
   * minPressure and maxPressure hold a value only once pressureSamples is above zero; startTrip
   * leaves them, and the first sample of a trip overwrites them.
   */
  double rotationSum, minPressure, maxPressure;
  /**
   * Motion samples of the last WALKING_WINDOW_MS, oldest first.
   */
  final ArrayDeque<Motion> recentMotion = new ArrayDeque<>();
  /**
   * Created by startTrip and null before it; the active checks keep every method that uses them
   * from running before then.
   */
  Run brake, acceleration, turn, speeding, phoneUse, collision;

  TripEngine(ProcessorConfig config, long callback) {
    this.config = config;
    this.callback = callback;
  }

  /** A stretch of samples over which a rule holds, reported as one event once it stops holding. */
  final class Run {
    final String detectorId;
    final DrivingEventType type;
    /** How long (ms) the rule may stop holding without ending the run. */
    final long gap;
    /**
     * start is the from point of the first holding step, null while no run is open; end is the to
     * point of the latest holding step, used to time the gap and as the event's end.
     */
    Gps start, end;
    /**
     * max, sum and count cover the values of holding steps; max starts at 0, below every value
     * that can hold. processGps writes limit for speeding and sign for turns, and end() resets
     * neither.
     */
    double max, sum, limit, sign;
    int count;

    Run(String detectorId, DrivingEventType type, long gap) {
      this.detectorId = detectorId;
      this.type = type;
      this.gap = gap;
    }

    /**
     * A holding step opens the run at from if none is open, moves end to to and folds value into
     * max, sum and count. A non-holding step only closes an open run once to is more than gap ms
     * past end, so with gap 0 any later failing sample closes it, but one at the same time as end
     * does not. Example with gap 5000: holds at 1000, a pause at 4000 keeps the run open, a hold
     * at 5000 moves end to 5000, and a pause at 10 500 closes it.
     */
    void step(boolean holds, double value, Gps from, Gps to) {
      if (!holds) {
        if (start != null && to.timestamp - end.timestamp > gap) {
          end();
        }
        return;
      }
      if (start == null) {
        start = from;
      }
      end = to;
      max = Math.max(max, value);
      sum += value;
      count++;
    }

    /**
     * Reports an open run, then clears it so the next holding step opens a new one; on a closed
     * run it only resets.
     */
    void end() {
      if (start != null) {
        report(this);
      }
      start = null;
      end = null;
      max = sum = 0;
      count = 0;
    }
  }

  /**
   * Clears the per-trip state but keeps detectors, speed limits, railway nodes, stop signs, the
   * data source and the flags, so these are set up once and reused by later trips. The Runs are
   * new objects, so a run still open from an earlier trip is not reported.
   */
  void startTrip(long startTime, int startType) {
    active = true;
    ended = walking = transit = false;
    this.startTime = startTime;
    this.startType = startType;
    nonIdleTime = movingTime = 0;
    leftTurns = rightTurns = 0;
    last = null;
    lastTrail = null;
    // NaN makes the first bearing of the trip only set heading, without counting as a turn.
    heading = Double.NaN;
    turnAngle = distance = gapDistance = movingDistance = maxSpeed = 0;
    sinceTrail = sinceSpeedLimitPoint = 0;
    motionSamples = rotationSamples = movingMotion = mountedMotion = nearSamples = 0;
    pressureSamples = 0;
    rotationSum = 0;
    recentMotion.clear();
    // Only phone use and collision tolerate pauses; the other four close on the first later sample
    // where their rule fails.
    brake = new Run(HARD_BRAKE_ID, DrivingEventType.HardBrake, 0);
    acceleration = new Run(ACCELERATION_ID, DrivingEventType.AggressiveAcceleration, 0);
    turn = new Run(HARD_TURN_ID, DrivingEventType.HardTurn, 0);
    speeding = new Run(SPEEDING_ID, DrivingEventType.OverSpeeding, 0);
    phoneUse = new Run(PHONE_USE_ID, DrivingEventType.PhoneUse, PHONE_USE_GAP_MS);
    collision = new Run(COLLISION_ID, DrivingEventType.Collision, COLLISION_GAP_MS);
    // Level 1 is info in cdetectorlibJNI.log.
    cdetectorlibJNI.log(config.loggerConfig, 1, "TripProcessor", "Trip started at " + startTime);
  }

  /**
   * Does nothing unless a trip is active. The closing GPS point goes through processGps first so
   * it can still extend or close runs, then every run is closed, which reports it, then a final
   * trail point ends the trail at the last accepted point.
   */
  void endTrip(long endTime, Gps gps, int endReason) {
    if (!active) {
      return;
    }
    // processGps drops a null or inaccurate point, so the trip still ends with what was processed
    // before.
    processGps(gps);
    for (Run run : Arrays.asList(brake, acceleration, turn, speeding, phoneUse, collision)) {
      run.end();
    }
    // Setting both counters to their spacing forces trail() to write this point and mark it as a
    // speed-limit point; the step is skipped when the last accepted point already is the last
    // trail point, and in a high-frequency replay trail() still writes nothing.
    if (last != null && lastTrail != null && lastTrail.timestamp != last.timestamp) {
      sinceTrail = TRAIL_SPACING_M;
      sinceSpeedLimitPoint = SPEED_LIMIT_SPACING_M;
      trail(last, 0);
    }
    // endTime has to be set before isTransit, which asks the data source for the points between
    // startTime and endTime.
    this.endTime = endTime;
    this.endReason = endReason;
    transit = isTransit();
    active = false;
    ended = true;
    cdetectorlibJNI.log(config.loggerConfig, 1, "TripProcessor",
        "Trip ended at " + endTime + " after " + Math.round(distance) + " m");
  }

  /**
   * Refuses during a trip and for ids outside DETECTOR_IDS. A non-null config is read as speed
   * limits for any id, before the duplicate check, so a repeat call with a config reloads the
   * limits and returns 0 while the detector keeps its enable time. A new detector gets
   * Long.MIN_VALUE, so report counts its events from any time.
   */
  int enableEventDetector(String detectorId, byte[] detectorConfig) {
    if (active) {
      return 3; // ERR_TRIP_IN_PROGRESS
    }
    if (!DETECTOR_IDS.contains(detectorId)) {
      return 1; // ERR_COMPONENT_NOT_SUPPORTED
    }
    // readSpeedLimits clears the limits first, so a config that fails to parse leaves no limits
    // known and the detector not newly added.
    if (detectorConfig != null && !readSpeedLimits(detectorConfig)) {
      return 4; // ERR_OTHER
    }
    // A detector added for a replay keeps the time it was added with and takes its config here.
    if (detectors.containsKey(detectorId) && detectorConfig == null) {
      return 2; // ERR_COMPONENT_ALREADY_ENABLED
    }
    if (!detectors.containsKey(detectorId)) {
      detectors.put(detectorId, Long.MIN_VALUE);
    }
    return 0;
  }

  /**
   * Enabling sets or overwrites the time from which the detector's events count, and ids outside
   * DETECTOR_IDS are not added. Disabling removes the id whatever it is. Unlike
   * enableEventDetector, there is no active-trip check.
   */
  void addEventDetector(String detectorId, long timestamp, boolean enabled) {
    if (!enabled) {
      detectors.remove(detectorId);
    } else if (DETECTOR_IDS.contains(detectorId)) {
      detectors.put(detectorId, timestamp);
    }
  }

  /**
   * Speed limits as the speed limit server answers:
   * {"speed_limits": [{"speed_limit_begin_timestamp": ms, "speed_limit": mph or null}, ...]}.
   * An empty config means no limits are known.
   */
  boolean readSpeedLimits(byte[] data) {
    // Each config replaces the previous limits instead of adding to them.
    speedLimits.clear();
    if (data.length == 0) {
      return true;
    }
    try {
      JSONArray limits = new JSONObject(new String(data, "UTF-8")).getJSONArray("speed_limits");
      for (int i = 0; i < limits.length(); i++) {
        JSONObject limit = limits.getJSONObject(i);
        // Keyed by begin time for floorEntry lookups; a repeated begin time keeps the later entry.
        // Example: 25 mph becomes 11.176 m/s. A null limit becomes NaN, and every comparison with
        // NaN is false, so no speeding is found while it applies.
        speedLimits.put(limit.getLong("speed_limit_begin_timestamp"),
            limit.isNull("speed_limit") ? Double.NaN : limit.getDouble("speed_limit") * 0.44704);
      }
      return true;
    } catch (JSONException | java.io.UnsupportedEncodingException e) {
      cdetectorlibJNI.log(config.loggerConfig, 3, "TripProcessor", "Bad speed limits: " + e);
      return false;
    }
  }

  /** Railway nodes as the transit server answers: {"nodes": [[longitude, latitude], ...]}. */
  void addGisData(byte[] data) {
    try {
      // A reply without "nodes" adds nothing. Nodes are appended to those already held, each
      // [longitude, latitude] pair stored swapped for distance(). On a parse error the nodes read
      // before it are kept.
      JSONArray nodes = new JSONObject(new String(data, "UTF-8")).optJSONArray("nodes");
      for (int i = 0; nodes != null && i < nodes.length(); i++) {
        railwayNodes.add(new double[] {nodes.getJSONArray(i).getDouble(1), nodes.getJSONArray(i).getDouble(0)});
      }
    } catch (JSONException | java.io.UnsupportedEncodingException e) {
      cdetectorlibJNI.log(config.loggerConfig, 3, "TripProcessor", "Bad GIS data: " + e);
    }
  }

  /** Stop signs as a JSON array of {"latitude", "longitude"}. */
  void addStopSignData(String data) {
    try {
      // Signs are appended to those held; on a parse error the signs read before the bad entry are
      // kept.
      JSONArray signs = new JSONArray(data);
      for (int i = 0; i < signs.length(); i++) {
        JSONObject sign = signs.getJSONObject(i);
        stopSigns.add(new double[] {sign.getDouble("latitude"), sign.getDouble("longitude")});
      }
    } catch (JSONException e) {
      cdetectorlibJNI.log(config.loggerConfig, 3, "TripProcessor", "Bad stop sign data: " + e);
    }
  }

  /**
   * Takes a point only while a trip is active, when it is non-null, no less accurate than
   * MAX_ACCURACY_M and strictly newer than the last accepted one; a repeated or late point is
   * dropped with no effect. The first point only sets last, maxSpeed and the first trail point,
   * since every other measure needs a previous point.
   */
  void processGps(Gps gps) {
    if (!active || gps == null || gps.accuracy > MAX_ACCURACY_M
        || (last != null && gps.timestamp <= last.timestamp)) {
      return;
    }
    Gps previous = last;
    last = gps;
    maxSpeed = Math.max(maxSpeed, gps.speed);
    if (previous == null) {
      trail(gps, 0);
      return;
    }
    long dt = gps.timestamp - previous.timestamp;
    double step = distance(previous.latitude, previous.longitude, gps.latitude, gps.longitude);
    distance += step;
    // A gap adds to distance and gapDistance only; the GPS-driven runs are closed and heading and
    // turnAngle reset, so no event, turn or moving time spans it. Phone use and collision stay
    // open, as they run on motion samples.
    if (dt > MAX_GAP_MS) {
      gapDistance += step;
      for (Run run : Arrays.asList(brake, acceleration, turn, speeding)) {
        run.end();
      }
      heading = Double.NaN;
      turnAngle = 0;
      trail(gps, step);
      return;
    }
    // The mean of the two speeds decides moving: 1.5 and 3.0 m/s average 2.25, so the interval
    // counts as moving.
    double speed = (previous.speed + gps.speed) / 2;
    boolean moving = speed >= MOVING_MPS;
    if (moving) {
      nonIdleTime += dt;
      movingTime += dt;
      movingDistance += step;
    }
    // Speed change per second: 20 m/s, then 15 m/s 1000 ms later, gives -5 m/s², a hard brake of 5
    // that report rates HIGH.
    double change = (gps.speed - previous.speed) * 1000 / dt;
    brake.step(-change >= HARD_BRAKE_MPS2, -change, previous, gps);
    acceleration.step(change >= RAPID_ACCEL_MPS2, change, previous, gps);
    // Steps shorter than HEADING_MIN_M give no bearing and keep heading, so position jitter while
    // slow or stopped does not read as turning.
    if (step >= HEADING_MIN_M) {
      double bearing = bearing(previous, gps);
      if (!Double.isNaN(heading) && moving) {
        // Positive is clockwise, a right turn.
        double turnStep = ((bearing - heading + 540) % 360) - 180;
        // A change of direction closes an open turn run, so each hard turn event has one
        // direction; sign is chosen only when a new run can start.
        if (turn.start != null && Math.signum(turnStep) != turn.sign) {
          turn.end();
        }
        if (turn.start == null) {
          turn.sign = Math.signum(turnStep);
        }
        // Lateral acceleration is speed times turn rate: 15 m/s with 20° in 1000 ms gives 15 ×
        // 0.349 rad/s ≈ 5.2 m/s², a hard turn.
        double lateral = speed * Math.toRadians(Math.abs(turnStep)) * 1000 / dt;
        turn.step(lateral >= HARD_TURN_MPS2, lateral, previous, gps);
        // Runs for every moving step of at least HEADING_MIN_M, hard or not.
        countTurn(turnStep);
      }
      heading = bearing;
    }
    // floorEntry picks the limit in force at this point's time; before the first begin time there
    // is none and no speeding is found.
    Map.Entry<Long, Double> limit = speedLimits.floorEntry(gps.timestamp);
    // Uses the point's own speed, not the mean: under a 25 mph limit of 11.176 m/s, a speed above
    // 13.41 m/s is over.
    boolean over = limit != null && gps.speed > limit.getValue() + SPEEDING_MARGIN_MPS;
    if (over) {
      // The run keeps the limit of its latest over-limit point.
      speeding.limit = limit.getValue();
    }
    // The point is both start and end of the step, so a run spans its first to its last over-limit
    // point.
    speeding.step(over, gps.speed, gps, gps);
    trail(gps, step);
  }

  /**
   * Sums turning steps of at least TURN_STEP_MIN_DEG while they keep one direction, and counts a
   * turn and restarts at ±TURN_DEG. Example: right steps of 25°, 20° and 20° reach 65° and count
   * one right turn, dropping the extra 5°. A 1° step in between restarts the sum at 0; a left step
   * starts a new sum from that step.
   */
  void countTurn(double turnStep) {
    if (Math.abs(turnStep) < TURN_STEP_MIN_DEG || Math.signum(turnStep) != Math.signum(turnAngle)) {
      turnAngle = 0;
    }
    if (Math.abs(turnStep) >= TURN_STEP_MIN_DEG) {
      turnAngle += turnStep;
    }
    if (turnAngle >= TURN_DEG) {
      rightTurns++;
      turnAngle = 0;
    } else if (turnAngle <= -TURN_DEG) {
      leftTurns++;
      turnAngle = 0;
    }
  }

  /**
   * Both distance counters grow even when no point is written. A point is written on the first
   * call of a trip and then once sinceTrail reaches TRAIL_SPACING_M, so with 10 m steps every
   * third step. A written point is a speed-limit point if it is the first or SPEED_LIMIT_SPACING_M
   * has built up since the last one.
   */
  void trail(Gps gps, double step) {
    sinceTrail += step;
    sinceSpeedLimitPoint += step;
    // During a high-frequency replay the trail is already stored from the live trip.
    if (highFreqReplay || (lastTrail != null && sinceTrail < TRAIL_SPACING_M)) {
      return;
    }
    TrailPoint point = new TrailPoint();
    point.timestamp = gps.timestamp;
    point.latitude = gps.latitude;
    point.longitude = gps.longitude;
    // The heading computed from movement is preferred; the point's reported course is used only
    // while heading is NaN.
    point.course = (int) Math.round(Double.isNaN(heading) ? gps.course : heading);
    point.isSpeedLimitPoint = lastTrail == null || sinceSpeedLimitPoint >= SPEED_LIMIT_SPACING_M;
    if (point.isSpeedLimitPoint) {
      sinceSpeedLimitPoint = 0;
    }
    sinceTrail = 0;
    lastTrail = point;
    // The point is registered in cdetectorlibJNI.objects only while the callback runs and is
    // removed in finally, so a callback has to read the point's fields during the call.
    CTripProcessorCallbackIf callback = callback();
    long pointer = cdetectorlibJNI.add(point);
    try {
      if (callback != null) {
        callback.saveTripTrailPoint(new CTripTrailPoint(pointer, false));
      }
    } finally {
      cdetectorlibJNI.free(pointer);
    }
  }

  /**
   * Counts the sample for the DVP features, then feeds phone use, collision and, with the trip end
   * detector on, walking. Moving here uses the last GPS point's own speed, not a mean, and is
   * false before the first point.
   */
  void processMotion(Motion motion) {
    if (!active || motion == null) {
      return;
    }
    motionSamples++;
    double rotation = Math.sqrt(motion.gyroscopeX * motion.gyroscopeX
        + motion.gyroscopeY * motion.gyroscopeY + motion.gyroscopeZ * motion.gyroscopeZ);
    rotationSum += rotation;
    if (motion.proximity) {
      nearSamples++;
    }
    boolean moving = last != null && last.speed >= MOVING_MPS;
    if (moving) {
      movingMotion++;
      // A slow rotation while moving counts toward the mount fraction reported by stats().
      if (rotation < MOUNTED_RADPS) {
        mountedMotion++;
      }
    }
    // Motion events are placed at the last GPS position at the sample's own time, or at latitude
    // and longitude 0 before any point.
    Gps here = at(motion.timestamp);
    phoneUse.step(moving && rotation >= PHONE_USE_RADPS, rotation, here, here);
    double magnitude = magnitude(motion);
    // Collisions are looked for both here and on 100 Hz accelerometer samples, all feeding the
    // same run.
    collide(motion.timestamp, magnitude);

    // The window is kept whether or not the trip end detector is on; getFirst always finds an
    // element because this sample was just added. Samples exactly WALKING_WINDOW_MS old stay.
    recentMotion.addLast(motion);
    while (recentMotion.getFirst().timestamp < motion.timestamp - WALKING_WINDOW_MS) {
      recentMotion.removeFirst();
    }
    if (tripEndDetector) {
      // Population mean and variance of the acceleration magnitudes: alternating 8 and 12 m/s²
      // give mean 10 and variance 4, a spread of 2, enough for walking.
      double mean = 0, spread = 0;
      for (Motion sample : recentMotion) {
        mean += magnitude(sample) / recentMotion.size();
      }
      for (Motion sample : recentMotion) {
        spread += Math.pow(magnitude(sample) - mean, 2) / recentMotion.size();
      }
      // With no GPS point yet, the speed test passes.
      boolean walkingNow = (last == null || last.speed < WALKING_MAX_MPS)
          && recentMotion.size() >= WALKING_MIN_SAMPLES && Math.sqrt(spread) >= WALKING_STD_MPS2;
      CTripProcessorCallbackIf callback = callback();
      // The state changes only when a callback is connected, so a change seen without one is
      // reported once a callback appears; the callback hears only changes, not every sample.
      if (walkingNow != walking && callback != null) {
        walking = walkingNow;
        if (walking) {
          callback.walkingDetected(motion.timestamp);
        } else {
          callback.walkingStopped(motion.timestamp);
        }
      }
    }
  }

  /** A 100 Hz sample: an accelerometer reading (x, y, z in m/s²) or a rotation (roll, pitch, yaw). */
  void process100Hz(boolean accelerometer, long timestamp, double x, double y, double z) {
    if (!active) {
      return;
    }
    // Accelerometer magnitudes go straight to the collision run; rotation samples are only counted
    // for the DVP features.
    if (accelerometer) {
      collide(timestamp, Math.sqrt(x * x + y * y + z * z));
    } else {
      rotationSamples++;
    }
  }

  /** Collisions are looked for only while alarm detection is on: live trips, not replays. */
  void collide(long timestamp, double magnitude) {
    // With alarm detection off every sample fails the rule, so an open collision run closes once a
    // sample comes more than COLLISION_GAP_MS after its last peak.
    Gps here = at(timestamp);
    collision.step(alarmDetection && magnitude >= COLLISION_MPS2, magnitude, here, here);
  }

  void processBarometer(long timestamp, double pressure) {
    if (!active) {
      return;
    }
    // The first sample of a trip sets both bounds, because pressureSamples restarts at 0.
    minPressure = pressureSamples == 0 ? pressure : Math.min(minPressure, pressure);
    maxPressure = pressureSamples == 0 ? pressure : Math.max(maxPressure, pressure);
    pressureSamples++;
  }

  void setHighFreqReplay(boolean on) {
    highFreqReplay = on;
  }

  /**
   * The average moving speed is movingDistance over movingTime in seconds. The minute check comes
   * first, so movingTime is never 0 in the division. It uses the counters so far and can be read
   * during a trip.
   */
  boolean isBicyclingDetected() {
    return bicyclingDetector && movingTime >= BICYCLE_MIN_MS && maxSpeed <= BICYCLE_MAX_MPS
        && movingDistance * 1000 / movingTime >= BICYCLE_MIN_MPS;
  }

  /** For a processor given railway data, an ended trip is one that ended as a transit trip. */
  boolean isTripEnded() {
    // isTripEnded is false for every trip isTransit rejected, including every trip without railway
    // nodes or a data source.
    return ended && transit;
  }

  /**
   * Counts each data-source point at most once, by its first node within TRANSIT_NODE_M, and
   * compares the count with TRANSIT_FRACTION of all points: 100 points with 80 near gives true, 79
   * false. Every point is checked against every node.
   */
  boolean isTransit() {
    if (railwayNodes.isEmpty() || dataSource == 0) {
      return false;
    }
    // Takes every point the data source has for the trip window, including any that processGps
    // dropped as inaccurate.
    List<Gps> fixes = cdetectorlibJNI.dataSourceGps(dataSource, startTime, endTime);
    int near = 0;
    for (Gps fix : fixes) {
      for (double[] node : railwayNodes) {
        if (distance(fix.latitude, fix.longitude, node[0], node[1]) <= TRANSIT_NODE_M) {
          near++;
          break;
        }
      }
    }
    // An empty list gives false rather than the 0 ≥ 0 the comparison alone would give.
    return !fixes.isEmpty() && near >= TRANSIT_FRACTION * fixes.size();
  }

  /** The share of the distance covered without GPS gaps, 0 when nothing was covered. */
  double distanceRatio() {
    // Example: 10 000 m in all with 1 500 m across gaps gives 0.85.
    return distance > 0 ? (distance - gapDistance) / distance : 0;
  }

  /**
   * A new snapshot per call; later samples do not change it.
   */
  TripStats stats() {
    TripStats stats = new TripStats();
    stats.nonIdleTime = nonIdleTime;
    stats.leftTurns = leftTurns;
    stats.rightTurns = rightTurns;
    // Example: 400 of 500 moving samples below MOUNTED_RADPS give 0.8; 0 when none were taken
    // while moving.
    stats.mountFraction = movingMotion > 0 ? (double) mountedMotion / movingMotion : 0;
    return stats;
  }

  /**
   * Builds named JSON strings in this order: "trip" always, "barometer" only with pressure
   * samples, the DVP entry only with the DVP detector on. A JSONException stops the building and
   * keeps the entries put before it.
   */
  Map<String, String> features() {
    Map<String, String> features = new LinkedHashMap<>();
    try {
      features.put("trip", new JSONObject()
          .put("distance_m", distance)
          .put("non_idle_ms", nonIdleTime)
          .put("left_turns", leftTurns)
          .put("right_turns", rightTurns)
          .put("max_speed_mps", maxSpeed)
          .put("start_type", startType)
          .put("end_reason", endReason)
          .put("country_code", config.countryCode)
          .put("device_type", config.deviceType)
          .put("sensors", new JSONObject(config.sensors))
          .toString());
      if (pressureSamples > 0) {
        features.put("barometer", new JSONObject().put("samples", pressureSamples)
            .put("min_pressure_hpa", minPressure).put("max_pressure_hpa", maxPressure).toString());
      }
      // Mean rotation and the proximity share are per motion sample, 0 with none; the mount
      // fraction comes from stats().
      if (dvpDetector) {
        features.put(DVP_VERSION, new JSONObject()
            .put("motion_samples", motionSamples)
            .put("rotation_samples", rotationSamples)
            .put("mean_rotation_radps", motionSamples > 0 ? rotationSum / motionSamples : 0)
            .put("mount_fraction", stats().mountFraction)
            .put("proximity_near_fraction", motionSamples > 0 ? (double) nearSamples / motionSamples : 0)
            .toString());
      }
    } catch (JSONException e) {
      cdetectorlibJNI.log(config.loggerConfig, 3, "TripProcessor", "Trip features: " + e);
    }
    return features;
  }

  /**
   * Drops a run whose detector is not enabled, one that started before the detector's enable time,
   * and speeding shorter than SPEEDING_MIN_MS. Otherwise it builds an Event spanning the run's
   * start and end points, with type-specific data.
   */
  void report(Run run) {
    Long since = detectors.get(run.detectorId);
    boolean tooShort = run.type == DrivingEventType.OverSpeeding
        && run.end.timestamp - run.start.timestamp < SPEEDING_MIN_MS;
    if (since == null || run.start.timestamp < since || tooShort) {
      return;
    }
    Event event = new Event();
    event.timestamp = run.start.timestamp;
    event.timestampEnd = run.end.timestamp;
    event.latitudeStart = run.start.latitude;
    event.longitudeStart = run.start.longitude;
    event.latitudeEnd = run.end.latitude;
    event.longitudeEnd = run.end.longitude;
    event.eventType = run.type.value;
    event.eventDetectorId = run.detectorId;
    // Hard turns, speeding and phone use keep this severity.
    event.severity = AvailabilityLevel.NOT_AVAILABLE.value;
    JSONObject data = new JSONObject();
    try {
      switch (run.type) {
        case HardBrake:
          // A brake at or above HARD_BRAKE_HIGH_MPS2 is HIGH, while acceleration below must be
          // strictly above RAPID_ACCEL_HIGH_MPS2.
          event.severity = (run.max >= HARD_BRAKE_HIGH_MPS2 ? AvailabilityLevel.HIGH : AvailabilityLevel.LOW).value;
          data.put("magnitude_mps2", run.max);
          break;
        case AggressiveAcceleration:
          event.severity = (run.max > RAPID_ACCEL_HIGH_MPS2 ? AvailabilityLevel.HIGH : AvailabilityLevel.LOW).value;
          data.put("magnitude_mps2", run.max);
          break;
        case HardTurn:
          // A negative sign is left; zero or positive is right.
          data.put("turn_type", TURN_TYPES.get(run.sign < 0 ? 0 : 1));
          data.put("magnitude_mps2", run.max);
          break;
        case OverSpeeding:
          // Mean and top speed over the run's over-limit points, in mph: points at 14 and 16 m/s
          // give 33.55 and 35.79 mph.
          data.put("user_speed_mph", run.sum / run.count / 0.44704);
          data.put("max_user_speed_mph", run.max / 0.44704);
          data.put("speed_limit_mph", run.limit / 0.44704);
          break;
        case PhoneUse:
          data.put("max_rotation_radps", run.max);
          break;
        // Collision is the only other run type, so it is the one rated against COLLISION_HIGH_MPS2
        // here.
        default:
          event.severity = (run.max >= COLLISION_HIGH_MPS2 ? AvailabilityLevel.HIGH : AvailabilityLevel.LOW).value;
          data.put("magnitude_mps2", run.max);
          break;
      }
    } catch (JSONException e) {
      cdetectorlibJNI.log(config.loggerConfig, 3, "TripProcessor", "Event data: " + e);
    }
    // After a JSONException the data built so far is kept.
    event.data = data.toString();
    // As with trail points, the event is registered only while the callback runs and is freed
    // afterwards.
    CTripProcessorCallbackIf callback = callback();
    long pointer = cdetectorlibJNI.add(event);
    try {
      if (callback != null) {
        callback.saveEvent(new CEvent(pointer, false));
      }
    } finally {
      cdetectorlibJNI.free(pointer);
    }
  }

  /**
   * Null when the key has no entry or the director has no connected object; otherwise its object
   * is cast to the callback interface.
   */
  CTripProcessorCallbackIf callback() {
    Director director = cdetectorlibJNI.get(callback);
    return director == null ? null : (CTripProcessorCallbackIf) director.self;
  }

  /** A point at the last fix's position, at the given time. */
  Gps at(long timestamp) {
    Gps gps = new Gps();
    gps.timestamp = timestamp;
    if (last != null) {
      gps.latitude = last.latitude;
      gps.longitude = last.longitude;
    }
    return gps;
  }

  /**
   * Length of the linear acceleration vector, used for collisions and walking.
   */
  static double magnitude(Motion motion) {
    return Math.sqrt(motion.accelerationX * motion.accelerationX
        + motion.accelerationY * motion.accelerationY + motion.accelerationZ * motion.accelerationZ);
  }

  /** Haversine distance in m. */
  static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
    double dLatitude = Math.toRadians(latitude2 - latitude1);
    double dLongitude = Math.toRadians(longitude2 - longitude1);
    double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1))
        * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
    // 6371000 is the mean Earth radius in m; min(1, …) keeps asin in range when rounding lifts its
    // argument above 1. Example: 0.001° of latitude gives about 111 m.
    return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
  }

  /** Initial bearing in degrees, [0, 360). */
  static double bearing(Gps from, Gps to) {
    double latitude1 = Math.toRadians(from.latitude), latitude2 = Math.toRadians(to.latitude);
    double dLongitude = Math.toRadians(to.longitude - from.longitude);
    double y = Math.sin(dLongitude) * Math.cos(latitude2);
    double x = Math.cos(latitude1) * Math.sin(latitude2)
        - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(dLongitude);
    // atan2 gives (-180, 180]; adding 360 and taking % 360 maps it into [0, 360), so -90 (west)
    // becomes 270.
    return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
  }

  /** The scored category of each known detector; others take the type of their first event. */
  static final Map<String, DrivingEventType> CATEGORIES = new HashMap<>();

  static {
    // Several ids map to one category, so their events add into one total.
    CATEGORIES.put(HARD_BRAKE_ID, DrivingEventType.HardBrake);
    CATEGORIES.put("sdk_hard_brake_v1", DrivingEventType.HardBrake);
    CATEGORIES.put(ACCELERATION_ID, DrivingEventType.AggressiveAcceleration);
    CATEGORIES.put(SPEEDING_ID, DrivingEventType.OverSpeeding);
    CATEGORIES.put("sdk_speeding_v1", DrivingEventType.OverSpeeding);
    CATEGORIES.put(PHONE_USE_ID, DrivingEventType.PhoneUse);
    CATEGORIES.put("sdk_phoneuse_v1", DrivingEventType.PhoneUse);
    CATEGORIES.put("sdk_phone_tap_v1", DrivingEventType.PhoneUse);
    CATEGORIES.put(HARD_TURN_ID, DrivingEventType.HardTurn);
  }

  /**
   * Scores a trip from 0 to 1 per category, -1 (rating NA) for a category with no detector in
   * the list. Hard brakes, accelerations and hard turns lose EVENT_PENALTY per event; speeding and
   * phone use lose the share of the non-idle time they took. The overall score is the mean of the
   * four main categories; the hard turn score is the additional one.
   */
  static TripScore score(TripInfo trip, List<EventData> detectors) {
    // Per category, the event count and the summed event durations in ms; a duration below 0 adds
    // 0.
    Map<DrivingEventType, long[]> totals = new HashMap<>(); // {events, ms}
    for (EventData detector : detectors) {
      DrivingEventType category = CATEGORIES.get(detector.detectorId);
      // An id outside CATEGORIES takes the type of its first event, with PhoneTap counted as phone
      // use, and an unknown id with no events is skipped. A known id creates its total even with
      // no events, so its category scores 1 instead of -1.
      if (category == null && !detector.list.isEmpty()) {
        category = DrivingEventType.findByValue(detector.list.get(0).eventType);
        category = category == DrivingEventType.PhoneTap ? DrivingEventType.PhoneUse : category;
      }
      if (category == null) {
        continue;
      }
      long[] total = totals.containsKey(category) ? totals.get(category) : new long[2];
      totals.put(category, total);
      for (Event event : detector.list) {
        total[0]++;
        total[1] += Math.max(0, event.timestampEnd - event.timestamp);
      }
    }
    // One unit per 10 km, at least one: 25 km gives 2.5 units, so 3 hard brakes score 1 - 0.1 × 3
    // / 2.5 = 0.88, and a 4 km trip counts as one unit.
    double units = Math.max(1, trip.distance / 10_000);
    // One unit per 10 turns, at least one: 30 turns give 3 units.
    double turnUnits = Math.max(1, (trip.numTotalLeftTurns + trip.numTotalRightTurns) / 10.0);
    TripScore score = new TripScore();
    score.hardBrakeScore = countScore(totals.get(DrivingEventType.HardBrake), units);
    score.accelerationScore = countScore(totals.get(DrivingEventType.AggressiveAcceleration), units);
    score.speedingScore = timeScore(totals.get(DrivingEventType.OverSpeeding), trip.nonIdleTimeMillisecond);
    score.phoneUseScore = timeScore(totals.get(DrivingEventType.PhoneUse), trip.nonIdleTimeMillisecond);
    // The hard turn score gets no rating here and stays out of the overall mean.
    score.additionalScore = countScore(totals.get(DrivingEventType.HardTurn), turnUnits);
    double sum = 0;
    int count = 0;
    // Only categories with a score of 0 or more enter the mean; with none, the overall score is -1
    // and rates NA.
    for (double part : new double[] {score.hardBrakeScore, score.accelerationScore,
        score.speedingScore, score.phoneUseScore}) {
      if (part >= 0) {
        sum += part;
        count++;
      }
    }
    score.overallScore = count > 0 ? sum / count : -1;
    score.overallRating = rating(score.overallScore);
    score.hardBrakeRating = rating(score.hardBrakeScore);
    score.accelerationRating = rating(score.accelerationScore);
    score.speedingRating = rating(score.speedingScore);
    score.phoneUseRating = rating(score.phoneUseScore);
    return score;
  }

  /**
   * -1 when the category has no detector; clamped at 0, so 15 events in one unit score 0 rather
   * than -0.5.
   */
  static double countScore(long[] total, double units) {
    return total == null ? -1 : Math.max(0, 1 - EVENT_PENALTY * total[0] / units);
  }

  /**
   * The share of non-idle time not covered by events: 60 000 ms of speeding in 600 000 ms scores
   * 0.9, and coverage above the whole time scores 0. With no non-idle time the score is 1 without
   * events and 0 with any.
   */
  static double timeScore(long[] total, long nonIdleTime) {
    if (total == null) {
      return -1;
    }
    return nonIdleTime > 0 ? 1 - Math.min(1, (double) total[1] / nonIdleTime) : (total[0] == 0 ? 1 : 0);
  }

  /** Five stars from 0.9, four from 0.75, three from 0.6, two from 0.4, else one; NA without a score. */
  static int rating(double score) {
    // Example: 0.88 rates FOUR, exactly 0.9 rates FIVE, and -1 rates NA.
    Level level = score < 0 ? Level.NA : score >= 0.9 ? Level.FIVE : score >= 0.75 ? Level.FOUR
        : score >= 0.6 ? Level.THREE : score >= 0.4 ? Level.TWO : Level.ONE;
    return level.value;
  }
}
