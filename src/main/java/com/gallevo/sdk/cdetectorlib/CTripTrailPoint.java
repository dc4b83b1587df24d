/*
 * Read-only handle on one native trail point, the type that saveTripTrailPoint receives; each
 * getter reads one field of the native object per call.
 */
package com.gallevo.sdk.cdetectorlib;

/**
 * A point of the trip trail. Speed-limit points are where the posted speed limit is asked for.
 */
public class CTripTrailPoint {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether delete frees the native point or only drops the pointer; both paths
   * leave swigCPtr at 0.
   */
  public CTripTrailPoint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CTripTrailPoint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public double getLatitude() {
    return cdetectorlibJNI.CTripTrailPoint_latitude_get(swigCPtr, this);
  }

  public double getLongitude() {
    return cdetectorlibJNI.CTripTrailPoint_longitude_get(swigCPtr, this);
  }

  /** Degrees clockwise from north. */
  public int getCourse() {
    return cdetectorlibJNI.CTripTrailPoint_course_get(swigCPtr, this);
  }

  public boolean getIsSpeedLimitPoint() {
    return cdetectorlibJNI.CTripTrailPoint_isSpeedLimitPoint_get(swigCPtr, this);
  }

  /**
   * Returned as a long straight from native code; no unit conversion happens here.
   */
  public long getTimestamp() {
    return cdetectorlibJNI.CTripTrailPoint_timestamp_get(swigCPtr, this);
  }
}
