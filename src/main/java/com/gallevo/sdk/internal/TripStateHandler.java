package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

/**
 * It is State Handler Base for Trip State machine. With following API's.
 * handleEvent, onStateEntered, onMotion, onDriveDetectionMode,
 * onLocation, onRecognizedActivity, onMessage
 */
public abstract class TripStateHandler {

  public static class StateInfo {
    public DriveState state;
    public StateData transitionLog;
    /**
     * state stays null until the handler constructor sets it. The transition log starts empty.
     */
    public StateInfo () {
      this.transitionLog = new StateData();
    };
  }


  /**
   * Each handler owns its own StateInfo. getState and the error reports read info.state from it.
   */
  public StateInfo info = new StateInfo();
  public final DriveContext machine;
  public abstract DriveState getInitialState();
  public abstract void handleEvent(StateInfo stateInfo, TripManager event, FutureCanceller motionEventData);


  /**
   * Called when the state is entered.
   */
  public void onStateEntered(StateInfo stateInfo, TripManager eventInfo) {
    // no-op by default
  }

  public abstract DriveState onMotion(@NonNull Motion motion);
  public abstract DriveState onDriveDetectionMode(GallevoDriveDetectionMode mode);
  public abstract DriveState onLocation(GPS newLocation);
  public abstract DriveState onRecognizedActivity(RecognizedActivity newActivity);
  public abstract DriveState onMessage(String message);

  /**
   * A manual drive is asked for; by default handled as a message.
   */
  public DriveState onStartManualDrive(String trackingId) {
    return onMessage(trackingId);
  }

  /**
   * Only a manual drive reacts to its stop.
   */
  public DriveState onStopManualDrive() {
    return info.state;
  }

  /**
   * tripId is accepted but not kept.
   */
  public TripStateHandler(DriveState state, DriveContext tripMachine, int tripId) {
    this.info.state = state;
    this.machine = tripMachine;
  }

  /**
   * Builds its message from info.state.name() and from.name(), so a null current state or a null
   * from throws NullPointerException before any report is made.
   */
  public void reportIllegalTransition(DriveState from) {
    ErrorLogger.reportError(
        new IllegalStateException(
            MessageUtils.newStringBuilder("Illegal TSM state ")
                .append(info.state.name())
                .append(" from ")
                .append(from.name())
                .toString()));
  }

  public DriveState getState() {
    return this.info.state;
  }

  /**
   * info.state must be non-null here as well, because the message calls its name().
   */
  public void reportIllegalState(String msg) {
    ErrorLogger.reportError(
        new IllegalStateException(
            MessageUtils.newStringBuilder("Illegal state ")
                .append(info.state.name())
                .append(" msg: ")
                .append(msg)
                .toString()));
  }

}
