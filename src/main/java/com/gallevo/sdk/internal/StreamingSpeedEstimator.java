/*
 * Turns a stream of GPS fixes into smoothed speed and position estimates, using two stages of
 * seven-entry windows. processLocation filters fixes and, once seven are buffered, computes a
 * candidate-median speed and a three-point raw-speed median for the middle fix. It passes these to
 * addSample as a Sample. addSample keeps a second window and, for its middle sample, emits the
 * speed together with median latitude and longitude through emitSpeedEstimate. Rejected fixes go
 * straight to the listener marked invalid, and the two flush flags make the first window also
 * report its leading three entries.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Estimate smooth speed from GPS data.
 */
public class StreamingSpeedEstimator {

  /**
   * Only fixes that pass the accuracy and spacing check are stored here, so the 500 ms gap is
   * measured from the last accepted fix.
   */
  public GPS previousGps;

  /**
   * Raw speed buffer
   */
  public BoundedQueue<Double> rawSpeedBuffer;

  /**
   * Receives every output, from invalid rejections to valid estimates. Every path calls it without
   * a check, so it must not be null.
   */
  public Listener listener;

  /**
   * The previous 6 GPS samples and the current one
   */
  public BoundedQueue<GPS> recentGps;

  /**
   * The latest 7 speed samples calculated from GPS updates.
   */
  public BoundedQueue<Double> speedBuffer;

  /**
   * The latest 7 GPS latitude samples
   */
  public BoundedQueue<Double> latitudeBuffer;

  /**
   * The latest 7 GPS longitude samples
   */
  public BoundedQueue<Double> longitudeBuffer;

  /**
   * The latest 7 smoothed speed samples.
   */
  public BoundedQueue<Double> smoothedSpeedBuffer;

  /**
   * Index 3 supplies the fix whose timestamp and location an estimate carries, while the position
   * comes from the latitude and longitude medians.
   */
  public BoundedQueue<GPS> gpsBuffer;

  /**
   * Set once the first full window has also pushed fixes 0 to 2 into addSample; never cleared, not
   * even by initBuffers.
   */
  public boolean initialSamplesFlushed;
  /**
   * Set once addSample has also emitted its first three buffered fixes; like the other flag, never
   * reset.
   */
  public boolean initialFlushDone;

  public StreamingSpeedEstimator(final Listener listener) {
    this.initialFlushDone = false;
    this.initialSamplesFlushed = false;
    this.listener = listener;
    // The windows are built here, so processLocation can be called right after construction.
    initBuffers();
  }

  /**
   * Every window holds 7 entries, so index 3 is always the middle one.
   */
  public void initBuffers() {
    // Calling this again empties every window but keeps previousGps, so the next fix is still held
    // to the 500 ms gap from the last accepted one.
    rawSpeedBuffer = new BoundedQueue<>(7, Double.class);
    recentGps = new BoundedQueue<>(7, GPS.class);

    speedBuffer = new BoundedQueue<>(7, Double.class);
    latitudeBuffer = new BoundedQueue<>(7, Double.class);
    longitudeBuffer = new BoundedQueue<>(7, Double.class);
    smoothedSpeedBuffer = new BoundedQueue<>(7, Double.class);
    gpsBuffer = new BoundedQueue<>(7, GPS.class);
  }

