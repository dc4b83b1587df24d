/*
 * One native GPS fix, created empty or from six values and owned by this wrapper either way.
 */
package com.gallevo.sdk.cdetectorlib;

public class CGps {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CGps(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps null to address 0; CGpsList.add uses this to pass its element.
   */
  public static long getCPtr(CGps obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees the fix only when owned, then zeroes the address, so repeat calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_saa0c201(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public CGps() {
    this(cdetectorlibJNI.new_saa0c201__SWIG_0(), true);
  }

  /** A fix: time in ms, position in degrees, speed in m/s, course in degrees, accuracy in m. */
  public CGps(long timestamp, double latitude, double longitude, double speed, double course,
      double accuracy) {
    this(cdetectorlibJNI.new_saa0c201__SWIG_1(timestamp, latitude, longitude, speed, course,
        accuracy), true);
  }
}
