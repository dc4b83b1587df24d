/*
 * Holds a native data source by its address in swigCPtr, with swigCMemOwn telling whether this
 * wrapper frees it. The no-argument constructor also connects the native object back to this
 * instance, so subclasses can override getGps and getMotion for native callers.
 */
package com.gallevo.sdk.cdetectorlib;

/**
 * The class for JNI bindings of Data Source Swig Interface.
 */
public class CDataSourceIf {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CDataSourceIf(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CDataSourceIf obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Ownership is cleared before the native delete, and the pointer is zeroed either way, so repeat
   * calls, including the one from finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CDataSourceIf(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * The returned list wrapper owns its native list, so deleting that wrapper frees the list.
   */
  public CGpsList getGps(long startTimestamp, long endTimestamp, boolean reverse, int numPoints) {
    return new CGpsList(cdetectorlibJNI.CDataSourceIf_getGps(swigCPtr, this, startTimestamp,
        endTimestamp, reverse, numPoints), true);
  }

  public CMotionList getMotion(long startTimestamp, long endTimestamp, boolean reverse,
      int numPoints) {
    return new CMotionList(cdetectorlibJNI.CDataSourceIf_getMotion(swigCPtr, this, startTimestamp,
        endTimestamp, reverse, numPoints), true);
  }

  /**
   * Ownership is dropped first, so delete only zeroes the pointer and frees nothing.
   */
  public void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    cdetectorlibJNI.CDataSourceIf_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    cdetectorlibJNI.CDataSourceIf_change_ownership(this, swigCPtr, true);
  }

  public CDataSourceIf() {
    this(cdetectorlibJNI.new_CDataSourceIf(), true);
    cdetectorlibJNI.CDataSourceIf_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
