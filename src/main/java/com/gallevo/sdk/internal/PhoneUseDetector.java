/*
 * Detects episodes of phone handling during a trip from gyroscope, orientation, roll, pitch and
 * GPS data. onMotion smooths per-axis gyroscope standard deviations over two windows and feeds
 * them to TripMerger's three detectors. It keeps the intersection of their completed segments as
 * the active trip and records each new non-overlapping active trip as a PhoneUseSegment with
 * rotation statistics from buffered orientation samples. onTick closes segments the same way and
 * compares the share of trip time covered by segments with a duration-dependent threshold. When
 * that share is low enough, it screens each unexamined segment's roll and pitch swing, its stats
 * and its gyroscope steadiness from the DataStore, then splits the segment by GPS speed into
 * PhoneUse events. processedSegments and phoneUseTrips persist across ticks, so a segment is
 * screened at most once and events are stored only for new trips.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhoneUseDetector extends TripDataHandler {
  public int windowSize, longWindowSize;

  public RingBuffer<Double> gyroXWindow;
  public RingBuffer<Double> gyroYWindow;
  public RingBuffer<Double> gyroZWindow;

  public RingBuffer<Double> gyroXMeanWindow;
  public RingBuffer<Double> gyroYMeanWindow;
  public RingBuffer<Double> gyroZMeanWindow;

  public TripMerger tracker;

  /**
   * Segments in creation order. shouldStartSegment only appends a trip starting at or after the
   * previous segment's end, so they never overlap.
   */
  public List<PhoneUseSegment> segments;
  /**
   * Orientation samples buffered since the last segment was created; cleared when a segment is
   * created and on every tick.
   */
  public List<OrientationSample> samples = null;
  public List<TripEndpoints> phoneUseTrips;
  /**
   * Index of the first segment that onTick's phone-use check has not yet examined; it advances
   * only when that check runs.
   */
  private int processedSegments = 0;

  /**
   * One threshold per ten-minute band of trip duration, indexed in onTick; trips of 170 minutes or
   * longer use a fixed value instead.
   */
  public static double[] stopThresholds = {
      0.5459491, 0.4730827, 0.4169170, 0.3807970, 0.3584156,
      0.3030378, 0.2804689, 0.2878930, 0.2811310, 0.2714341,
      0.2558540, 0.2269352, 0.2171674, 0.2248798, 0.2038208,
      0.2255760, 0.2220471};

  /**
   * Takes two arrays from relativeRotation and returns the dot product of their axis entries,
   * which is the cosine of the angle between the axes when they are unit length. It returns 0
   * unless both rotation angles are positive, so a zero or NaN angle never contributes.
   */
  public final double quaternionDistance(double[] q1, double[] q2) {
    double cosAngle = 0.0;
    if (q1[0] > 0.0 && q2[0] > 0.0) {
      cosAngle = q1[1] * q2[1] + q1[2] * q2[2] + q1[3] * q2[3];
    }
    return cosAngle;
  }

  /**
   * Computes the rotation taking orientation a to b and returns {angle, axis x, axis y, axis z}.
   * The xValue slot acts as the scalar part, matching onMotion, which builds each Vector4 with
   * quaternionW first. When a's squared norm is below ROUNDING_CONSTANT, a is used as is instead
   * of inverted.
   */
  public final double[] relativeRotation(Vector4 a, Vector4 b) {
    // invert a (conjugate divided by the squared norm) unless it is degenerate
    double normSquared = a.wValue * a.wValue
        + (a.zValue * a.zValue + (a.yValue * a.yValue + a.xValue * a.xValue));
    if (!(normSquared < Vector4.ROUNDING_CONSTANT)) {
      a = new Vector4(a.xValue / normSquared, -a.yValue / normSquared,
                      -a.zValue / normSquared, -a.wValue / normSquared);
    }

    // Quaternion product of b and the inverse of a, with xValue as the scalar part.
    Vector4 c = new Vector4(
        b.xValue * a.xValue - b.yValue * a.yValue - b.zValue * a.zValue - b.getWValue() * a.getWValue(),
        b.xValue * a.yValue + b.yValue * a.xValue + b.zValue * a.getWValue() - b.getWValue() * a.zValue,
        b.xValue * a.zValue - b.yValue * a.getWValue() + b.zValue * a.xValue + b.getWValue() * a.yValue,
        b.xValue * a.getWValue() + b.yValue * a.zValue - b.zValue * a.yValue + b.getWValue() * a.xValue);

    // The scalar part is cos(angle/2), so a scalar of cos(0.1) gives an angle of 0.2 radians. A
    // scalar of exactly 1 gives angle 0 and sinA 0, so the axis entries become NaN or infinite;
    // quaternionDistance ignores them because it requires a positive angle.
    double angle = 2 * Math.acos(c.xValue);
    double sinA = Math.sin(angle / 2);

    double[] q = new double[4];
    q[0] = angle;
    q[1] = c.yValue / sinA;
    q[2] = c.zValue / sinA;
    q[3] = c.wValue / sinA;
    return q;
  }

  private static class OrientationSample {
    public Vector4 orientation;
    public long timestamp;
  }

  private static class MotionStats {
    public double meanAngle;
    public double meanLargeJump;
    public double meanDelta;
  }

  private static class PhoneUseSegment {
    public TripEndpoints trip;
    public MotionStats stats;
  }

  public PhoneUseDetector(long startTimestamp, DataStore dataStore, boolean prod) {
    super(dataStore, startTimestamp, prod);

    SdkLogger.logDebug("PhoneUseDetector", "<init>", "Starting phoneuse detector");
    windowSize = SensorConfig.accelerometerFrequency * 1; // one second of samples
    longWindowSize = SensorConfig.accelerometerFrequency * 2; // two seconds of samples

    gyroXWindow = new RingBuffer<>(windowSize, Double.class);
    gyroYWindow = new RingBuffer<>(windowSize, Double.class);
    gyroZWindow = new RingBuffer<>(windowSize, Double.class);

    gyroXMeanWindow = new RingBuffer<>(longWindowSize, Double.class);
    gyroYMeanWindow = new RingBuffer<>(longWindowSize, Double.class);
    gyroZMeanWindow = new RingBuffer<>(longWindowSize, Double.class);

    tracker = new TripMerger();
    segments = new ArrayList<>();
    phoneUseTrips = new ArrayList<>();
    samples = new ArrayList<>();
  }

  @Override
  public void onGps(GPS gps) { }

  /**
   * Sample standard deviation from the sum and the sum of squares, returning -1 for null or for
   * fewer than windowSize values. Values 1, 2, 3 give (14 - 36/3) / 2 = 1, so 1.0.
   */
  public final double stdDev(LinkedList<Double> v) {
    if (v == null || v.size() < windowSize) { return -1.0; }

    double sum = 0.0d, squaredSum = 0.0d;
    for (int i = 0; i < v.size(); i++) {
      sum += v.get(i);
      squaredSum += v.get(i) * v.get(i);
    }

    int n = v.size();
    return Math.sqrt((squaredSum - sum * sum / n) / (n - 1));
  }

  @Override
  public synchronized void onMotion(Motion motion) {
    // An all-zero roll, pitch and yaw is treated as no reading, and nothing is buffered.
    if (motion == null || (0.0 == motion.roll && 0.0 == motion.pitch && 0.0 == motion.yaw)) {
      return;
    }

    // buffer gyroscope readings
    gyroXWindow.add(motion.gyroscopeX);
    gyroYWindow.add(motion.gyroscopeY);
    gyroZWindow.add(motion.gyroscopeZ);

    // wait till buffers have enough samples
    if (gyroXWindow.getElements().size() < windowSize) { return; }

    // compute metrics
    double gx = stdDev(gyroXWindow.getElements());
    double gy = stdDev(gyroYWindow.getElements());
    double gz = stdDev(gyroZWindow.getElements());
    // Once the short window is full, each reading adds one standard deviation to the long window,
    // whose average is the smoothed per-axis value. At a frequency of 50, that takes at least 149
    // readings before anything reaches the tracker.
    gyroXMeanWindow.add(gx);
    gyroYMeanWindow.add(gy);
    gyroZMeanWindow.add(gz);

    if (gyroXMeanWindow.getElements().size() < longWindowSize) { return; }

    double gyroX = SdkUtils.getAverageValueOf(gyroXMeanWindow.getElements());
    double gyroY = SdkUtils.getAverageValueOf(gyroYMeanWindow.getElements());
    double gyroZ = SdkUtils.getAverageValueOf(gyroZMeanWindow.getElements());

    // add metrics to tracker
    long timestamp = motion.timestamp;
    // Each axis feeds its own detector, and intersect combines their completed segments into one
    // candidate trip.
    tracker.detectorOne.update(timestamp, gyroX);
    tracker.detectorTwo.update(timestamp, gyroY);
    tracker.detectorThree.update(timestamp, gyroZ);

    // compute current trip
    TripEndpoints latestTrip = tracker.intersect(tracker.detectorOne.getCompletedSegment(),
                                             tracker.detectorTwo.getCompletedSegment(),
                                             tracker.detectorThree.getCompletedSegment());
    // Here a candidate replaces the active trip only once it ended more than 15000 ms before this
    // sample; onTick adopts any candidate immediately.
    if (latestTrip != null && timestamp - latestTrip.endTime > 15000L) {
      tracker.activeTrip = latestTrip;
    }
    TripEndpoints trip = tracker.activeTrip;
    OrientationSample sample = new OrientationSample();
    sample.orientation = new Vector4(motion.quaternionW,
                                     motion.quaternionX,
                                     motion.quaternionY,
                                     motion.quaternionZ);
    sample.timestamp = motion.timestamp;

    // a finished trip that no segment covers yet becomes a new segment
    if (shouldStartSegment(trip)) {
      PhoneUseSegment segment = new PhoneUseSegment();
      segment.trip = trip;
      // Stats come from the samples buffered since the previous segment, so they must be computed
      // before the clear below.
      segment.stats = computeSegmentStats(trip);
      segments.add(segment);

      // we don't reuse samples
      samples.clear();
    }

    Vector4 orientation = sample.orientation;
    // Buffering begins only when all three smoothed gyroscope values exceed 0.2, and once the list
    // holds a sample every later one is kept. In both cases an orientation whose squared norm is
    // below ROUNDING_CONSTANT is dropped.
    if ((!samples.isEmpty() || (gyroX > 0.2 && gyroY > 0.2 && gyroZ > 0.2))
        && !(orientation.wValue * orientation.wValue
             + (orientation.zValue * orientation.zValue
                + (orientation.yValue * orientation.yValue + orientation.xValue * orientation.xValue))
             < Vector4.ROUNDING_CONSTANT)) {
      samples.add(sample);
    }
  }

  /**
   * Rejects a null or inverted trip and any trip starting before the last segment ends; a start
   * exactly at that end is accepted. For a trip of positive length, this stops the same active
   * trip, seen again on later calls, from being added twice.
   */
  public final boolean shouldStartSegment(TripEndpoints trip) {
    if (trip == null || trip.endTime < trip.startTime) {
      return false;
    }

    if (!segments.isEmpty()) {
      PhoneUseSegment lastSegment = segments.get(segments.size() - 1);
      if (lastSegment.trip.endTime > trip.startTime) {
        return false;
      }
    }
    return true;
  }

  /**
   * Slides over consecutive sample triples and uses only triples whose three timestamps all lie
   * within the trip. meanAngle averages the left-to-mid rotation angle, and meanDelta averages the
   * absolute axis cosine between the left-to-mid and mid-to-right rotations. meanLargeJump
   * averages the axis cosine between successive rotations larger than 0.175 rad.
   */
  public final MotionStats computeSegmentStats(TripEndpoints trip) {
    double[] prev = null;
    double totalAngle = 0.0;
    double totalDisjointedness = 0.0;
    double totalLargeJump = 0.0;
    int noLargeJumps = 0;
    int pairs = 0;
    // With fewer than three samples the loop never runs, and all three stats come out 0.
    for (int i = 0; i < samples.size() - 2; i++) {
      OrientationSample left = samples.get(i);
      OrientationSample mid = samples.get(i + 1);
      OrientationSample right = samples.get(i + 2);
      if (left.timestamp < trip.startTime || left.timestamp > trip.endTime
          || mid.timestamp < trip.startTime || mid.timestamp > trip.endTime
          || right.timestamp < trip.startTime || right.timestamp > trip.endTime
      ) {
        continue;
      } else {
        double[] q1 = relativeRotation(left.orientation, mid.orientation);
        double[] q2 = relativeRotation(mid.orientation, right.orientation);

        pairs++;
        totalAngle += q1[0];
        totalDisjointedness += Math.abs(quaternionDistance(q1, q2));

        if (q1[0] > 0.175) {
          if (prev == null) {
            // The first large rotation counts in the divisor but adds no distance: three large
            // rotations with distances 0.5 and 0.7 between them give (0.5 + 0.7) / 3 = 0.4.
            noLargeJumps++;
            prev = q1;
          } else {
            totalLargeJump += Math.abs(quaternionDistance(prev, q1));
            noLargeJumps++;
            prev = q1;
          }
        }
      }
    }

    MotionStats stats = new MotionStats();
    stats.meanAngle = (pairs == 0) ? 0.0 : totalAngle / pairs;
    stats.meanDelta = (pairs == 0) ? 0.0 : totalDisjointedness / pairs;
    stats.meanLargeJump =
        (noLargeJumps == 0.0) ? 0.0 :
            totalLargeJump / noLargeJumps;

    return stats;
  }

  /**
   * Closes any pending segment, then checks whether the share of trip time spent in segments is
   * low enough for phone use; if so, each segment not yet examined is screened and split into
   * PhoneUse events.
   */
  @Override
  public void onTick(long timestamp) {
    TripEndpoints latestTrip = tracker.intersect(tracker.detectorOne.getCompletedSegment(),
                                             tracker.detectorTwo.getCompletedSegment(),
                                             tracker.detectorThree.getCompletedSegment());
    // Unlike onMotion, any completed intersection becomes the active trip at once.
    if (latestTrip != null) {
      tracker.activeTrip = latestTrip;
    }
    TripEndpoints trip = tracker.activeTrip;

    if (shouldStartSegment(trip)) {
      PhoneUseSegment segment = new PhoneUseSegment();
      segment.trip = trip;
      segment.stats = computeSegmentStats(trip);
      segments.add(segment);
    }
    // Clearing on every tick means orientation buffering must be re-triggered by the gyroscope
    // test in onMotion.
    samples.clear();

    if (segments == null || segments.isEmpty()) {
      return;
    }

    // Despite the name, this sums segment durations in timestamp units, so the ratio below is the
    // fraction of elapsed trip time covered by segments.
    double totalSeconds = 0.0;
    for (PhoneUseSegment segment : segments) {
      totalSeconds += (double) (segment.trip.endTime - segment.trip.startTime);
    }

    // When timestamp equals startTimestamp this divides by zero. The resulting infinity or NaN
    // fails the threshold test, so onPhone stays false.
    double avgJumpTime = totalSeconds / ((double) (timestamp - startTimestamp));

    boolean onPhone = false;

    long tripDuration = timestamp - startTimestamp;
    // A negative duration is reported and leaves onPhone false.
    if (tripDuration < 0) {
      ErrorLogger.reportError(new IllegalStateException(
          MessageUtils.newStringBuilder("tripDuration negative. start:")
              .append(startTimestamp)
              .append(" end:")
              .append(timestamp)
              .toString()));

    } else {
      // one threshold per ten minutes of trip
      int index = (int) Math.floor((double) tripDuration / 600000.0);
      // For example, segments covering 120000 ms of a 1200000 ms trip give 0.1, index 2 and
      // threshold 0.4169170, so onPhone is set.
      double threshold = index < 17 ? stopThresholds[index] : 0.2067597;
      if (avgJumpTime < threshold) {
        onPhone = true;
      }
    }

    if (onPhone) {
      List<Double> accX, accY;
      accX = new ArrayList<>();
      accY = new ArrayList<>();

      // Only trips added from here on are turned into events below.
      int firstNew = phoneUseTrips.size();
      for (int i = processedSegments; i < segments.size(); i++) {
        PhoneUseSegment segment = segments.get(i);
        trip = segment.trip;
        long endTime = trip.endTime;
        long startTime = trip.startTime;

        // Motion records from 2 s before the segment start up to its end.
        DataStoreIterator<Motion> iterator = new DataStoreIterator<>(dataStore,
                                                                     Motion.class,
                                                                     startTime - 2 * 1000,
                                                                     endTime,
                                                                     2 * 1000);
        boolean isMoving = false;
        double maxVar = Double.NEGATIVE_INFINITY;
        double minVar = Double.POSITIVE_INFINITY;
        double maxSma = Double.NEGATIVE_INFINITY;
        double minSma = Double.POSITIVE_INFINITY;
        double sumX = 0.0, sumY = 0.0, preX = 0.0, preY = 0.0;
        accX.clear();
        accY.clear();
        int k = 0;
        double lagX = 0.0, lagY = 0.0;
        int period = 10;

        while (iterator.hasNext()) {
          Motion motion = iterator.next();

          // Roll and pitch converted to degrees.
          double valX = motion.roll * 180 / Math.PI;
          double valY = motion.pitch * 180 / Math.PI;

          // accumulateAngle returns preX plus the wrapped step, which is the current angle made
          // continuous with the previous one (170 then -170 gives 190). sumX is the running sum of
          // those values, so the difference of two sums is a window total.
          sumX += accumulateAngle(valX - preX, preX);
          sumY += accumulateAngle(valY - preY, preY);
          accX.add(sumX);
          accY.add(sumY);

          // accX at k - period is the running sum up to period samples back, so sumX minus it
          // totals the latest ten angles, and curSMA is their moving average.
          if (k >= period) {
            lagX = accX.get(k - period);
            lagY = accY.get(k - period);
          }
          k++;

          // The moving average exists from the tenth sample on. With fewer samples the extremes
          // stay infinite, totalVar becomes negative infinity, and the 28.5 test fails.
          if (k >= period) {
            double curSMA = (sumX - lagX) / (double) period;
            maxVar = Math.max(maxVar, curSMA);
            minVar = Math.min(minVar, curSMA);

            curSMA = (sumY - lagY) / (double) period;
            maxSma = Math.max(maxSma, curSMA);
            minSma = Math.min(minSma, curSMA);
          }
          // The raw angle, not the continuous one, is the reference for the next step.
          preX = valX;
          preY = valY;
        }
        // totalVar is the larger swing, in degrees, of the ten-sample moving average of roll or of
        // pitch.
        double totalVar = Math.max(maxVar - minVar, maxSma - minSma);

        // Uses the stats computed when the segment was created: meanLargeJump must stay below
        // 0.94, and either meanDelta must be below 0.69 or meanAngle at least 0.1.
        boolean isFullStop = segment.stats.meanLargeJump < 0.94
                             && (segment.stats.meanDelta < 0.69 || segment.stats.meanAngle >= 0.1);
        // A fresh iterator is needed because the loop above consumed the first one.
        iterator = new DataStoreIterator<>(dataStore,
                                           Motion.class,
                                           startTime - 2 * 1000,
                                           endTime,
                                           2 * 1000);

        List<Double> xList = new ArrayList<>(); // gyroscope x readings
        List<Double> yList = new ArrayList<>(); // gyroscope y readings
        List<Double> zList = new ArrayList<>(); // gyroscope z readings

        // Segments longer than 203 s are judged moving from the iterator's buffer size alone,
        // without reading gyroscope values.
        if (endTime - startTime > 203 * 1000 && iterator.buffer != null && iterator.buffer.size() > 1) {
          isMoving = true;
        } else if (iterator.hasNext()) {
          int l = 0;
          double sumx, sumy, sumz, sqdsumx, sqdsumy, sqdsumz;
          sumx = sumy = sumz = sqdsumx = sqdsumy = sqdsumz = 0.0;
          while (iterator.hasNext()) {
            Motion motion = iterator.next();
            // Only records inside the segment count; the 2 s lead-in is skipped.
            if (motion.timestamp < startTime || motion.timestamp > endTime) {
              continue;
            }
            l++;

            xList.add(motion.gyroscopeX);
            yList.add(motion.gyroscopeY);
            zList.add(motion.gyroscopeZ);

            sqdsumx += motion.gyroscopeX * motion.gyroscopeX;
            sqdsumy += motion.gyroscopeY * motion.gyroscopeY;
            sqdsumz += motion.gyroscopeZ * motion.gyroscopeZ;
            sumx += motion.gyroscopeX;
            sumy += motion.gyroscopeY;
            sumz += motion.gyroscopeZ;
          }
          // Sample standard deviations over l readings. When l is 1 this is 0/0, and the resulting
          // NaN fails every comparison below, so the percentile test decides.
          double sdx = Math.sqrt((sqdsumx - sumx * sumx / (double) l) / (double) (l - 1));
          double sdy = Math.sqrt((sqdsumy - sumy * sumy / (double) l) / (double) (l - 1));
          double sdz = Math.sqrt((sqdsumz - sumz * sumz / (double) l) / (double) (l - 1));
          // An empty list, meaning every record fell outside the segment, counts as moving.
          if (xList.isEmpty() || sdx > 1.32 || sdy > 1.75 || sdz > 1.36) {
            isMoving = true;
          } else {
            double numx = percentile(xList, 90.0);
            double numy = percentile(yList, 90.0);
            double numz = percentile(zList, 90.0);
            if (numx > 1.85 || numy > 1.85 || numz > 1.85) {
              isMoving = true;
            }
          }
        } else {
          // No motion records at all counts as moving.
          isMoving = true;
        }
        // phone use if the smoothed roll or pitch range reaches 28.5 degrees while the phone is held steady
        if (totalVar >= 28.5 && isFullStop && !isMoving) {
          TripEndpoints small = null;
          TripEndpoints hold = null;

          boolean first = true;
          // Splits the segment into stretches where rawSpeed exceeds 5.0. A slow point parks the
          // open stretch in hold, and a fast point within 15000 ms of hold.endTime resumes it. A
          // later fast point, or a slow one past that gap, commits hold through addTrip.
          for (GPS gps : dataStore.getGpsPoints(startTime, endTime, -1)) {
            if (gps.rawSpeed > 5.0) {
              if (small == null && null == hold) {
                small = new TripEndpoints();
                small.setStartLocation(gps);
                // Only the very first GPS point of the segment backdates the start to the segment
                // start; otherwise the point's own timestamp is used.
                small.startTime = first ? startTime : gps.timestamp;

              } else if (small == null) {
                if (gps.timestamp - hold.endTime > 15 * 1000) {
                  addTrip(hold);
                  small = new TripEndpoints();
                  small.setStartLocation(gps);
                } else {
                  small = hold;
                }
                hold = null;
              }
              small.setEndLocation(gps);
            } else if (null != small) {
              hold = small;
              small = null;
            } else if (null != hold && gps.timestamp - hold.endTime > 15 * 1000) {
              addTrip(hold);
              hold = null;
            }
            first = false;
          }

          // A stretch still open at the end is extended to the segment end; otherwise the held
          // stretch, if any, is committed.
          if (null != small) {
            small.endTime = endTime;
          } else {
            small = hold;
          }
          addTrip(small);
        }
      }

      // Marks all current segments as examined, so the next phone-use pass starts after them.
      processedSegments = segments.size();
      for (TripEndpoints phoneUseTrip : phoneUseTrips.subList(firstNew, phoneUseTrips.size())) {
        storeEvent(new Event(
            EventType.PhoneUse, "sdk_phoneuse_v1", phoneUseTrip.startTime, phoneUseTrip
            .endTime, prod, 0, null, phoneUseTrip.startLocation.latitude,
            phoneUseTrip.startLocation.longitude, phoneUseTrip.endLocation
            .latitude, phoneUseTrip.endLocation.longitude));
      }
    }
  }

  /**
   * Wraps the step into -180..180 degrees and adds it to previous: a delta of 340 from 10 becomes
   * -20, returning -10.
   */
  public final double accumulateAngle(double delta, double previous) {
    if (delta < -180.0) {
      delta += 360.0;
    } else if (delta > 180.0) {
      delta -= 360.0;
    }
    previous += delta;
    return previous;
  }

  /**
   * Sorts the list in place and returns the element at index floor(n * p / 100), without
   * interpolation: ten values at p 90 give index 9, the largest. An empty list throws, which
   * onTick avoids by checking xList first.
   */
  public final double percentile(List<Double> values, double p) {
    double result;
    Collections.sort(values);
    int pos = (int) Math.floor(values.size() * p / 100.0);
    result = values.get(pos);
    return result;
  }

  /**
   * Keeps only non-null trips longer than 3000 ms; a trip of exactly 3000 is dropped.
   */
  public final void addTrip(TripEndpoints trip) {
    if (trip != null && (trip.endTime - trip.startTime) > 3000) {
      phoneUseTrips.add(trip);
    }
  }

  /**
   * The detector needs both a gyroscope and GPS.
   */
  public static Boolean isEnabled(SensorAvailability sensorAvailability) {
    return sensorAvailability.isGyroscopeAvailable() && sensorAvailability.isGpsAvailable();
  }
}
