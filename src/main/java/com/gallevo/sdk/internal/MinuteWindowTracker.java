/*
 * Groups smoothed GPS positions into one-minute buckets and reduces each finished bucket to the
 * mean of its positions. Once the configured window has passed since startTime, it reports the
 * largest haversine distance between any two stored bucket means. addGps drives everything. A
 * point outside the current bucket closes that bucket and stores it if it had samples. It then
 * opens a bucket on the minute grid measured from the old start and may recompute maxSpread.
 * Finally the point is added to the new bucket. addGps is synchronized.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks largest spread of geoLocations over the window 'windowSeconds' and averages it for a minute interval.
 * Tells max spread between any two locations.
 */
public class MinuteWindowTracker {

  private static final int MINUTE_INTERVAL_IN_MS = 60 * 1000;

  private class LocationSample implements Timestamped {

    public double latitude;
    public double longitude;
    public long timestamp;

    @Override
    public long getTimestamp() {
      return timestamp;
    }
  }

  private class MinuteBucket implements Timestamped {

    /**
     * Stays -1 until the bucket closes with at least one sample; only buckets whose centroid was
     * set are stored.
     */
    public double centroidLatitude = -1;
    public double centroidLongitude = -1;
    public long startTime;
    public List<LocationSample> samples;

    private MinuteBucket(long startTime) {
      this.startTime = startTime;
      this.samples = new ArrayList<>();
    }

    public final void addIfInWindow(LocationSample sample) {
      if (containsTimestamp(sample.timestamp)) {
        samples.add(sample);
      }
    }

    /**
     * Half-open range: a timestamp equal to startTime + 60000 belongs to the next bucket.
     */
    public final boolean containsTimestamp(long timestamp) {
      return (timestamp >= startTime) && (timestamp < startTime + MINUTE_INTERVAL_IN_MS);
    }

    @Override
    public long getTimestamp() {
      return startTime;
    }
  }

  public final GpsWindow<MinuteBucket> buckets;
  public final long startTime;
  public MinuteBucket currentBucket;
  public final int windowSeconds;
  /**
   * -1 until the window has elapsed, and also -1 when fewer than two buckets are stored.
   */
  public double maxSpread = -1.0;
  /**
   * Start time of the bucket opened when maxSpread was last computed.
   */
  public long lastSpreadTime = -1;

  public double getMaxSpread() {
    return maxSpread;
  }

  public MinuteWindowTracker(long startTime, int windowMinutes) {
    this.currentBucket = new MinuteBucket(startTime);
    // Example: windowMinutes 5 gives windowSeconds 300, and the bucket store is built with 240.
    windowSeconds = windowMinutes * 60;
    buckets = new GpsWindow<>(windowSeconds - 60, MinuteBucket.class);
    this.startTime = startTime;
  }

  public synchronized void addGps(GPS gps) {
    LocationSample sample = new LocationSample();
    sample.latitude = gps.smoothedLatitude;
    sample.longitude = gps.smoothedLongitude;
    sample.timestamp = gps.timestamp;
    if(!currentBucket.containsTimestamp(sample.timestamp)) {
      // Time to make a new bucket. Update the average for current bucket first.

      long timestamp = sample.timestamp;
      double avgLatitude = 0;
      double avgLongitude = 0;
      for (LocationSample samp : currentBucket.samples) {
        avgLatitude += samp.latitude;
        avgLongitude += samp.longitude;
      }
      if (currentBucket.samples.size() > 0) {
        currentBucket.centroidLatitude = avgLatitude / currentBucket.samples.size();
        currentBucket.centroidLongitude = avgLongitude / currentBucket.samples.size();
      }

      if (currentBucket.centroidLatitude != -1 && currentBucket.centroidLongitude != -1) {
        buckets.add(currentBucket);
      }
      // Advances in whole minutes from the old start. With start 0 and timestamp 150000, it steps
      // 0 → 60000 → 120000 and stops, and 150000 falls in the new bucket.
      long newBucketStartTime = currentBucket.startTime;
      while (newBucketStartTime + MINUTE_INTERVAL_IN_MS < timestamp) {
        newBucketStartTime = newBucketStartTime + MINUTE_INTERVAL_IN_MS;
      }
      currentBucket = new MinuteBucket(newBucketStartTime);

      // Recomputed only when a bucket closes after startTime + windowSeconds seconds. Before that,
      // maxSpread keeps its previous value.
      if (sample.timestamp > startTime + (windowSeconds * 1000)) {
        List<MinuteBucket> bucketList = buckets.getPoints();
        double maxDist = -1;
        // Checks every pair of stored buckets once, so the cost grows with the square of the
        // bucket count.
        for (int i = 0; i < bucketList.size(); ++i) {
          for (int j = i + 1; j < bucketList.size(); ++j) {
            MinuteBucket one = bucketList.get(i);
            MinuteBucket two = bucketList.get(j);
            double distBetweenAverages = SdkUtils.haversineDistance(one.centroidLatitude,
                one.centroidLongitude, two.centroidLatitude, two.centroidLongitude);
            maxDist = Math.max(maxDist, distBetweenAverages);
          }
        }
        maxSpread = maxDist;
        lastSpreadTime = currentBucket.startTime;
      }
    }
    // The point is added only if it falls inside the current bucket's minute.
    currentBucket.addIfInWindow(sample);
  }
}
