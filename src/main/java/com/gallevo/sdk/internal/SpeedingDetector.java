/*
 * Finds stretches of driving above 75 mph in the trip's smoothed GPS speeds and stores each one
 * lasting more than 15 seconds as an OverSpeeding event with average and maximum speed. The work
 * happens in onTick. It re-reads every GPS point since the trip start, feeds consecutive sample
 * pairs through updateSpeeding, then closes any open session with finishSpeeding. currentSpeeding
 * carries the open session between these calls. lastStoredEndTimestamp stops a session that is
 * rebuilt on a later tick from being stored twice.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedingDetector extends TripDataHandler {

  /**
   * Holds one run of over-limit samples; -1 marks an unset timestamp, and finishSpeeding needs
   * both timestamps to be positive.
   */
  private static class SpeedingSession {
    public long startTimestamp = -1;
    public long endTimestamp = -1;

    public ArrayList<Double> speedSamples = new ArrayList<Double>();

    public LocationState startLocation;
    public LocationState endLocation;
  }

  public SpeedingSession currentSpeeding = null;

  // End of the last stored session; sessions starting at or before it were already reported.
  private long lastStoredEndTimestamp = -1;

  public SpeedingDetector(
      DataStore dataStore,
      long startTimestamp,
      boolean onVehicle) {
    super(dataStore, startTimestamp, onVehicle);
  }

  /**
   * onTick passes the later sample as lastLoc and the earlier one as currentLoc, so the speed
   * tested is the later sample's and a new session's start time comes from the earlier one.
   */
  public final void updateSpeeding(LocationState lastLoc,
                                   LocationState currentLoc) {
    // a gap of more than a minute between samples closes the current session
    if (lastLoc.timestamp - currentLoc.timestamp > 60000L) {
      if (currentSpeeding != null) {
        currentSpeeding.endTimestamp = currentLoc.timestamp;
        currentSpeeding.endLocation = currentLoc;
      }
      // After a gap the later sample's speed is not tested; with no open session, finishSpeeding
      // does nothing.
      finishSpeeding();
      return;
    }

    // 75 mph expressed in m/s
    boolean speeding = lastLoc.estimatedSpeed > 33.52083333333333;
    if (speeding) {
      if (currentSpeeding == null) {
        currentSpeeding = new SpeedingSession();
        currentSpeeding.startTimestamp = currentLoc.timestamp;
        currentSpeeding.endTimestamp = -1;

        currentSpeeding.startLocation = lastLoc;
      }
      currentSpeeding.speedSamples.add(lastLoc.estimatedSpeed);
    } else if (!speeding && currentSpeeding != null) {
      currentSpeeding.endTimestamp = currentLoc.timestamp;
      currentSpeeding.endLocation = lastLoc;

      finishSpeeding();
    }
  }

  @Override
  public void onGps(GPS gps) {}
  @Override
  public void onMotion(Motion motion) {}

  @Override
  public void onTick(long timestamp) {
    // Each tick fetches every point from the trip start up to this tick, so earlier samples are
    // processed again on every tick.
    ArrayList<GPS> gpsPoints = dataStore.getGpsPointsWithAccuracy(
        startTimestamp, timestamp, -1, 65);
    SpeedEstimator speedEstimator = new SpeedEstimator(gpsPoints);
    List<LocationState> speedSamples = speedEstimator.computeSmoothedSamples();
    if (!speedSamples.isEmpty()) {
      for (int i = 1; i < speedSamples.size(); ++i) {
        updateSpeeding(speedSamples.get(i), speedSamples.get(i - 1));
      }

      LocationState last = speedSamples.get(speedSamples.size() - 1);
      // With a single sample the loop is skipped and only this call tests it; a session opened
      // here starts and ends at the same timestamp and is discarded as too short.
      updateSpeeding(last, last);

      // A run still open at the last sample is closed there and stored if long enough; on later
      // ticks the same run restarts at the same start time, which is not after
      // lastStoredEndTimestamp, so it is not stored again.
      if (currentSpeeding != null) {
        currentSpeeding.endTimestamp = last.timestamp;
        currentSpeeding.endLocation = last;
      }
      finishSpeeding();
    }
  }

  public final void finishSpeeding() {
    // If any of these checks fails the session stays open; if all pass it is cleared below,
    // whether or not it was stored.
    if (currentSpeeding != null
        && currentSpeeding.startTimestamp > 0 && currentSpeeding.endTimestamp > 0
        && currentSpeeding.startLocation != null
        && currentSpeeding.endLocation != null
        && !currentSpeeding.speedSamples.isEmpty()) {
      // Stored only if longer than 15,000 ms and starting after the previous stored end; for
      // example start 100,000 and end 120,000 gives 20,000 ms and is stored when
      // lastStoredEndTimestamp is below 100,000.
      if (currentSpeeding != null &&
          currentSpeeding.endTimestamp - currentSpeeding.startTimestamp > 15000 &&
          currentSpeeding.startTimestamp > lastStoredEndTimestamp) {
        Double speedAvg = SdkUtils.getAverageValueOf(currentSpeeding.speedSamples);
        Double speedMax = Collections.max(currentSpeeding.speedSamples);

        JSONObject data = new JSONObject();
        try {
          // 2.237414543194531 converts m/s to mph: the 33.52083333333333 m/s threshold times it
          // gives 75.0, the reported speed_limit_mph, and an average of 40 m/s is reported as
          // about 89.5.
          data.put("user_speed_mph",
              speedAvg * 2.237414543194531);
          data.put("max_user_speed_mph",
              speedMax * 2.237414543194531);
          data.put("speed_limit_mph",
              75.0);
        } catch (JSONException e) {
          ErrorLogger.reportError(e);
        }
        Event.Builder eventBuilder = new Event.Builder(
            EventType.OverSpeeding,
            "sdk_speeding_v1",
            currentSpeeding.startTimestamp,
            prod);
        eventBuilder.timestampEnd = currentSpeeding.endTimestamp;
        eventBuilder.setStartLocation(currentSpeeding.startLocation.smoothedLatitude,
            currentSpeeding.startLocation.smoothedLongitude);
        eventBuilder.setEndLocation(currentSpeeding.endLocation.smoothedLatitude,
            currentSpeeding.endLocation.smoothedLongitude);
        eventBuilder.data = data.toString();
        storeEvent(eventBuilder.build());
        lastStoredEndTimestamp = currentSpeeding.endTimestamp;
      }

      currentSpeeding = null;
    }
  }
}
