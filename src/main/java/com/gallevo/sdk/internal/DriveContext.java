/*
 * Owns the current trip state handler and routes every input through it; each handler call returns
 * the DriveState to move to. The first state is entered through enterState with a synthetic START
 * info. Each later change goes through setDriveState, which also broadcasts a TransitionEvent of
 * the old and new state names. Entry points synchronize on this object, so inputs are handled one
 * at a time, and enterState calling setDriveState relies on reentrant monitors.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

/**
 * The trip state machine of one TripManager. The current state's handler turns each input (a GPS
 * point, a motion sample, an activity, a mode change, a manual start or stop) into the next
 * state. On a change, the handler being left is told the state entered (onStateEntered), then the
 * new handler does its entry work for the state it comes from (handleEvent).
 */
public class DriveContext {
  public GallevoDriveDetectionMode driveMode;
  public final TripManager tripManager;
  public final CoroutineConfig scheduler;
  public final TripStartDetectionModeAndroid tripStartDetectionMode;
  public TripProcessor tripProcessor;
  public final Context context;
  public final FutureCanceller futureCanceller;
  /** True once a first state has been entered, until stop(). */
  public boolean started;
  public TripStateHandler currentHandler;
  public ActivityChange activityChange;
  public String trackingId;

  public DriveContext(GallevoDriveDetectionMode driveMode, TripManager tripManager,
                      CoroutineConfig scheduler, TripStartDetectionModeAndroid tripStartDetectionMode,
                      TripProcessor tripProcessor, Context context) {
    this.driveMode = driveMode;
    this.tripManager = tripManager;
    this.scheduler = scheduler;
    this.tripStartDetectionMode = tripStartDetectionMode;
    this.tripProcessor = tripProcessor;
    this.context = context;
    this.futureCanceller = new FutureCanceller(this, scheduler);
  }

  /**
   * Leaves START for the given state; the detection source becomes the trip start reason.
   */
  public synchronized void enterState(DriveState state, String trackingId, ActivityChange change) {
    // activityChange and trackingId must be set before createHandler runs, because it passes them
    // to MaybeInDriveState and ManualDriveState2.
    this.activityChange = change;
    this.trackingId = trackingId;
    started = true;
    if (currentHandler == null) {
      // The first handler gets a START info as its previous state, and no transition broadcast is
      // sent for this entry.
      TripStateHandler.StateInfo startInfo = new TripStateHandler.StateInfo();
      startInfo.state = DriveState.START;
      if (change != null && change.event != null) {
        startInfo.transitionLog.values.put("kTripStartReason", change.event.value);
      }
      TripStateHandler handler = createHandler(state);
      currentHandler = handler;
      handler.handleEvent(startInfo, tripManager, futureCanceller);
    } else {
      setDriveState(state);
    }
  }

  public synchronized void setDriveState(DriveState state) {
    if (currentHandler == null) {
      // With no handler yet, a state change acts as a first entry using the stored tracking id and
      // activity change. enterState does not call back here in that case, so there is no loop.
      enterState(state, trackingId, activityChange);
      return;
    }
    // Handlers return null or their current state to mean no change, which makes this call a
    // no-op.
    if (state == null || state == currentHandler.getState()) {
      return;
    }
    TripStateHandler previous = currentHandler;
    TripStateHandler next = createHandler(state);
    previous.onStateEntered(next.info, tripManager);
    currentHandler = next;
    next.handleEvent(previous.info, tripManager, futureCanceller);
    SdkLocalBroadcastManager.getInstance(context).sendBroadcast(
        new Intent("trip_state_machine_transition_event").putExtra(
            "trip_state_machine_transition_event",
            new TransitionEvent(previous.getState().name(), state.name())));
  }

  /**
   * Unsynchronized alias; the lock is taken in setDriveState.
   */
  public void setState(DriveState state) {
    setDriveState(state);
  }

  public synchronized void processGps(GPS gps) {
    // GPS, motion and activity inputs are dropped before the first enterState and after stop.
    if (started && currentHandler != null) {
      setDriveState(currentHandler.onLocation(gps));
    }
  }

  public synchronized void processMotion(Motion motion) {
    if (started && currentHandler != null) {
      setDriveState(currentHandler.onMotion(motion));
    }
  }

  public synchronized void processRecognizedActivity(RecognizedActivity activity) {
    if (started && currentHandler != null) {
      setDriveState(currentHandler.onRecognizedActivity(activity));
    }
  }

  public synchronized void setDriveMode(GallevoDriveDetectionMode mode) {
    // Unlike sensor inputs, a mode change is stored and passed to the handler even after stop.
    driveMode = mode;
    if (currentHandler != null) {
      setDriveState(currentHandler.onDriveDetectionMode(mode));
    }
  }

  public synchronized void startManualDrive(String trackingId) {
    this.trackingId = trackingId;
    if (currentHandler == null) {
      // Without a state yet, a manual start enters MANUAL_DRIVE directly with a Manual activity
      // change.
      enterState(DriveState.MANUAL_DRIVE, trackingId, new ActivityChange(TripDetectionSource.Manual));
    } else {
      setDriveState(currentHandler.onStartManualDrive(trackingId));
    }
  }

  public synchronized void stopManualDrive() {
    if (currentHandler != null) {
      setDriveState(currentHandler.onStopManualDrive());
    }
  }

  /**
   * Stops taking input; the current state is left as it is.
   */
  public synchronized void stop() {
    started = false;
    futureCanceller.cancel(-1);
  }

  public synchronized void teardown() {
    if (currentHandler != null) {
      // TEARDOWN is entered, and its handler does its entry work, before input stops. With no
      // handler, only stop runs.
      setDriveState(DriveState.TEARDOWN);
    }
    stop();
  }

  public TripStateHandler createHandler(DriveState state) {
    switch (state) {
      case PARTIAL_TRIP:
        return new PartialTripState(this);
      case MAYBE_IN_DRIVE:
        return new MaybeInDriveState(this, context, activityChange, tripManager);
      case HIGH_POWER_READY_FOR_DRIVE:
        return new ManualDriveState(this);
      case IN_DRIVE:
        return new InDriveState(this, futureCanceller);
      case DRIVE_ENDING:
        return new DriveEndingState(this);
      case DRIVE_ENDING_BY_WALKING:
        return new DriveEndingByWalkingState(this);
      case MANUAL_DRIVE:
        return new ManualDriveState2(trackingId, this, tripManager);
      case TEARDOWN:
        return new TeardownState(this);
      // Any state not listed above, START included, gets a TripEndedState.
      default:
        return new TripEndedState(this);
    }
  }
}
