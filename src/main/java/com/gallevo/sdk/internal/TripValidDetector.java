/*
 * Decides whether a recorded trip counts, from its largest displacement, its elapsed time and how
 * many valid GPS fixes it gathered. Callers fill the public fields while the trip runs, call
 * checkValid to judge it, and call reset before the next trip. checkValid only reads the fields,
 * so calling it more than once gives the same answer until a field changes.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;

/**
 * Mutable and unsynchronized. Callers coordinate access.
 */
public class TripValidDetector {
  /**
   * Set to -1 by reset; checkValid logs it, together with startTime + elapsedTime, as the trip's
   * time range.
   */
  public long startTime;
  /**
   * Milliseconds, since checkValid divides it by 1000 to compare whole seconds.
   */
  public long elapsedTime;
  public double maxDisplacement;
  public GPS startLocation;
  public int validGpsCount;
  /**
   * Boxed so it can hold null, which the constructor and reset set; nothing in this class sets it
   * to true or false.
   */
  public Boolean isValid;
  public boolean isActive;

  public TripValidDetector() {
    startTime = -1;
    isValid = null;
    reset();
  }

  private static final String TAG = "TripValidDetector";
  private static final double MINIMUM_DISTANCE = 200;
  private static final double HARD_MINIMUM_DISTANCE = 50; // Hard limit for min distance.
  private static final double STEADY_SPEED = 35.6;
  private static final long MOVING_AVERAGE_FRAME_WINDOW_SIZE = 5;
  private static final long SPEED_UNDER_LIMIT_THRESHOLD_ALLOWANCE = 7000;


  /**
   * Returns whether trip is valid based on maxDisplacement and time
   * @return boolean whether trip is valid
   */
  public final boolean checkValid() {

    // If the displacement is less than hard minimum distance, then the trip is always discarded.
    if (this.maxDisplacement < HARD_MINIMUM_DISTANCE) {
      SdkLogger.logDebug(
          TAG, "checkValid",
          "Trip invalid: maxDisplacement: %f [%d - %d]",
          maxDisplacement, startTime, startTime + elapsedTime);
      return false;
    }

    // The checks run in this order: below 50 always loses, then five or more valid fixes win
    // whatever the time, then 200 or less loses. For example, a displacement of 150 with 5 fixes
    // is valid, but with 4 fixes it is invalid.
    if (this.validGpsCount >= MOVING_AVERAGE_FRAME_WINDOW_SIZE) {
      SdkLogger.logDebug(
          TAG, "checkValid",
          "Trip valid: validGPSCount: %d [%d - %d]",
          validGpsCount, startTime, startTime + elapsedTime);
      return true;
    }

    if (this.maxDisplacement <= MINIMUM_DISTANCE) {
      SdkLogger.logDebug(
          TAG, "checkValid",
          "Trip invalid: maxDisplacement: %f [%d - %d]",
          maxDisplacement, startTime, startTime + elapsedTime);
      return false;
    }

    // For example, a maxDisplacement of 300 gives 300 * 35.6 - 7000 = 3680.
    double expectedMotionDuration =
        maxDisplacement * STEADY_SPEED - SPEED_UNDER_LIMIT_THRESHOLD_ALLOWANCE;

    // Long division truncates, so 3680999 ms counts as 3680 and is still invalid. The trip is
    // valid only when the whole seconds strictly exceed the expected value.
    boolean validTrip = !(elapsedTime / 1000 <= expectedMotionDuration);
    SdkLogger.logDebug(
        TAG, "checkValid",
        "Trip validity: expectedTime: %f elapsedTime: %f maxDisplacement: %f [%d - %d]",
        expectedMotionDuration, (double) (elapsedTime / 1000), maxDisplacement,
        startTime, startTime + elapsedTime);
    return validTrip;
  }

  /**
   * Sets startTime back to -1 and isValid back to null, the same values the constructor sets.
   */
  public final void reset() {
    this.validGpsCount = 0;
    this.startLocation = null;
    this.maxDisplacement = 0;
    this.elapsedTime = 0;
    this.startTime = -1;
    this.isActive = false;
    this.isValid = null;
  }
}
