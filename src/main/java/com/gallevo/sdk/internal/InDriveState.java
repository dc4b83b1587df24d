/*
 * Drive-state handler for a drive in progress. Each incoming event (motion, location, recognised
 * activity, detection-mode change or message) returns the next DriveState, staying in the current
 * state unless a rule ends the drive or hands it off. When the drive ends, the reason is written
 * into the transition log under kTripEndReason. handleEvent runs actions chosen by the ordinal of
 * the state in the given StateInfo: it may resume a drive, start a new one, or only cancel the
 * pending motion-data future.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public class InDriveState extends TripStateHandler {
    public InDriveState(DriveContext machine, FutureCanceller previousMotionEventData) {
        super(DriveState.IN_DRIVE, machine, 0);
    }

    @Override
    public DriveState getInitialState() {
        return info.state;
    }

    @Override
    public DriveState onMotion(@NonNull Motion motion) {
        // The checks run in a fixed order, so a trip that is both invalid and low in displacement
        // is logged as InvalidTrip; walking is considered only when neither end condition holds.
        if (!machine.tripProcessor.isTripValid()) {
            info.transitionLog.values.put("kTripEndReason", "InvalidTrip");
            return DriveState.END;
        }
        if (machine.tripProcessor.isTripEndDetected()) {
            info.transitionLog.values.put("kTripEndReason", "LowDisplacement");
            return DriveState.END;
        }
        if (machine.tripProcessor.walking) {
            return DriveState.DRIVE_ENDING_BY_WALKING;
        }
        return info.state;
    }

    @Override
    public DriveState onDriveDetectionMode(GallevoDriveDetectionMode mode) {
        // Depends on the declaration order of GallevoDriveDetectionMode: only the constant at
        // ordinal 1 ends the drive. Reordering that enum changes this behaviour.
        if (mode.ordinal() != 1) {
            return info.state;
        }
        info.transitionLog.values.put("kTripEndReason", "AutoOff");
        return DriveState.END;
    }

    @Override
    public DriveState onLocation(GPS gps) {
        // Uses the same sequence as onMotion, so location updates and motion updates end the drive
        // under identical rules.
        if (!machine.tripProcessor.isTripValid()) {
            info.transitionLog.values.put("kTripEndReason", "InvalidTrip");
            return DriveState.END;
        }
        if (machine.tripProcessor.isTripEndDetected()) {
            info.transitionLog.values.put("kTripEndReason", "LowDisplacement");
            return DriveState.END;
        }
        if (machine.tripProcessor.walking) {
            return DriveState.DRIVE_ENDING_BY_WALKING;
        }
        return info.state;
    }

    @Override
    public DriveState onMessage(String message) {
        // Any message switches to manual drive, whatever its content.
        info.transitionLog.values.put("kTripEndReason", "ManualStart");
        return DriveState.MANUAL_DRIVE;
    }

    @Override
    public DriveState onRecognizedActivity(RecognizedActivity activity) {
        boolean isStillInDrive = false;
        // Confidence must exceed 25: at exactly 25 the result is DRIVE_ENDING even for a listed
        // activity type.
        if (activity.getInVehicleConfidence() > 25) {
            int type = activity.getMostProbableActivity().getType();
            // activity types that keep the drive going
            if (type == 0 || type == 3 || type == 4 || type == 5) {
                isStillInDrive = true;
            }
        }
        if (isStillInDrive) {
            return info.state;
        }
        return DriveState.DRIVE_ENDING;
    }

    @Override
    public void handleEvent(StateInfo stateInfo, TripManager tripManager, FutureCanceller previousMotionEventData) {
        // Ordinals 0, 7, 8 and 9 are rejected as illegal. Ordinal 4 and any unlisted ordinal fall
        // through to the default case and do nothing.
        switch (stateInfo.state.ordinal()) {
            case 0:
            case 7:
            case 8:
            case 9:
                reportIllegalTransition(stateInfo.state);
                return;
            case 1:
                previousMotionEventData.cancel(Defaults.DEFAULT_THRESHOLD);
                tripManager.resumeActiveDrive();
                return;
            case 2:
            case 3:
                // Transition-log values are untyped, so these casts throw if a value of a
                // different type was stored under the key. A missing start time falls back to the
                // current time.
                Long tripStartTimestamp = (Long) stateInfo.transitionLog.values.get("kMaybeTripStartTimestamp");
                if (tripStartTimestamp == null) {
                    tripStartTimestamp = TimeProvider.getTimestamp();
                }
                // Falls back to Auto when the log holds no reason, or holds a code that
                // findByValue does not recognise.
                TripDetectionSource tripStartReason = TripDetectionSource.Auto;
                Integer tripReason = (Integer) stateInfo.transitionLog.values.get("kTripStartReason");
                if (tripReason != null) {
                    TripDetectionSource source = TripDetectionSource.findByValue(tripReason.intValue());
                    if (source != null) {
                        tripStartReason = source;
                    }
                }
                // The pending maybe-trip is closed with the current time, while the new active
                // drive uses the start time taken from the log.
                if (stateInfo.state == DriveState.MAYBE_IN_DRIVE) {
                    tripManager.endTripForMaybeInDriveState(TimeProvider.getTimestamp(), "InvalidTrip");
                }
                tripManager.startNewActiveDrive(null, tripStartTimestamp.longValue(), tripStartReason);
                previousMotionEventData.cancel(Defaults.DEFAULT_THRESHOLD);
                GPS startLocation = (GPS) stateInfo.transitionLog.values.get("kTripStartLocation");
                // Reads tripManager.activeTrip only after the new drive has been started. The
                // start location is null when the log holds none.
                SdkUtils.getManager().notifyDriveStart(tripManager.appContext, tripManager.activeTrip.trip, startLocation);
                return;
            case 5:
            case 6:
                previousMotionEventData.cancel(Defaults.DEFAULT_THRESHOLD);
                return;
            default:
                return;
        }
    }
}
