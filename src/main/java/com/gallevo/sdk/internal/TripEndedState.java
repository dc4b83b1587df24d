/*
 * Terminal END state handler: every input and every drive detection mode keeps it in END.
 * handleEvent tears down the trip in a way that depends on the state passed in, then releases SDK
 * resources if an SDK instance exists.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

/**
 * This state handles the state post trip end.
 */
public class TripEndedState extends TripStateHandler {
    public TripEndedState(DriveContext driveContext) {
        super(DriveState.END, driveContext, 4);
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
    public void handleEvent(StateInfo info, TripManager tripManager, FutureCanceller canceller) {
        // The end reason is read from the transition log before any teardown and passed on when
        // the active drive is saved.
        String carrier = (String) info.transitionLog.values.get("kTripEndReason");
        canceller.cancel(-1);

        // Dispatch uses the ordinal of the passed state, so the cases follow DriveState
        // declaration order.
        switch (info.state.ordinal()) {
            case 2:
                // Ordinal 2 ends the trip with the reason FalseDetection and stops sensors and
                // location; ordinal 3 only stops location updates.
                tripManager.endTripForMaybeInDriveState(
                        TimeProvider.getTimestamp(), "FalseDetection");
                tripManager.stopSensorProvider();
                tripManager.stopLocationUpdates();
                break;

            case 3:
                tripManager.stopLocationUpdates();
                break;

            case 1:
                // The partial trip is recovered first and then saved through the same steps as
                // ordinals 4 to 6.
                tripManager.recoverPartialTrip();
                // Fall through intended.
            case 4:
            case 5:
            case 6:
                tripManager.stopAndSaveActiveDrive(carrier);
                tripManager.stopSensorProvider();
                tripManager.stopLocationUpdates();
                break;

            case 7:
                tripManager.stopAndSaveActiveDrive(carrier);
                tripManager.stopSensorProvider();
                tripManager.stopLocationUpdates();
                break;

            // Ordinals 0 and 9 are reported as illegal transitions, with no teardown.
            case 0:
            case 9:
                reportIllegalTransition(info.state);
                break;

            default:
                break;
        }
        // The static instance can be null, in which case there is nothing to release.
        GallevoImpl sInstance = GallevoImpl.sInstance;
        if (sInstance != null) {
            sInstance.releaseResources();
        }
    }

    @Override
    public DriveState onDriveDetectionMode(GallevoDriveDetectionMode mode) {
        return info.state;
    }
}
