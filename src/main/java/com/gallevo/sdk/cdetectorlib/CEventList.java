/*
 * Native list of CEvent records that supports append and a size query. The no-argument constructor
 * creates a new list and owns it.
 */
package com.gallevo.sdk.cdetectorlib;

public class CEventList {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CEventList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CEventList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public void add(CEvent value) {
    // A null event becomes address 0.
    cdetectorlibJNI.CEventList_add(swigCPtr, this, (value == null) ? 0 : value.swigCPtr, value);
  }

  /**
   * The count comes back as a long, not an int.
   */
  public long size() {
    return cdetectorlibJNI.CEventList_size(swigCPtr, this);
  }

  public CEventList() {
    this(cdetectorlibJNI.new_CEventList__SWIG_0(), true);
  }
}
