/*
 * Read-only handle whose getters each fetch one native field per call. CTripProcessor.getTripStats
 * returns it with ownership, so each wrapper frees its own native object on delete or finalize.
 */
package com.gallevo.sdk.cdetectorlib;

/**
 * Statistics of the current or last trip: moving time (ms), turns and the share of moving time
 * the phone stayed still, as in a mount.
 */
public class CTripStats {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CTripStats(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    // Zeroing swigCPtr under synchronized makes a second delete do nothing; a non-owning handle
    // only forgets the pointer.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CTripStats(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public long getNonIdleTime() {
    return cdetectorlibJNI.CTripStats_nonIdleTime_get(swigCPtr, this);
  }

  public int getLeftTurns() {
    return cdetectorlibJNI.CTripStats_leftTurns_get(swigCPtr, this);
  }

  public int getRightTurns() {
    return cdetectorlibJNI.CTripStats_rightTurns_get(swigCPtr, this);
  }

  public double getMountFraction() {
    return cdetectorlibJNI.CTripStats_mountFraction_get(swigCPtr, this);
  }
}
