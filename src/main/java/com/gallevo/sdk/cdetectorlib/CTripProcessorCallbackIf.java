/*
 * Base callback whose no-argument constructor creates a native counterpart and connects it to this
 * Java object, so native code can call the overridable methods. swigReleaseOwnership and
 * swigTakeOwnership move ownership between Java and native code. delete frees the native side only
 * while Java owns it.
 */
package com.gallevo.sdk.cdetectorlib;

/**
 * Director interface through which the trip processor reports events, trail points and walking.
 * Its own methods do nothing; subclasses override them.
 */
public class CTripProcessorCallbackIf {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CTripProcessorCallbackIf(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CTripProcessorCallbackIf obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CTripProcessorCallbackIf(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public void saveEvent(CEvent event) {
  }

  public void saveTripTrailPoint(CTripTrailPoint point) {
  }

  public void walkingDetected(long timestamp) {
  }

  public void walkingStopped(long timestamp) {
  }

  public void swigDirectorDisconnect() {
    // Clearing ownership first makes the following delete drop the pointer without freeing the
    // native object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    cdetectorlibJNI.CTripProcessorCallbackIf_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    cdetectorlibJNI.CTripProcessorCallbackIf_change_ownership(this, swigCPtr, true);
  }

  public CTripProcessorCallbackIf() {
    this(cdetectorlibJNI.new_CTripProcessorCallbackIf(), true);
    // Runs after this() has set swigCPtr and swigCMemOwn, so it passes the new pointer and the
    // ownership flag true.
    cdetectorlibJNI.CTripProcessorCallbackIf_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
