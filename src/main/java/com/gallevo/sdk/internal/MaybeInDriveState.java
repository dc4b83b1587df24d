/*
 * Handles the tentative-drive state of a trip state machine. It starts a trip processor on the
 * first strong evidence, then uses activity, motion and GPS events to confirm a drive, switch to
 * manual drive, or end. Each exit records a MaybeInDriveEndReason. When onStateEntered gets a
 * state other than MAYBE_IN_DRIVE, it broadcasts that reason in a StateTransition with the
 * duration, detection source, GPS point count and in-vehicle confidences. The transition log
 * shared with the machine carries the start reason, start time and start location.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public class MaybeInDriveState extends TripStateHandler {
  /**
   * Number of GPS points at estimatedSpeed 4.0 or above needed to confirm IN_DRIVE; the count is
   * never reset here, so the points need not be consecutive.
   */
  private static final int FAST_POINT_COUNT_THRESHOLD = 3;
  /**
   * At least one point at 1.0 or above must arrive before 25 seconds have passed, or the state
   * ends.
   */
  private static final int MOVING_POINT_THRESHOLD = 1;


  /**
   * Set once at construction; both timeouts, the speed check and the broadcast duration all
   * measure from it, so event timestamps must come from the same clock.
   */
  public long startTimestamp;
  /**
   * Makes startMaybeTrip act only once per instance, and gates the walking check in onMotion.
   */
  public boolean tripStarted;
  public boolean startLocationSaved;
  public Context context;
  public int gpsPointCount;
  public ActivityChange sensorData;
  public TripManager tripManager;

  public int fastPointCount = 0;
  public int movingPointCount = 0;

  /**
   * Starts as TEARDOWN, so a state left without any handler setting a reason reports TEARDOWN.
   */
  public MaybeInDriveEndReason endReason = MaybeInDriveEndReason.TEARDOWN;

  public MaybeInDriveState(DriveContext machine, Context context,
                           ActivityChange sensorData, TripManager tripManager) {
    super(DriveState.MAYBE_IN_DRIVE, machine, 4);
    this.startTimestamp = TimeProvider.getTimestamp();
    this.startLocationSaved = false;
    this.tripStarted = false;
    this.context = context;
    this.gpsPointCount = 0;
    this.sensorData = sensorData;
    this.tripManager = tripManager;
  }

  @Override
  public DriveState getInitialState() {
    return info.state;
  }

  @Override
  public DriveState onMotion(@NonNull Motion accelerometerData) {
    // Walking ends the state only after startMaybeTrip has run; before that, walking reports are
    // ignored here.
    if (tripStarted && machine.tripProcessor.walking) {
      endReason = MaybeInDriveEndReason.WALKING;
      return DriveState.END;
    }
    return info.state;
  }

  @Override
  public DriveState onRecognizedActivity(RecognizedActivity recognizedActivity) {
    final long currentTimestamp = recognizedActivity.generatedAtTimestamp;
    // Example: with a start of 1,000,000, an activity stamped 1,125,001 is 125,001 past the start
    // and ends the state with TIMEOUT; a gap of exactly 125,000 does not.
    if (currentTimestamp - startTimestamp > 125000L) {
      endReason = MaybeInDriveEndReason.TIMEOUT;
      return DriveState.END;
    }

    final int inVehicleConfidence = recognizedActivity.getInVehicleConfidence();
    // A confidence of 90 or more starts the trip processor once, but does not by itself leave the
    // state.
    if (inVehicleConfidence >= 90) {
      startMaybeTrip(currentTimestamp);
    }

    // Order matters: tilting at 90 or above keeps the state even with low in-vehicle confidence.
    // For example, in-vehicle 10 with tilting 95 stays, while in-vehicle 10 with tilting 50 ends
    // with LOW_CONFIDENCE_POINT.
    final int tiltingConfidence = recognizedActivity.getTiltingConfidence();
    if (tiltingConfidence >= 90) {
      return info.state;
    }
    if (inVehicleConfidence >= 15) {
      return info.state;
    }
    endReason = MaybeInDriveEndReason.LOW_CONFIDENCE_POINT;
    return DriveState.END;
  }

  @Override
  public DriveState onLocation(GPS gpsData) {
    final long timestamp = gpsData.timestamp;
    if (timestamp - startTimestamp > 125000L) {
      endReason = MaybeInDriveEndReason.TIMEOUT;
      return DriveState.END;
    }
    // Counted after the timeout check, so a point that times out is left out of the broadcast
    // count.
    this.gpsPointCount++;

    // Any GPS point inside the window starts the trip processor, whatever its speed.
    startMaybeTrip(timestamp);

    // Only the first in-window point is stored as the trip start location.
    if (!startLocationSaved) {
      this.info.transitionLog.values.put("kTripStartLocation", gpsData);
      this.startLocationSaved = true;
    }


    // These checks run in a fixed order (invalid trip, walking, end detected), so the first one
    // that fails decides the reason.
    if (!machine.tripProcessor.isTripValid()) { // invalid trip
      endReason = MaybeInDriveEndReason.NOT_VALID;
      return DriveState.END;
    }

    if (machine.tripProcessor.walking) {
      endReason = MaybeInDriveEndReason.WALKING;
      return DriveState.END;
    }

    if (machine.tripProcessor.isTripEndDetected()) {
      endReason = MaybeInDriveEndReason.LOW_DISPLACEMENT;
      return DriveState.END;
    }

    // Example: speeds 5, 2, 6, 4 give fast counts 1, 1, 2, 3, so the fourth point moves to
    // IN_DRIVE with AUTO_DRIVE_STARTS.
    if (gpsData.estimatedSpeed >= 4.0) {
      fastPointCount++;
      if (fastPointCount >= FAST_POINT_COUNT_THRESHOLD) {
        endReason = MaybeInDriveEndReason.AUTO_DRIVE_STARTS;
        return DriveState.IN_DRIVE;
      }
    }

    if (gpsData.estimatedSpeed >= 1.0) {
      movingPointCount++;
    }
    // If no point has reached the minimum speed within 25 seconds, end the maybe-trip
    if (movingPointCount < MOVING_POINT_THRESHOLD
        && gpsData.timestamp - startTimestamp > 25000L) {
      // Example: with a start of 0 and every point below 1.0, a point at 25,001 ends the state; a
      // single earlier moving point prevents this for the rest of the state.
      endReason = MaybeInDriveEndReason.NO_SPEED_POINT_GR_MIN_SPEED_THRESHOLD;
      return DriveState.END;
    }

    return info.state;
  }

  /**
   * Logs the start time and starts a fresh trip processor unless the TripManager is already in
   * maybe-in-drive mode. Either way, tripStarted becomes true, so later events do not retry.
   */
  public final void startMaybeTrip(final long currentTimestamp) {
    if (!tripStarted) {
      this.info.transitionLog.values.put("kMaybeTripStartTimestamp", currentTimestamp);
      TripManager manager = this.tripManager;
      String message;
      // The flag lives on the TripManager, so while it is set, this call only logs and does not
      // restart the processor.
      if (!manager.maybeInDriveState) {
        manager.resetTripProcessor();
        manager.driveDetector.tripProcessor.startTrip(currentTimestamp, TripDetectionSource.Auto, null, true, false, false);
        manager.maybeInDriveState = true;
        message = "Started trip for Maybe in drive state";
      } else {
        message = "Cannot restart a trip";
      }
      SdkLogger.logDebug("TripManager", "startNewTripProcessorForMaybeInDriveState", message, new Object[0]);
      tripStarted = true;
    }
  }

  @Override
  public DriveState onMessage(String messageId) {
    // Any message, whatever its id, switches to MANUAL_DRIVE.
    endReason = MaybeInDriveEndReason.MANUAL_DRIVE_STARTS;
    return DriveState.MANUAL_DRIVE;
  }

  @Override
  public void handleEvent(StateInfo oldInfo, TripManager manager, FutureCanceller futureCanceller) {
    // Branches on the previous state's ordinal, so reordering DriveState changes the outcome.
    // Ordinal 0 starts location updates and sensors; ordinals 1 and 3 to 9 are reported as
    // illegal; 2 and any others do nothing.
    switch (oldInfo.state.ordinal()) {
      case 0:
        manager.startLocationUpdates(100);
        manager.startSensorProvider();
        // Keep the same reason as before.
        info.transitionLog.values.put("kTripStartReason",
            (int) (Integer) oldInfo.transitionLog.values.get("kTripStartReason"));
        break;

      case 1:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        reportIllegalTransition(oldInfo.state);
        break;

      default:
        break;
    }
    // Resets the point count on every call, whatever the previous state.
    this.gpsPointCount = 0;
  }

  @Override
  public DriveState onDriveDetectionMode(GallevoDriveDetectionMode mode) {
    // Only the mode with ordinal 1 switches automatic detection off
    if (mode.ordinal() != 1) {
      return info.state;
    }
    endReason = MaybeInDriveEndReason.AUTO_DETECTION_OFF;
    return DriveState.END;
  }

  @Override
  public void onStateEntered(StateInfo oldInfo, TripManager manager) {
    // Reports only when the given state is not MAYBE_IN_DRIVE, and the duration runs from
    // construction to now.
    if (oldInfo.state != DriveState.MAYBE_IN_DRIVE) {
      final long timestamp = TimeProvider.getTimestamp();
      long duration = timestamp - startTimestamp;
      Integer tripStartReasonInt = (Integer) info.transitionLog.values.get("kTripStartReason");
      TripDetectionSource tripDetectionSource = TripDetectionSource.Auto;
      // Falls back to Auto when no start reason was logged or the stored value maps to no
      // TripDetectionSource.
      if (tripStartReasonInt != null) {
        TripDetectionSource tripStartReason = TripDetectionSource.findByValue(tripStartReasonInt);
        if (tripStartReason != null) {
          tripDetectionSource = tripStartReason;
        }
      }
      if (oldInfo.state == DriveState.TEARDOWN) {
        endReason = MaybeInDriveEndReason.TEARDOWN;
      }

      // A value of -1 means unavailable; the real confidences are sent only when both the current
      // and previous activities exist.
      int inVehicleConfidence = -1;
      int previousInVehicleConfidence = -1;
      RecognizedActivity current = sensorData.currentActivity;
      RecognizedActivity previous = sensorData.previousActivity;
      if (current != null && previous != null) {
        inVehicleConfidence = current.getInVehicleConfidence();
        previousInVehicleConfidence = sensorData.previousActivity.getInVehicleConfidence();
      }

      StateTransition transition = new StateTransition(
          oldInfo.state, duration, tripDetectionSource, gpsPointCount, endReason.name(),
          inVehicleConfidence, previousInVehicleConfidence);

      Intent intent = new Intent();
      intent.setAction("in_detection_event");
      intent.putExtra("in_detection_event", transition);
      SdkLocalBroadcastManager.getInstance(context).sendBroadcast(intent);

      // The false-detection GPS usage is broadcast unless the given state is IN_DRIVE or TEARDOWN.
      if (!(oldInfo.state == DriveState.IN_DRIVE || oldInfo.state == DriveState.TEARDOWN)) {
        GpsUsageEvent.broadcastUsage(context, GpsUsageEvent.UsageType.falseInDetection, duration,
            tripDetectionSource.name(), gpsPointCount);
      }
      // Cleared after reporting, so a repeated call reports zero points instead of the same ones
      // again.
      this.gpsPointCount = 0;
    }
  }
}