  /**
   * The five buffers grow together, one entry per sample, so index 3 of each refers to the same
   * sample. Output lags input: the estimate for the fourth accepted fix is first emitted when the
   * tenth is accepted.
   */
  public final void addSample(final Sample sample) {
    speedBuffer.add(sample.estimatedSpeed);
    latitudeBuffer.add(sample.gps.latitude);
    longitudeBuffer.add(sample.gps.longitude);
    smoothedSpeedBuffer.add(sample.smoothedSpeed);
    gpsBuffer.add(sample.gps);

    // Nothing is emitted for the first six samples. After that, every sample yields exactly one
    // estimate, for the sample three places earlier.
    if (speedBuffer.toList().size() < 7) {
      //Not enough data points to start releasing values.
      return;
    }

    // A -1 entry marks a speed rejected upstream, which is why only a non-negative smoothed value
    // may replace the median.
    double speed = MedianFilter.median(speedBuffer.toList());
    // Prefer the smoothed speed of the middle sample when it is valid.
    if (smoothedSpeedBuffer.toList().get(3) >= 0) {
      speed = smoothedSpeedBuffer.toList().get(3);
    }

    // Latitude and longitude medians are taken separately, so the smoothed position need not match
    // any single fix.
    double latitude = MedianFilter.median(latitudeBuffer.toList());
    double longitude = MedianFilter.median(longitudeBuffer.toList());
    // The estimate is stamped with the middle sample's own fix, so its timestamp lags the newest
    // fix by three samples.
    GPS gps = gpsBuffer.toList().get(3);

    // On the first full window, fixes 0 to 2 are emitted with the middle sample's speed and
    // position, so the leading fixes are not dropped.
    if (!initialFlushDone) {
      for (int i = 0; i < 3; i++) {
        emitSpeedEstimate(speed, gpsBuffer.toList().get(i), latitude, longitude);
      }
      // The flag is never reset, so a window refilled after initBuffers emits no leading fixes.
      initialFlushDone = true;
    }

    emitSpeedEstimate(speed, gps, latitude, longitude);
  }

  /**
   * Rejected fixes still reach the listener, marked invalid and carrying only time and location.
   * Accepted fixes arrive at least 500 ms apart and in increasing time order, because a smaller or
   * negative gap is rejected.
   */
  public void processLocation(final GPS gps) {
    // Reject inaccurate fixes and fixes arriving less than 500 ms after the previous accepted one.
    boolean shouldProcessLocation = gps.horizontalAccuracy <= 65 &&
            !(previousGps != null && gps.timestamp - previousGps.timestamp < 500);

    // A fix with accuracy 80, or one arriving 300 ms after the last accepted fix, takes this path.
    // previousGps is not updated, so the next fix is still measured against the older accepted
    // one.
    if (!shouldProcessLocation) {
      LocationState locationSpeedEstimate = new LocationState();
      locationSpeedEstimate.timestamp = gps.timestamp;
      locationSpeedEstimate.location = gps;
      listener.onSpeedEstimate(locationSpeedEstimate, false);
      return;
    }

    // Accepted fixes are buffered even while fewer than seven are held, and previousGps still
    // advances below.
    recentGps.add(gps);

    // Raw speeds above 70 are stored as -1. One entry is added per accepted fix, so this buffer
    // stays index-aligned with recentGps.
    rawSpeedBuffer.add(gps.rawSpeed <= 70 ? gps.rawSpeed : -1.0);

    // Read once per call, so all ten pairs and the flush work from the same seven fixes.
    List<GPS> recentGPS = recentGps.toList();
    if (recentGPS.size() >= 7) {
      // With 7 entries idx is 3, so every pair below stays within 0 to 6. Because accepted
      // timestamps strictly increase, speedBetween never reaches its out-of-range or zero-duration
      // cases here.
      int idx = recentGPS.size() / 2;

      // The fix this call's speed describes, three accepted fixes older than gps.
      GPS interestingPoint1 = recentGPS.get(idx);

      // Ten pairs spanning one to four steps around the middle fix give speed estimates over
      // different baselines.
      List<Double> candidateSpeeds = new ArrayList<>();
      // Every pair either includes idx or lies on both sides of it, so each baseline covers the
      // middle fix.
      candidateSpeeds.add(speedBetween(idx, idx + 1, recentGPS));
      candidateSpeeds.add(speedBetween(idx - 1, idx, recentGPS));

      candidateSpeeds.add(speedBetween(idx, idx + 2, recentGPS));
      candidateSpeeds.add(speedBetween(idx - 2, idx, recentGPS));

      candidateSpeeds.add(speedBetween(idx - 1, idx + 1, recentGPS));
      candidateSpeeds.add(speedBetween(idx - 2, idx + 1, recentGPS));
      candidateSpeeds.add(speedBetween(idx - 1, idx + 2, recentGPS));

      candidateSpeeds.add(speedBetween(idx - 3, idx, recentGPS));
      candidateSpeeds.add(speedBetween(idx, idx + 3, recentGPS));

      candidateSpeeds.add(speedBetween(idx - 2, idx + 2, recentGPS));

      // If any candidate exceeds 70, the whole window's speed is -1 instead of the median.
      double speed = Collections.max(candidateSpeeds) > 70 ? -1 : MedianFilter.median(candidateSpeeds);

      // For idx 3 this takes raw speeds 2, 3 and 4, the middle fix and its two neighbours; -1
      // entries take part as ordinary values.
      double smoothedSpeed = MedianFilter.median(rawSpeedBuffer.toList().subList(idx - 1, idx + 2));

      // The first full window also feeds fixes 0 to 2, all with the middle fix's speeds, so they
      // reach addSample before fix 3.
      if (!initialSamplesFlushed) {
        for (int i = 0; i < 3; i++) {
          Sample locationSample = new Sample();
          locationSample.estimatedSpeed = speed;
          locationSample.gps = recentGPS.get(i);
          locationSample.smoothedSpeed = smoothedSpeed;
          addSample(locationSample);
        }

        initialSamplesFlushed = true;
      }

      // On the first pass this sample follows the three leading ones, keeping the second window in
      // fix order 0, 1, 2, 3.
      Sample locationSample = new Sample();
      locationSample.estimatedSpeed = speed;
      locationSample.gps = interestingPoint1;
      locationSample.smoothedSpeed = smoothedSpeed;

      addSample(locationSample);
    }

    // Reached only for accepted fixes, whether or not the window was full.
    previousGps = gps;
  }

