/*
 * Native list of motion samples. CDataSourceIf.getMotion returns one, and add appends samples from
 * Java.
 */
package com.gallevo.sdk.cdetectorlib;

public class CMotionList {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CMotionList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CMotionList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public void add(CMotion value) {
    // A null sample is sent as address 0, with the Java object passed alongside it.
    cdetectorlibJNI.CMotionList_add(swigCPtr, this, (value == null) ? 0 : value.swigCPtr, value);
  }

  public CMotionList() {
    this(cdetectorlibJNI.new_CMotionList__SWIG_0(), true);
  }
}
