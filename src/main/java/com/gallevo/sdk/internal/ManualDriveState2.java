/*
 * Drive-state handler for a manually started drive: it keeps its state for motion, activity, mode
 * and repeated start events, and leaves only on a manual stop. On entry, handleEvent closes or
 * resumes whatever trip the previous state left and starts a new manual drive. The first location
 * received afterwards triggers the drive-start notification.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public class ManualDriveState2 extends TripStateHandler {
    /**
     * True until the drive start has been announced; the resume path clears it so a resumed drive
     * is not announced twice.
     */
    public boolean awaitingStart = true;
    public String trackingId;
    public TripManager tripManager;

    public ManualDriveState2(String trackingId, DriveContext driveContext, TripManager tripManager) {
        super(DriveState.MANUAL_DRIVE, driveContext, 0);
        this.trackingId = trackingId;
        this.tripManager = tripManager;
    }

    @Override
    public DriveState getInitialState() {
        return info.state;
    }

    @Override
    public DriveState onStopManualDrive() {
        // The end reason goes into the transition log so a following state's handleEvent can read
        // it, as this class's own handleEvent does for the states it follows.
        info.transitionLog.values.put("kTripEndReason", "ManualStop");
        return DriveState.END;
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
    public DriveState onLocation(GPS location) {
        // the first location of the drive is reported once
        if (awaitingStart) {
            SdkUtils.getManager().notifyDriveStart(tripManager.appContext, tripManager.activeTrip.trip, location);
            awaitingStart = false;
        }
        return info.state;
    }

    @Override
    public DriveState onStartManualDrive(String trackingId) {
        SdkLogger.logDebug("ManualDriveState", "processStartOfManualDrive",
                "Manual trip with tracking Id " + trackingId + " already in progress");
        return DriveState.MANUAL_DRIVE;
    }

    @Override
    public DriveState onMessage(String message) {
        return onStartManualDrive(message);
    }

    @Override
    public void handleEvent(TripStateHandler.StateInfo lastState,
                            TripManager tripManager,
                            FutureCanceller canceller) {
        // Ordinals 0 and 3 start a new drive directly; 1 resumes the existing one; 2 first ends
        // the pending trip with reason ManualStart; 4 to 6 save the active drive with the previous
        // state's logged end reason and call the canceller with -1 before starting anew; 8 and 9
        // are reported as illegal; any other ordinal does nothing.
        switch (lastState.state.ordinal()) {
            case 0:
            case 3:
                tripManager.startNewActiveDrive(trackingId, null, TripDetectionSource.Manual);
                break;
            case 1:
                tripManager.resumeActiveDrive();
                awaitingStart = false;
                break;
            case 2:
                tripManager.endTripForMaybeInDriveState(TimeProvider.getTimestamp(), "ManualStart");
                tripManager.startNewActiveDrive(trackingId, null, TripDetectionSource.Manual);
                break;
            case 4:
            case 5:
            case 6:
                tripManager.stopAndSaveActiveDrive((String) lastState.transitionLog.values.get("kTripEndReason"));
                canceller.cancel(-1);
                tripManager.startNewActiveDrive(trackingId, null, TripDetectionSource.Manual);
                break;
            case 8:
            case 9:
                reportIllegalTransition(lastState.state);
                break;
            default:
                break;
        }
    }

    @Override
    public DriveState onDriveDetectionMode(GallevoDriveDetectionMode driveDetectionMode) {
        return info.state;
    }
}
