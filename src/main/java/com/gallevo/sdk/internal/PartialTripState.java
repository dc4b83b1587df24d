/*
 * Handles PARTIAL_TRIP: the state stays put for every motion, activity, location and
 * detection-mode event. It leaves only when a message arrives, moving to MANUAL_DRIVE whatever the
 * message id. Entering the state and handling events do nothing.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public class PartialTripState extends TripStateHandler {
  public PartialTripState(DriveContext machine) {
    super(DriveState.PARTIAL_TRIP, machine, 4);
  }

  @Override
  public DriveState getInitialState() {
    return info.state;
  }

  @Override
  public DriveState onMotion(@NonNull Motion accelerometerData) {
    return info.state;
  }

  @Override
  public DriveState onRecognizedActivity(RecognizedActivity recognizedActivity) {
    return info.state;
  }

  @Override
  public DriveState onLocation(GPS gpsData) {
    return info.state;
  }

  @Override
  public DriveState onMessage(String messageId) {
    // This is the only transition out of PARTIAL_TRIP, and the message id is ignored.
    return DriveState.MANUAL_DRIVE;
  }

  @Override
  public DriveState onDriveDetectionMode(GallevoDriveDetectionMode mode) {
    return info.state;
  }

  @Override
  public void onStateEntered(StateInfo oldInfo, TripManager manager) {

  }

  @Override
  public void handleEvent(StateInfo oldInfo, TripManager manager, FutureCanceller futureCanceller) {

  }
}
