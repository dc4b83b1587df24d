/*
 * Handles the TEARDOWN drive state. Every input callback (motion, activity, location, message and
 * detection mode) returns the handler's current state, so no input moves the machine out of
 * teardown. handleEvent does the cleanup: it first cancels pending work through the canceller,
 * then stops whatever drive, sensor and location work belongs to the state carried in the given
 * StateInfo.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public class TeardownState extends TripStateHandler {

    public TeardownState(DriveContext driveContext) {
        super(DriveState.TEARDOWN, driveContext, 4);
    }

    @Override
    public DriveState getInitialState() {
        return info.state;
    }

    @Override
    public DriveState onMotion(@NonNull Motion motion) {
        return info.state;
    }

    @Override
    public DriveState onRecognizedActivity(RecognizedActivity recognizedActivity) {
        return info.state;
    }

    @Override
    public DriveState onLocation(GPS gps) {
        return info.state;
    }

    @Override
    public DriveState onMessage(String message) {
        return info.state;
    }

    @Override
    public void handleEvent(@NonNull StateInfo stateInfo, @NonNull TripManager tripEvent,
                               @NonNull FutureCanceller motionEventData) {
        // Cancellation runs before the per-state cleanup, whatever that state is.
        motionEventData.cancel(-1);

        switch (stateInfo.state) {
            case PARTIAL_TRIP:
                // A partial trip is reported as an illegal transition and gets no cleanup here.
                reportIllegalTransition(stateInfo.state);
                break;
            case MAYBE_IN_DRIVE:
                // A maybe-in-drive trip is ended at the current time with reason "Teardown" before
                // sensors and location updates are stopped.
                long timeStamp = TimeProvider.getTimestamp();
                String reason = "Teardown";
                tripEvent.endTripForMaybeInDriveState(timeStamp, reason);
                tripEvent.stopSensorProvider();
                tripEvent.teardownLocationUpdates();
                break;
            case HIGH_POWER_READY_FOR_DRIVE:
                // In this state only location updates are stopped; no trip is ended and no sensors
                // are stopped.
                tripEvent.teardownLocationUpdates();
                break;
            case IN_DRIVE:
            case DRIVE_ENDING_BY_WALKING:
            case DRIVE_ENDING:
                // The active drive is saved before its sensors and location updates are stopped.
                tripEvent.stopAndSaveActiveDrive("Teardown");
                tripEvent.stopSensorProvider();
                tripEvent.teardownLocationUpdates();
                break;
            case MANUAL_DRIVE:
                tripEvent.stopAndSaveActiveDrive("Teardown");
                tripEvent.stopSensorProvider();
                tripEvent.teardownLocationUpdates();
                break;
            // Start, end and teardown itself need no cleanup.
            case START:
            case END:
            case TEARDOWN:
            default:
                break;
        }
    }

    @Override
    public DriveState onDriveDetectionMode(GallevoDriveDetectionMode driveDetectionMode) {
        return info.state;
    }
}
