/*
 * Handles the drive-ending phase of a trip. Each callback for location fixes, recognized activity,
 * motion, messages and detection-mode changes returns the next DriveState, and returning
 * info.state keeps this handler active. A location fix or an activity reading can resume the drive
 * as IN_DRIVE, and the trip processor's walking flag moves to DRIVE_ENDING_BY_WALKING. Every path
 * that returns END first records why under "kTripEndReason" in the transition log. checkTimeout
 * ends the trip once enough time has passed since this handler was built.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.google.android.gms.location.DetectedActivity;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

import java.util.ArrayList;

public class DriveEndingState extends TripStateHandler {
  /**
   * Construction time divided by 1000, the same scaling applied to GPS and activity timestamps, so
   * the differences in checkTimeout and onRecognizedActivity compare like with like.
   */
  public long startTimestamp = -1;
  public int inVehicleCount = 0;
  public GPS lastGps;
  /**
   * Grows by one accurate fix per onLocation call and is not cleared anywhere in this class, so
   * the count below runs over every accurate fix since construction.
   */
  public ArrayList<Double> speedSamples = new ArrayList<>(32);

  public DriveEndingState(DriveContext machine) {
    super(DriveState.DRIVE_ENDING, machine, 0);
    startTimestamp = TimeProvider.getTimestamp() / 1000;
  }

  @Override public DriveState getInitialState() {
    return info.state;
  }

  @Override public void handleEvent(
      StateInfo stateInfo,
      TripManager event,
      FutureCanceller eventData
  ) {
    // Only transitions into states at ordinals 0–3 and 6–9 are reported as illegal; any other
    // state passes without effect.
    switch (stateInfo.state.ordinal()) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 6:
      case 7:
      case 8:
      case 9:
        reportIllegalTransition(stateInfo.state);
        break;
      default:
        break;
    }
  }

  @Override public DriveState onDriveDetectionMode(GallevoDriveDetectionMode mode) {
    switch (mode.ordinal()) {
      // Only mode ordinal 1 ends the trip; every other mode leaves the state unchanged.
      case 1:
        this.info.transitionLog.values.put("kTripEndReason", "AutoOff");
        return DriveState.END;

      default:
        return this.info.state;
    }
  }

  @Override public DriveState onLocation(GPS gpsLocation) {
    // The trip processor's verdicts are checked before the fix itself, so an invalid or ended trip
    // ends here even when the fix is inaccurate.
    if (!machine.tripProcessor.isTripValid()) {
      this.info.transitionLog.values.put("kTripEndReason", "InvalidTrip");
      return DriveState.END;
    }
    if (machine.tripProcessor.isTripEndDetected()) {
      this.info.transitionLog.values.put("kTripEndReason", "LowDisplacement");
      return DriveState.END;
    }
    if (machine.tripProcessor.walking) {
      return DriveState.DRIVE_ENDING_BY_WALKING;
    }
    // Fixes with accuracy above 65 add no speed sample but still advance the timeout.
    if (gpsLocation.horizontalAccuracy > 65) {
      return this.checkTimeout(gpsLocation.timestamp / 1000);
    }
    lastGps = gpsLocation;
    this.speedSamples.add(gpsLocation.estimatedSpeed);
    int count = 0;
    for (Double speed : this.speedSamples) {
      // about 5 mph, in m/s
      if (speed >= 2.2351999282836914) {
        count++;
      }
    }
    // Five fast samples are needed in total, not in a row: speeds 3, 1, 3, 3, 0.5, 3, 3 give count
    // 5 and resume the drive.
    if (count >= 5) {
      return DriveState.IN_DRIVE;
    } else {
      return this.checkTimeout(lastGps.timestamp / 1000);
    }
  }

  @Override public DriveState onRecognizedActivity(RecognizedActivity activity) {
    long activityTime = activity.generatedAtTimestamp / 1000;
    DetectedActivity probableActivity = activity.getMostProbableActivity();
    // On-foot or bicycle activity above 50 confidence ends the trip only when more than 150 has
    // elapsed since startTimestamp; earlier readings fall through to the in-vehicle check.
    if (((probableActivity.getType() == DetectedActivity.ON_FOOT ||
        probableActivity.getType() == DetectedActivity.ON_BICYCLE) &&
        probableActivity.getConfidence() > 50) &&
        ((activityTime - this.startTimestamp) > 150)) {
      this.info.transitionLog.values.put("kTripEndReason", "WalkingActivity");
      return DriveState.END;
    }
    if (activity.getInVehicleConfidence() >= 90) {
      // High-confidence vehicle readings need not be consecutive; the third one resumes the drive
      // and resets the counter.
      this.inVehicleCount += 1;
    }
    if (this.inVehicleCount >= 3) {
      this.inVehicleCount = 0;
      return DriveState.IN_DRIVE;
    } else {
      return checkTimeout(activityTime);
    }
  }

  @Override public DriveState onMessage(String message) {
    this.info.transitionLog.values.put("kTripEndReason", "ManualStart");
    return DriveState.MANUAL_DRIVE;
  }

  @Override public DriveState onMotion(@NonNull Motion motion) {
    if (machine.tripProcessor.walking) {
      return DriveState.DRIVE_ENDING_BY_WALKING;
    } else {
      return this.info.state;
    }
  }

  public final DriveState checkTimeout(long timestamp) {
    // Elapsed time since construction: a timestamp exactly DEFAULT_THRESHOLD after startTimestamp
    // keeps the state, and one unit later ends the trip.
    long tint = timestamp - this.startTimestamp;
    if (tint > Defaults.DEFAULT_THRESHOLD) {
      this.info.transitionLog.values.put("kTripEndReason", "DriveTimeout");
      return DriveState.END;
    }
    return this.info.state;
  }
}
