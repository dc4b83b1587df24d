/*
 * Handles the high-power ready-for-drive state of a manual drive by waiting for GPS movement.
 * handleEvent (ordinal 0) pauses data-store writes, creates a fresh RecentGpsTracker and starts
 * location updates. Each GPS fix is then fed to that tracker, and once its spread exceeds 500.0
 * the handler records a possible trip start once and returns IN_DRIVE. onLocation and
 * onStateEntered both read startTimeTracker, so they rely on handleEvent having created it first.
 * Motion and activity input is ignored, any message moves to MANUAL_DRIVE, and drive detection
 * mode ordinal 1 ends the drive.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;


/**
 * Handles the high power ready-for-drive state.
 */
public class ManualDriveState extends TripStateHandler {

    public RecentGpsTracker startTimeTracker;
    /**
     * Makes sure the trip-start values are written only once per tracker; handleEvent resets it
     * together with the tracker.
     */
    public boolean tripStartRecorded = false;

    public ManualDriveState(DriveContext driveContext) {
        super(DriveState.HIGH_POWER_READY_FOR_DRIVE, driveContext, 4);
    }

    @Override
    public DriveState getInitialState() {
        // Getting here is itself reported as an illegal state, and the handler stays where it is.
        reportIllegalState(MessageUtils.newStringBuilder("Manual Drive end cannot be called in state: ")
                .append(info.state.name()).toString());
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
        startTimeTracker.addGps(gps);
        if (startTimeTracker.getMaxSpread() > 500.0) {
            MinuteWindowTracker windowTracker = startTimeTracker;
            long lastSpreadTime = windowTracker.lastSpreadTime;
            // The start is pushed back by one window length: lastSpreadTime 1,000,000 with
            // windowSeconds 60 gives 940,000. When no spread time is recorded (0 or less), -1 is
            // stored instead.
            long lastSpread = lastSpreadTime > 0 ?
                    (lastSpreadTime - windowTracker.windowSeconds * 1000) : -1;
            if (!tripStartRecorded) {
                tripStartRecorded = true;
                info.transitionLog.values.put("kMaybeTripStartTimestamp", lastSpread);
                info.transitionLog.values.put("kTripStartReason",
                        TripDetectionSource.NoActivityDisplacement.value);
            }
            return DriveState.IN_DRIVE;
        }
        return info.state;
    }

    @Override
    public DriveState onMessage(String message) {
        return DriveState.MANUAL_DRIVE;
    }

    @Override
    public void handleEvent(StateInfo info, TripManager tripManager, FutureCanceller canceller) {
        // Switches on the ordinal of the state passed in, which shadows the info field, so this
        // logic depends on DriveState declaration order.
        switch (info.state.ordinal()) {
            case 0:
                tripManager.pauseDataStoreWrites();
                // A new tracker anchored at the current time drops points from any earlier
                // attempt.
                startTimeTracker = new RecentGpsTracker(TimeProvider.getTimestamp());
                tripStartRecorded = false;
                tripManager.startLocationUpdates(100);
                break;
            case 1:
            case 2:
            case 4:
            case 7:
            case 8:
            case 9:
                reportIllegalState("Illegal state transition");
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateEntered(StateInfo info, TripManager tripManager) {
        switch (info.state.ordinal()) {
            case 4:
                // Ordinal 4 saves the points buffered by the tracker; ordinals 7, 8 and 9 save a
                // null batch.
                tripManager.saveGpsBatch(startTimeTracker.recentPoints.getPoints());
                break;
            case 7:
                tripManager.saveGpsBatch(null);
                break;
            case 8:
                tripManager.saveGpsBatch(null);
                break;
            case 9:
                tripManager.saveGpsBatch(null);
                break;
            default:
                break;
        }
    }

    @Override
    public DriveState onDriveDetectionMode(GallevoDriveDetectionMode mode) {
        // Only mode ordinal 1 ends the drive; every other mode keeps the current state.
        if (mode.ordinal() != 1) {
            return info.state;
        }
        return DriveState.END;
    }
}
