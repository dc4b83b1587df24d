package com.gallevo.sdk.internal;

/**
 * The state of a trip.
 */
public enum DriveState {
    /**
     * States a trip moves through. TeardownState.handleEvent releases resources according to these
     * states.
     */
    START, PARTIAL_TRIP, MAYBE_IN_DRIVE, HIGH_POWER_READY_FOR_DRIVE, IN_DRIVE, DRIVE_ENDING, DRIVE_ENDING_BY_WALKING, MANUAL_DRIVE, END, TEARDOWN
}
