/*
 * Java handle on a native sensor set that the no-argument constructor creates and owns. Each
 * setter writes one named flag through a single native call, and the set is then handed to the
 * trip processor's Config. delete releases the native object once, guarded by the ownership flag,
 * and finalize calls it as a fallback.
 */
package com.gallevo.sdk.cdetectorlib;

/**
 * The sensors a device has, as the trip processor's config reports them.
 */
public class CSensors {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public static long getCPtr(CSensors obj) {
    // A null set maps to pointer 0, so callers can pass null through to native code.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CSensors(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public CSensors() {
    swigCPtr = cdetectorlibJNI.new_CSensors();
    swigCMemOwn = true;
  }

  public void setAccelerometer(boolean value) {
    cdetectorlibJNI.CSensors_set(swigCPtr, this, "accelerometer", value);
  }

  public void setGps(boolean value) {
    cdetectorlibJNI.CSensors_set(swigCPtr, this, "gps", value);
  }

  public void setGravity(boolean value) {
    cdetectorlibJNI.CSensors_set(swigCPtr, this, "gravity", value);
  }

  public void setGyroscope(boolean value) {
    cdetectorlibJNI.CSensors_set(swigCPtr, this, "gyroscope", value);
  }

  public void setMagnetometer(boolean value) {
    cdetectorlibJNI.CSensors_set(swigCPtr, this, "magnetometer", value);
  }

  public void setProximity(boolean value) {
    cdetectorlibJNI.CSensors_set(swigCPtr, this, "proximity", value);
  }
}
