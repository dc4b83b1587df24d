/*
 * Replays stored trip data in timestamp order. process merges four iterators (GPS, motion, screen
 * taps and high-frequency GPS) and on each pass hands on the earliest pending point to the
 * recorder, the trip data handlers and the TripProcessor. The constructor decides once whether
 * motion samples are forwarded, and picks the first PhoneScreenTapDetector among the handlers as
 * the tap receiver. A null iterator is treated as empty.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallevo.sdk.cdetectorlib.CStringList;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PhoneScreenTap;

import java.util.Arrays;
import java.util.List;

public class SensorDataProcessor {

  public final List<TripDataHandler> listeners;
  public PhoneScreenTapDetector tapListener = null;

  @Nullable
  public final TripRecorder gpsListener;

  @NonNull
  public final TripProcessor tripProcessor;

  public boolean motionEnabled = false;

  public SensorDataProcessor(@Nullable TripRecorder gpsListener,
                      @NonNull TripProcessor tripProcessor,
                      @NonNull List<TripDataHandler> listeners) {
    this.gpsListener = gpsListener;
    this.tripProcessor = tripProcessor;
    this.listeners = listeners;

    // The detector check runs first, but any non-empty handler list forces motion on regardless of
    // its result.
    motionEnabled = checkIfMotionShouldBeEnabled();

    if (!this.listeners.isEmpty()) {
      motionEnabled = true;
      for (int i = 0; i < this.listeners.size(); i++) {
        if (this.listeners.get(i) instanceof PhoneScreenTapDetector) {
          this.tapListener = (PhoneScreenTapDetector) this.listeners.get(i);
          break;
        }
      }
    }

  }

  /**
   * Only an active trip can enable motion. It does so when any detector id equals one of three ids
   * from the native library, or is absent from EventManagerUtil.NATIVE_EVENT_IDS, or when the
   * stop-on-end flag is set and at least one id exists. An empty id list gives false, and so does
   * an inactive trip, which is also logged.
   */
  private boolean checkIfMotionShouldBeEnabled() {
    boolean shouldEnableMotion = false;
    if (tripProcessor.isTripActive()) {
      String accidentDetectorId = cdetectorlibJNI.s6b1376f();
      String stopDetectorId = cdetectorlibJNI.s17ecdb0();
      CStringList detectorIds = tripProcessor.getDetectorIds();
      for (int i = 0; i < detectorIds.size(); ++i) {
        String detectorId = detectorIds.get(i);
        if (detectorId.equals(accidentDetectorId) || detectorId.equals(stopDetectorId) ||
            detectorId.equals(cdetectorlibJNI.s5211a37()) || tripProcessor.isStopOnEndFlag() ||
            (!Arrays.asList(EventManagerUtil.NATIVE_EVENT_IDS).contains(detectorId))) {
          shouldEnableMotion = true;
          break;
        }
      }
    } else {
      tripProcessor.maybeLogError("Trip not started, cannot determine");
    }
    return shouldEnableMotion;
  }

  public boolean isMotionEnabled() {
    return motionEnabled;
  }

  public boolean hasTapListener() {
    return tapListener != null;
  }

  /**
   * A null iterator counts as exhausted.
   */
  public final boolean hasMorePoints(DataStoreIterator dbIter) {
    return dbIter != null && dbIter.hasNext();
  }

  public void process(GpsFilterIterator dbGpsIter, DataStoreIterator dbMotionIter,
                      DataStoreIterator dbTapIter, GpsFilterIterator dbHighFreqGpsIter) {
    int highFreqGpsCount = 0;
    int tapCount = 0;
    int motionCount = 0;
    int gpsCount = 0;

    GPS currentGps = null;
    Motion currentMotion = null;
    PhoneScreenTap currentTap = null;
    HighFreqGps currentHighFreqGps = null;

    // Keeps going while any source has unread data or a held point. A source reads a new point
    // only when it holds none, so a held point waits until it becomes the earliest.
    while (hasMorePoints(dbGpsIter) || hasMorePoints(dbMotionIter) || hasMorePoints(dbTapIter) ||
        hasMorePoints(dbHighFreqGpsIter) || currentGps != null || currentMotion != null ||
        currentTap != null || currentHighFreqGps != null){
      // Long.MAX_VALUE marks an exhausted source, so it can never win the comparisons below.
      long gpsTimestamp = Long.MAX_VALUE;
      if (currentGps != null || hasMorePoints(dbGpsIter)) {
        if (currentGps == null) {
          currentGps = (GPS) dbGpsIter.next();
          gpsTimestamp = currentGps.timestamp;
        } else {
          gpsTimestamp = currentGps.timestamp;
        }
      }

      long motionTimestamp = Long.MAX_VALUE;
      if (currentMotion != null || hasMorePoints(dbMotionIter)) {
        if (currentMotion == null) {
          currentMotion = (Motion) dbMotionIter.next();
          motionTimestamp = currentMotion.timestamp;
        } else {
          motionTimestamp = currentMotion.timestamp;
        }
      }

      long tapTimestamp = Long.MAX_VALUE;
      if (currentTap != null || hasMorePoints(dbTapIter)) {
        if (currentTap == null) {
          currentTap = (PhoneScreenTap) dbTapIter.next();
          tapTimestamp = currentTap.timestamp;
        } else {
          tapTimestamp = currentTap.timestamp;
        }
      }

      long highFreqGpsTimestamp = Long.MAX_VALUE;
      if (currentHighFreqGps != null || hasMorePoints(dbHighFreqGpsIter)) {
        if (currentHighFreqGps == null) {
          currentHighFreqGps = (HighFreqGps) dbHighFreqGpsIter.next();
          highFreqGpsTimestamp = currentHighFreqGps.timestamp;
        } else {
          highFreqGpsTimestamp = currentHighFreqGps.timestamp;
        }
      }

      // The comparisons are strict, so on equal timestamps a later branch wins: high-frequency GPS
      // first, then taps, then motion, with GPS chosen only when strictly earliest. For example,
      // GPS and motion both at 100 hand on the motion point first, and the GPS point stays held
      // for the next pass.
      if (gpsTimestamp < motionTimestamp && gpsTimestamp < tapTimestamp &&
          gpsTimestamp < highFreqGpsTimestamp) {
        gpsCount += 1;

        // The order is the recorder first, then each handler, then the trip processor.
        if (gpsListener != null) {
          gpsListener.onLocationUpdate(currentGps);
        }
        for (int i = 0; i < listeners.size(); ++i) {
          listeners.get(i).onGps(currentGps);
        }
        tripProcessor.processGps(currentGps);

        currentGps = null;
      } else if (motionTimestamp < tapTimestamp && motionTimestamp < highFreqGpsTimestamp) {
        motionCount += 1;
        // When motion is disabled the point is still consumed and counted, just not forwarded.
        if (motionEnabled) {
          for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).onMotion(currentMotion);
          }
          tripProcessor.processMotion(currentMotion);
        }
        currentMotion = null;
      } else if (tapTimestamp < highFreqGpsTimestamp) {
        tapCount += 1;
        if (tapListener != null) {
          tapListener.onPhoneTap(currentTap);
        }
        currentTap = null;
      } else {
        highFreqGpsCount += 1;
        // Outside an active trip the point is logged and dropped. Inside one, the trip processor's
        // buffer is flushed first, then the point is wrapped in a one-point GpsBatch and processed
        // by the buffer's trip processor.
        if (tripProcessor.isTripActive()) {
          SensorBatcher gpsBatchProcessor = tripProcessor.dataBuffer;
          GpsBatch gpsBatch = currentHighFreqGps == null ? null : new GpsBatch(currentHighFreqGps);
          gpsBatchProcessor.flush();
          gpsBatchProcessor.tripProcessor.processGpsBatch(gpsBatch);
        } else {
          tripProcessor.maybeLogError("Cannot process high frequency gps, no active trip");
        }
        currentHighFreqGps = null;
      }
    }

    // The counts include motion points that were not forwarded and taps that had no listener.
    SdkLogger.logDebug(
            "SensorDataProcessor",
            "process",
            "Number of gps, motion, tap and high freq gps points processed: %d, %d, %d and %d resp.",
            gpsCount, motionCount, tapCount, highFreqGpsCount);
  }
};
