/*
 * Native trip summary that Java can only write: turn counts, non-idle time in milliseconds,
 * distance and country code. Each setter stores straight into the native record.
 */
package com.gallevo.sdk.cdetectorlib;

public class CTripInfo {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_sdd8bb11(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public void setNumTotalLeftTurns(short value) {
    // Takes a short, so a count must fit in -32768 to 32767 on the Java side.
    cdetectorlibJNI.sdd8bb11_numTotalLeftTurns_set(swigCPtr, this, value);
  }

  public void setNumTotalRightTurns(short value) {
    cdetectorlibJNI.sdd8bb11_numTotalRightTurns_set(swigCPtr, this, value);
  }

  public void setNonIdleTimeMillisecond(long value) {
    cdetectorlibJNI.sdd8bb11_nonIdleTimeMillisecond_set(swigCPtr, this, value);
  }

  public void setDistance(double value) {
    cdetectorlibJNI.sdd8bb11_distance_set(swigCPtr, this, value);
  }

  public void setCountryCode(String value) {
    cdetectorlibJNI.sdd8bb11_countryCode_set(swigCPtr, this, value);
  }

  public CTripInfo() {
    // The new native summary is owned here and freed by delete or finalize.
    long cPtr = cdetectorlibJNI.new_sdd8bb11();
    swigCMemOwn = true;
    swigCPtr = cPtr;
  }
}
