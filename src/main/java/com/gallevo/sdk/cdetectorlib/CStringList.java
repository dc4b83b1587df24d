/*
 * Native list of strings with indexed reads and a size query. CTripFeatures.keys returns one that
 * owns its native list.
 */
package com.gallevo.sdk.cdetectorlib;

public class CStringList {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CStringList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CStringList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public String get(int index) {
    return cdetectorlibJNI.CStringList_get(swigCPtr, this, index);
  }

  public long size() {
    // The count is a long, while get takes an int index.
    return cdetectorlibJNI.CStringList_size(swigCPtr, this);
  }

  public CStringList() {
    this(cdetectorlibJNI.new_CStringList__SWIG_0(), true);
  }
}
