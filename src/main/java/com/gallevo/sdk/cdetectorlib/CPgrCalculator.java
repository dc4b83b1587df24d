/*
 * Java handle on a native object holding a trip's distance ratio. delete frees the native side at
 * most once, and only when this handle owns it; finalize calls delete as a fallback.
 */
package com.gallevo.sdk.cdetectorlib;

/**
 * GPS reception over a trip: the share of its distance covered without gaps between fixes.
 */
public class CPgrCalculator {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CPgrCalculator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CPgrCalculator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * Passes the current pointer, which is 0 after delete.
   */
  public double getDistanceRatio() {
    return cdetectorlibJNI.CPgrCalculator_distanceRatio_get(swigCPtr, this);
  }
}