  /**
   * The estimate is always reported as valid, even when the speed is -1; listeners must check the
   * value themselves.
   */
  public final void emitSpeedEstimate(final double estimatedSpeedKph,
                                      final GPS gps,
                                      final double smoothedLatitude,
                                      final double smoothedLongitude) {
    LocationState speedEstimate = new LocationState();
    speedEstimate.estimatedSpeed = estimatedSpeedKph;
    speedEstimate.smoothedLatitude = smoothedLatitude;
    speedEstimate.smoothedLongitude = smoothedLongitude;
    // Timestamp and location come from the passed fix, while the smoothed coordinates are window
    // medians, so the two positions can differ.
    speedEstimate.timestamp = gps.timestamp;
    speedEstimate.location = gps;
    listener.onSpeedEstimate(speedEstimate, true);
  }

  /**
   * @return Speed between the two samples, -1 if no time passed between them, 0 if an index is out of range
   * or a sample is missing.
   */
  public static double speedBetween(final int idx1, final int idx2, final List<GPS> recentGPS) {
    // Ordering the indices lets one range check cover both orders: speedBetween(5, 3, list) checks
    // the same range as speedBetween(3, 5, list).
    int minIdx = Math.min(idx1, idx2);
    int maxIdx = Math.max(idx1, idx2);

    // Example: on a four-element list, the pair (2, 5) fails this check and returns 0.
    if (minIdx >= 0 && maxIdx < recentGPS.size()) {
      GPS point1 = recentGPS.get(idx1);
      GPS point2 = recentGPS.get(idx2);

      if (point1 != null && point2 != null) {
        double distance = SdkUtils.haversineDistance(point1.latitude,
                point1.longitude,
                point2.latitude,
                point2.longitude);

        // The absolute time difference makes the order of the two indices irrelevant.
        double durationInSeconds = Math.abs(point2.timestamp - point1.timestamp) / 1000.0;
        // Example: two fixes 2000 ms apart give 2.0 seconds, so the result is the haversine
        // distance divided by 2.
        return durationInSeconds > 0 ? distance / durationInSeconds : -1;
      }
    }

    return 0;
  }

  /**
   * Sample containing data about speed.
   */
  private static class Sample {
    public double estimatedSpeed;
    public GPS gps;
    public double smoothedSpeed;
  }

  /**
   * Called synchronously on the thread that calls processLocation, once per rejected fix and once
   * per emitted estimate.
   */
  public interface Listener {
    /**
     * Handles new speed estimate produced by {@link StreamingSpeedEstimator}.
     *
     * @param speedEstimate Contains the estimated speed.
     * @param isValid       Whether the provided speed estimate is valid.
     */
    void onSpeedEstimate(final LocationState speedEstimate, boolean isValid);
  }

}
