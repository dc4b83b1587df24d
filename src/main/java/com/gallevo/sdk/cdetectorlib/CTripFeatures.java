/*
 * Native key-value store of trip features with string keys and string values, queried by key or
 * listed through keys.
 */
package com.gallevo.sdk.cdetectorlib;

public class CTripFeatures {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CTripFeatures(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_s25154b9(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public boolean contains(String key) {
    return cdetectorlibJNI.s25154b9_s070c826(swigCPtr, this, key);
  }

  public CStringList keys() {
    // Each call returns a new owning list wrapper, which is freed when that wrapper is deleted or
    // finalized.
    return new CStringList(cdetectorlibJNI.s25154b9_s0d8b52c(swigCPtr, this), true);
  }

  public String value(String key) {
    return cdetectorlibJNI.s25154b9_s9905a4d(swigCPtr, this, key);
  }

  public CTripFeatures() {
    this(cdetectorlibJNI.new_s25154b9(), true);
  }
}
