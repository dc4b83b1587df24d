/*
 * Detects hard-brake events from a trip's GPS and motion streams and stores each one through
 * storeEvent. onGps filters incoming points and tracks consecutive 30-second windows. From the
 * accepted points it derives one jerk sample per four recent points and one deceleration sample
 * per five. onMotion records moving averages of horizontal acceleration magnitude. detectHardBrake
 * runs when a GPS point passes the next window's end or on each tick. It takes the most negative
 * deceleration and jerk in a range, gates on a linear score, then refines the decision using
 * magnitude peaks and gyroscope spread before storing an event. The window bounds are static, so
 * all instances share them.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HardBrakeDetector extends TripDataHandler {

  /**
   * Static and shared by every instance. They stay -1 until the first accepted GPS point sets
   * them, so a tick before that searches the range -1 to -1.
   */
  public static long nextWindowStart = -1;
  public static long nextWindowEnd = -1;
  public static long currentWindowStart = -1;
  public static long currentWindowEnd = -1;
  /**
   * Counts accepted points toward the current window. It is cleared only after detection runs, so
   * a window with fewer than 10 carries its count forward.
   */
  public int gpsCountInWindow = 0;
  public boolean windowInitialized = false;

  /**
   * Version tag stored with every saved event.
   */
  private static final String SDK_HARD_BRAKE_MODEL_VERSION = "sdk_hard_brake_v1";
  public RingBuffer<Motion> recentMotion;
  public GpsWindow<Motion> motionWindow;
  public GpsWindow<DecelSample> decelSamples;
  public GpsWindow<JerkSample> jerkSamples;
  public RingBuffer<GPS> recentGps;
  public GpsWindow<MagnitudeSample> magnitudeSamples;
  public GPS lastGps = null;
  /**
   * Timestamp of the decel sample behind the last saved event. onTick and onGps can scan the same
   * window, and this stops one sample being saved twice.
   */
  private long lastHardBrakeTimestamp = -1;

  public HardBrakeDetector(DataStore dataStore, long tripId, boolean prod) {
    super(dataStore, tripId, prod);
    recentMotion = new RingBuffer<>(6, Motion.class);
    motionWindow = new GpsWindow<>(90, Motion.class);
    decelSamples = new GpsWindow<>(90, DecelSample.class);
    jerkSamples = new GpsWindow<>(90, JerkSample.class);
    recentGps = new RingBuffer<>(5, GPS.class);
    magnitudeSamples = new GpsWindow<>(90, MagnitudeSample.class);
  }

  private static class DecelSample implements Timestamped {
    public long timestamp;
    public double decel;
    public GPS location;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

  private static class JerkSample implements Timestamped {
    public long timestamp;
    public double jerk;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

  private static class MagnitudeSample implements Timestamped {
    public long timestamp;
    public double magnitude;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

  /**
   * Rate of change of magnitude per second between two samples. For example, 2.0 rising to 3.0
   * over 500 ms gives 2.0. Equal timestamps return 0 instead of dividing by zero.
   */
  public final double accelerationBetween(MagnitudeSample first, MagnitudeSample second) {
    double diffInSecs = (second.timestamp - (first.timestamp)) / 1000.0;
    if (diffInSecs == 0) {
      return 0.0;
    }
    return (second.magnitude - first.magnitude) / diffInSecs;
  }

  private static class AccelSample implements Timestamped {
    public long timestamp;
    public double averageJerk;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

  private static class PeakSample implements Timestamped {
    public long timestamp;
    public double peakMagnitude;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

  @Override
  public void onMotion(Motion motion) {
    if (motion == null) {
      return;
    }
    // The window keeps raw motions for the gyroscope spread, while the buffer (built with size 6)
    // feeds the moving average below.
    recentMotion.add(motion);
    motionWindow.add(motion);

    MagnitudeSample magnitudeSample = new MagnitudeSample();
    List<Motion> currentMotions = recentMotion.getAll();
    double magSum = 0;
    if(currentMotions !=null && currentMotions.size() != 0) {
      for(Motion motions: currentMotions) {
        magSum += motions.accelerationXYMagnitude();
      }
      // The sample takes the timestamp of the first motion getAll returns and the mean XY
      // magnitude of all buffered motions.
      magnitudeSample.timestamp = currentMotions.get(0).timestamp;
      magnitudeSample.magnitude = magSum / currentMotions.size();
    } else {
      magnitudeSample.magnitude = 0;
    }
    magnitudeSamples.add(magnitudeSample);
  }

  public final void detectHardBrake(long windowStartTimestamp, long windowEndTimestamp) {
    List<DecelSample> allDecelSamples =
        decelSamples.getPointsBetween(windowStartTimestamp, windowEndTimestamp);
    // With >= the loop keeps the smallest, most negative decel, and a later equal value replaces
    // an earlier one. With no samples it stays null and nothing is detected.
    double maxDecel = -1;
    DecelSample maxDecelSample = null;
    for (int i = 0; i < allDecelSamples.size(); ++i) {
      if (i == 0 || maxDecel >= allDecelSamples.get(i).decel) {
        maxDecel = allDecelSamples.get(i).decel;
        maxDecelSample = allDecelSamples.get(i);
      }
    }

    List<JerkSample> allJerkSamples =
        jerkSamples.getPointsBetween(windowStartTimestamp, windowEndTimestamp);
    // Same selection for jerk: the most negative value in the range, later one on ties.
    double maxJerk = -1;
    JerkSample maxJerkSample = null;
    for (int i = 0; i < allJerkSamples.size(); ++i) {
      if (i == 0 || maxJerk >= allJerkSamples.get(i).jerk) {
        maxJerk = allJerkSamples.get(i).jerk;
        maxJerkSample = allJerkSamples.get(i);
      }
    }

    long timestamp;
    if (maxDecelSample != null && maxJerkSample != null) {
      // Example: maxDecel -1 and maxJerk -1 give -0.7325 - 0.7527 - 0.3811 = -1.8663, which passes
      // the -1.5 gate.
      double classScore = (0.7325 * maxDecel) + (0.7527 * maxJerk) + -0.3811;
      if (classScore <= -1.5) {

        List<AccelSample> aList = new ArrayList<>();

        timestamp = maxDecelSample.timestamp;

        // The slice is 1 s wider on each side so three-step differences near the ±7 s edges still
        // have neighbours. It needs at least four samples or the loop produces nothing.
        List<MagnitudeSample> largeSlice = magnitudeSamples.getPointsBetween(
            timestamp - 8000, timestamp + 8000);
        for (int i = 0; i < largeSlice.size() - 3; ++i) {
          double accel1 = accelerationBetween(largeSlice.get(i), largeSlice.get(i + 1));
          double accel2 = accelerationBetween(largeSlice.get(i + 1), largeSlice.get(i + 2));
          double accel3 = accelerationBetween(largeSlice.get(i + 2), largeSlice.get(i + 3));
          double averageJerk = (accel1 + accel2 + accel3) / 3.0;
          AccelSample accelSample = new AccelSample();
          // Each result is stamped with the second of its four samples and kept only if that time
          // lies within ±7 s of the decel sample.
          accelSample.timestamp = largeSlice.get(i + 1).timestamp;
          accelSample.averageJerk = averageJerk;
          if (accelSample.timestamp >= (timestamp - 7000)
              && accelSample.timestamp <= (timestamp + 7000)) {
            aList.add(accelSample);
          }
        }

        List<MagnitudeSample> mInterval =
            magnitudeSamples.getPointsBetween(timestamp - 7000, timestamp + 7000);
        List<PeakSample> peakSampleList = new ArrayList<>();
        PeakSample currentPeak = null;
        long startTimespan = -1;
        boolean hasNegativeAccel = false;
        // aList and mInterval are paired by index, not by timestamp, and only up to the shorter
        // list's length.
        for (int i = 0; i < Math.min(aList.size(), mInterval.size()); ++i) {
          // A peak opens when averageJerk exceeds 0.75. While it is open, the largest magnitude is
          // tracked (later on ties). It is recorded once averageJerk has gone below -0.1 and then
          // back above -0.1. A peak still open at the end is dropped.
          if (aList.get(i).averageJerk > 0.75 && startTimespan == -1) {
            startTimespan = aList.get(i).timestamp;
            currentPeak = new PeakSample();
            currentPeak.timestamp = mInterval.get(i).timestamp;
            currentPeak.peakMagnitude = mInterval.get(i).magnitude;
          } else {
            if (startTimespan != -1) {
              if (currentPeak.peakMagnitude <= mInterval.get(i).magnitude) {
                currentPeak.timestamp = mInterval.get(i).timestamp;
                currentPeak.peakMagnitude = mInterval.get(i).magnitude;
              }
              if (aList.get(i).averageJerk < -0.1) {
                hasNegativeAccel = true;
              }
            }
            if (hasNegativeAccel && aList.get(i).averageJerk > -0.1) {
              hasNegativeAccel = false;
              peakSampleList.add(currentPeak);
              startTimespan = -1;
            }
          }
        }

        // Picks the recorded peak nearest in time to the decel sample, the later one on ties.
        // maxPeak stays 0 when no peak was recorded.
        double minDist = -1;
        double maxPeak = 0;
        for (int i = 0; i < peakSampleList.size(); ++i) {
          double dist = Math.abs(peakSampleList.get(i).timestamp - timestamp);
          if (i == 0 || dist <= minDist) {
            minDist = dist;
            maxPeak = peakSampleList.get(i).peakMagnitude;
          }
        }

        double gyroscope_max = 0;
        List<Motion> motions = motionWindow.getPointsBetween(
            windowStartTimestamp, windowEndTimestamp);
        // Needs at least 10 motions in the window; otherwise gyroscope_max stays 0.
        if (!motions.isEmpty() && motions.size() >= 10) {
          double xSpread = 0;
          double ySpread = 0;
          double zSpread = 0;
          int count = 0;
          // Computes the root mean square per gyroscope axis and keeps the largest of the three. A
          // constant 0.3 on the x axis gives xSpread 0.3.
          for (Motion m : motions) {
            xSpread += m.gyroscopeX * m.gyroscopeX;
            ySpread += m.gyroscopeY * m.gyroscopeY;
            zSpread += m.gyroscopeZ * m.gyroscopeZ;
            count++;
          }
          xSpread = Math.sqrt(xSpread / count);
          ySpread = Math.sqrt(ySpread / count);
          zSpread = Math.sqrt(zSpread / count);
          gyroscope_max = Math.max(xSpread, ySpread);
          gyroscope_max = Math.max(gyroscope_max, zSpread);
        }

        // Example: decel -5, jerk -2, peak 0 and gyroscope 0 give -2.4475 - 0.5782 - 0.9336 =
        // -3.9593.
        double strength = (0.4895 * maxDecelSample.decel) + (0.2891 * maxJerkSample.jerk)
            + (-0.5841 * maxPeak) + (1.29 * gyroscope_max) + -0.9336;

        // -3.9593 passes the -3.6 threshold. The timestamp check skips a sample that was already
        // saved.
        if (strength <= -3.6 && maxDecelSample.timestamp != lastHardBrakeTimestamp) {
          // it's a hard-brake, save it.
          JSONObject hbParams = new JSONObject();
          try {
            // The stored magnitude is the absolute strength, 3.9593 in the example. If put rejects
            // the value, the event is stored with empty params.
            hbParams.put("magnitude_mps2", Math.abs(strength));
          } catch (JSONException e) {
              // ignore
          }
          EventType type = EventType.HardBrake;
          // Both time arguments and both position pairs come from the chosen decel sample.
          timestamp = maxDecelSample.timestamp;
          String json = hbParams.toString();
          storeEvent(new Event(
              type, SDK_HARD_BRAKE_MODEL_VERSION, timestamp, timestamp,
              this.prod, 0, json, maxDecelSample.location.latitude,
              maxDecelSample.location.longitude, maxDecelSample.location.latitude,
              maxDecelSample.location.longitude));
          lastHardBrakeTimestamp = timestamp;
        }
      }
    }
  }

  @Override
  public void onTick(long timestamp) {
    // Runs detection on the window after the current one and ignores the tick's own timestamp. The
    // later onGps run over that same window relies on lastHardBrakeTimestamp to avoid a duplicate.
    detectHardBrake(nextWindowStart, nextWindowEnd);
  }

  public final double medianSpeed(GPS a, GPS b, GPS c) {
    // Median of the three raw speeds; comparing adjacent medians damps single-point speed spikes.
    List<Double> speeds = Arrays.asList(a.rawSpeed, b.rawSpeed, c.rawSpeed);
    return MedianFilter.<Double>median(speeds);
  }

  /**
   * True only when both the accelerometer and GPS are available.
   */
  public static Boolean isReady(SensorAvailability sensorAvailability) {
    return sensorAvailability.isAccelerometerAvailable()
        && sensorAvailability.isGpsAvailable();
  }

  @Override
  public void onGps(GPS gps) {
    if (gps == null) {
      return;
    }

    // A point is used only if its accuracy is within 30 and it arrives more than 500 ms after the
    // last accepted point. That spacing keeps the time differences below from being zero.
    boolean accuracyIsGood = gps.horizontalAccuracy <= 30.0;
    boolean isPlausiblyInEvent = true;
    if (lastGps != null && gps.timestamp - lastGps.timestamp <= 500) {
      isPlausiblyInEvent = false;
    } else if (!(gps.rawSpeed >= 0)) {
      isPlausiblyInEvent = false;
    }
    if (accuracyIsGood && isPlausiblyInEvent) {

      // Example: a first accepted point at t=0 sets current to 0–30000 and next to 30000–60000.
      if (!windowInitialized) {
        currentWindowStart = gps.timestamp;
        currentWindowEnd = currentWindowStart + 30000;
        nextWindowStart = currentWindowEnd;
        nextWindowEnd = nextWindowStart + 30000;
        windowInitialized = true;
      }

      // A point at 60001 triggers detection on 0–30000 if at least 10 points were counted, then
      // shifts to 30000–60000 and 60000–90000. The shift is always exactly one window, whatever
      // the gap.
      if (gps.timestamp > nextWindowEnd) {
        if (gpsCountInWindow >= 10) {
          detectHardBrake(currentWindowStart, currentWindowEnd);
          gpsCountInWindow = 0;
        }
        currentWindowStart = nextWindowStart;
        currentWindowEnd = nextWindowEnd;
        nextWindowStart = currentWindowEnd;
        nextWindowEnd = nextWindowStart + 30000;
      }

      recentGps.add(gps);
      gpsCountInWindow++;
      lastGps = gps;

      // Example: speeds 10, 9, 8, 6 give medians 9 and 8, a difference of -1. Divided by a 1000 ms
      // gap from b to c, this gives jerk -1.0, stamped at b.
      if (recentGps.getAll().size() >= 4) {
        // have enough GPS points to get on jerk sample.
        List<GPS> allPoints = recentGps.getAll();
        GPS a = allPoints.get(0);
        GPS b = allPoints.get(1);
        GPS c = allPoints.get(2);
        GPS d = allPoints.get(3);
        double before = medianSpeed(a, b, c);
        double diff = medianSpeed(b, c, d) - before;
        double timeDiff = (c.timestamp - b.timestamp) / 1000.0;
        double jerk = diff / timeDiff;

        JerkSample jerkSample = new JerkSample();
        jerkSample.timestamp = b.timestamp;
        jerkSample.jerk = jerk;
        jerkSamples.add(jerkSample);
      }

      if (recentGps.getAll().size() >= 5) {
        List<GPS> allPoints = recentGps.getAll();
        GPS a = allPoints.get(0);
        GPS b = allPoints.get(1);
        GPS c = allPoints.get(2);
        GPS d = allPoints.get(3);
        GPS e = allPoints.get(4);

        // Four speed-based estimates: backward rates from a and b to c, and forward rates from c
        // to d and e.
        double speed = c.rawSpeed;

        double diffA = speed - a.rawSpeed;
        double timeDiffA = (c.timestamp - a.timestamp) / 1000.0;
        double decelA = diffA / timeDiffA;

        double diffB = speed - b.rawSpeed;
        double timeDiffB = (c.timestamp - b.timestamp) / 1000.0;
        double decelB = diffB / timeDiffB;

        double diffD = d.rawSpeed - speed;
        double timeDiffD = (d.timestamp - c.timestamp) / 1000.0;
        double decelD = diffD / timeDiffD;

        double diffE = e.rawSpeed - speed;
        double timeDiffE = (e.timestamp - c.timestamp) / 1000.0;
        double decelE = diffE / timeDiffE;

        double sumDecelC = 0;
        // Position-based estimate: the a-to-c distance rate counts negative and the c-to-e rate
        // positive, and their sum is scaled by 2 over the a-to-e span. With 20 m in 2 s before and
        // 10 m in 2 s after, -10 + 5 = -5, which becomes -2.5. Even spacing gives 0.
        double diffDecelC = SdkUtils.haversineDistance(a.latitude, a.longitude, c.latitude, c.longitude);
        double decelC = -1.0 * diffDecelC / ((c.timestamp - a.timestamp) / 1000.0);
        sumDecelC += decelC;
        diffDecelC = SdkUtils.haversineDistance(e.latitude, e.longitude, c.latitude, c.longitude);
        decelC = diffDecelC / ((e.timestamp - c.timestamp) / 1000.0);
        sumDecelC += decelC;
        sumDecelC = sumDecelC * 2.0 / ((e.timestamp - a.timestamp) / 1000.0);

        // mean of the three middle values of the sorted estimates
        double[] decelValues = {decelA, decelA, decelB, decelD, decelE, decelE, sumDecelC, sumDecelC, sumDecelC};
        // Nine entries weight decelA and decelE twice and the position estimate three times, so
        // those pull hardest on the middle three.
        Arrays.sort(decelValues);
        double decel = (decelValues[3] + decelValues[4] + decelValues[5]) / 3.0;

        DecelSample decelSample = new DecelSample();
        // Stamped with the middle point's time and location, which detectHardBrake later uses for
        // the event.
        decelSample.timestamp = c.timestamp;
        decelSample.decel = decel;
        decelSample.location = c;
        decelSamples.add(decelSample);
      }
    }
  }
}
