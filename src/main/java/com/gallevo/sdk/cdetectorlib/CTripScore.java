/*
 * Read-only Java view of a native score object. Each getter fetches one field on every call,
 * returning scores as doubles and ratings converted into Level through Level.fromValue.
 * CTripScorer.computeTripScore creates the handle with ownership, so delete, or finalize as a
 * fallback, frees the native object once.
 */
package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.Level;

/**
 * A trip's scores, fractions from 0 to 1 (-1 where not scored), with their star ratings.
 */
public class CTripScore {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  /**
   * cMemoryOwn true means delete will free the native object; false means it only forgets the
   * pointer.
   */
  public CTripScore(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * synchronized and the zeroed pointer make any later call, including one from finalize, do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CTripScore(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public double getOverallScore() {
    return cdetectorlibJNI.CTripScore_overallScore_get(swigCPtr, this);
  }

  public Level getOverallRating() {
    // Level.fromValue converts the native int rating; each score and its rating are separate
    // native fields and are read independently.
    return Level.fromValue(cdetectorlibJNI.CTripScore_overallRating_get(swigCPtr, this));
  }

  public double getHardBrakeScore() {
    return cdetectorlibJNI.CTripScore_hardBrakeScore_get(swigCPtr, this);
  }

  public Level getHardBrakeRating() {
    return Level.fromValue(cdetectorlibJNI.CTripScore_hardBrakeRating_get(swigCPtr, this));
  }

  public double getAccelerationScore() {
    return cdetectorlibJNI.CTripScore_accelerationScore_get(swigCPtr, this);
  }

  public Level getAccelerationRating() {
    return Level.fromValue(cdetectorlibJNI.CTripScore_accelerationRating_get(swigCPtr, this));
  }

  public double getSpeedingScore() {
    return cdetectorlibJNI.CTripScore_speedingScore_get(swigCPtr, this);
  }

  public Level getSpeedingRating() {
    return Level.fromValue(cdetectorlibJNI.CTripScore_speedingRating_get(swigCPtr, this));
  }

  public double getPhoneUseScore() {
    return cdetectorlibJNI.CTripScore_phoneUseScore_get(swigCPtr, this);
  }

  public Level getPhoneUseRating() {
    return Level.fromValue(cdetectorlibJNI.CTripScore_phoneUseRating_get(swigCPtr, this));
  }

  /** The hard turn score, which has no rating. */
  public double getAdditionalScore() {
    return cdetectorlibJNI.CTripScore_additionalScore_get(swigCPtr, this);
  }
}
