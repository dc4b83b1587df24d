/*
 * A trip-state handler for a drive that may be ending because the user is walking. Each input
 * returns the next DriveState. The handler resumes to IN_DRIVE after three activity reports with
 * in-vehicle confidence of at least 90, or three GPS speed samples at or above a threshold. It
 * ends the trip with a reason recorded in the transition log, switches to MANUAL_DRIVE on a
 * message, or otherwise stays in the current state. Motion, activity and location inputs that do
 * not resume fall through to evaluateWalkingTimeout. That method ends the trip once the time since
 * this handler was created reaches a timeout.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

import java.util.ArrayList;

public class DriveEndingByWalkingState extends TripStateHandler {
    private static final int DRIVE_RESUME_CHECK = 3;
    /**
     * Counts only high-confidence reports. Low-confidence reports do not reset it, so the three
     * need not be consecutive. It returns to 0 only on resume.
     */
    public int inVehicleCount;
    /**
     * Holds every speed reported since the state began and is never trimmed, so the resume count
     * covers the whole stay in this state.
     */
    public ArrayList<Double> speedSamples;
    public GPS lastGps;

    public long stateStartTime;

    public DriveEndingByWalkingState(DriveContext context) {
        super(DriveState.DRIVE_ENDING_BY_WALKING, context, 4);
        speedSamples = new ArrayList<Double>(32);
        inVehicleCount = 0;
        // The timeout is measured from construction. Event timestamps are compared against it in
        // milliseconds.
        stateStartTime = TimeProvider.getTimestamp();
    }

    @Override
    public DriveState getInitialState() {
        return info.state;
    }

    @Override
    public DriveState onMotion(@NonNull Motion motion) {
        return evaluateWalkingTimeout(motion.timestamp);
    }

    @Override
    public DriveState onRecognizedActivity(RecognizedActivity recognizedActivity) {
        boolean resumed = false;
        int highVehicleConfidence = 90;
        if (recognizedActivity.getInVehicleConfidence() >=  highVehicleConfidence) {
            inVehicleCount++;
        }
        if(inVehicleCount >= DRIVE_RESUME_CHECK) {
            resumed = true;
            inVehicleCount = 0;
        }
        if(resumed) {
            return DriveState.IN_DRIVE;
        } else {
            return evaluateWalkingTimeout(recognizedActivity.generatedAtTimestamp);
        }
    }

    @Override
    public DriveState onLocation(GPS location) {
        TripProcessor tripProcessor = machine.tripProcessor;
        // Trip validity and end detection are checked before any speed logic, so an invalid or
        // ended trip ends even while moving fast.
        if (!tripProcessor.isTripValid()) {
            info.transitionLog.values.put("kTripEndReason", "InvalidTrip");
            return DriveState.END;
        } else if (tripProcessor.isTripEndDetected()) {
            info.transitionLog.values.put("kTripEndReason", "LowDisplacement");
            return DriveState.END;
        }
        lastGps = location;
        speedSamples.add(location.estimatedSpeed);
        boolean resumed = false;
        int resumeThreshold = 3;
        int aboveThreshold = 0;
        double threshold = 2.2351999282836914;
        // Counts all stored samples, not consecutive ones. Speeds 3, 1, 3, 1, 3 give three at or
        // above the threshold, which resumes the drive.
        for(Double speedSample: speedSamples) {
            if (speedSample >= threshold) {
                aboveThreshold++;
            }
        }
        if(aboveThreshold >= resumeThreshold) {
            resumed = true;
        }
        if(resumed) {
            return DriveState.IN_DRIVE;
        } else {
            return evaluateWalkingTimeout(lastGps.timestamp);
        }
    }

    @Override
    public DriveState onMessage(String message) {
        info.transitionLog.values.put("kTripEndReason", "ManualStart");
        return DriveState.MANUAL_DRIVE;
    }

    @Override
    public void handleEvent(StateInfo info, TripManager event, FutureCanceller canceller) {
        // Cases are ordinals of the incoming state.
        switch (info.state.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
                reportIllegalTransition(info.state);
                break;
            case 4:
            case 5:
                canceller.cancel(60);
                break;
            default:
                break;
        }
    }

    @Override
    public DriveState onDriveDetectionMode(GallevoDriveDetectionMode mode) {
        // Only mode ordinal 1 ends the trip. Every other mode keeps the current state.
        if (mode.ordinal() != 1) {
            return info.state;
        }
        info.transitionLog.values.put("kTripEndReason", "AutoOff");
        return DriveState.END;
    }

    /**
     * With an active trip, the native detector decides whether Defaults.DEFAULT_THRESHOLD seconds
     * apply instead of 60. For example, if the detector returns false and the timestamp is 61000
     * ms after stateStartTime, then 61000 >= 60000 and the trip ends with reason WalkingDetector.
     */
    public final DriveState evaluateWalkingTimeout(long timestamp) {
        TripProcessor tripProcessor = machine.tripProcessor;
        // The native detector picks the configured timeout; otherwise 60 seconds apply.
        boolean detectorResult;
        if (tripProcessor.tripActive) {
            detectorResult = cdetectorlibJNI.s9cad45b_s71a2322(tripProcessor.swigCPtr, tripProcessor);
        } else {
            // An inactive trip logs an error and falls back to the 60-second timeout.
            tripProcessor.maybeLogError("Cannot determine for inactive trip");
            detectorResult = false;
        }
        long walkingTimeOutInSeconds = detectorResult ? Defaults.DEFAULT_THRESHOLD : 60L;
        long timeDiff = timestamp - stateStartTime;
        if ((timeDiff) >= (walkingTimeOutInSeconds * 1000L)) {
            info.transitionLog.values.put("kTripEndReason", "WalkingDetector");
            return DriveState.END;
        }
        return info.state;
    }
}
