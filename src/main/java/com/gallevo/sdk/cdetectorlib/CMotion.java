/*
 * One native motion sample, built empty or from a timestamp, three acceleration axes, three
 * rotation axes and a proximity flag. Both constructors own the native sample.
 */
package com.gallevo.sdk.cdetectorlib;

public class CMotion {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CMotion(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Ownership is cleared before the native free and the address is zeroed, so a second delete or
   * finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_s8d9621f(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public CMotion() {
    this(cdetectorlibJNI.new_s8d9621f__SWIG_0(), true);
  }

  /** A sample: linear acceleration in the world frame (m/s²), rotation rate (rad/s), proximity. */
  public CMotion(long timestamp, double accelerationX, double accelerationY, double accelerationZ,
      double gyroscopeX, double gyroscopeY, double gyroscopeZ, boolean proximity) {
    this(cdetectorlibJNI.new_s8d9621f__SWIG_1(timestamp, accelerationX, accelerationY,
        accelerationZ, gyroscopeX, gyroscopeY, gyroscopeZ, proximity), true);
  }
}
