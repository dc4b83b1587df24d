/*
 * Ten end reasons in fixed order; TIMEOUT has ordinal 0 and TEARDOWN ordinal 9.
 */
package com.gallevo.sdk.internal;

/**
 * Reordering constants changes their ordinal() values and any ordinal-based comparison.
 */
public enum MaybeInDriveEndReason {
    TIMEOUT,
    LOW_CONFIDENCE_POINT,
    NOT_VALID,
    WALKING,
    LOW_DISPLACEMENT,
    NO_SPEED_POINT_GR_MIN_SPEED_THRESHOLD,
    AUTO_DETECTION_OFF,
    AUTO_DRIVE_STARTS,
    MANUAL_DRIVE_STARTS,
    TEARDOWN
}
