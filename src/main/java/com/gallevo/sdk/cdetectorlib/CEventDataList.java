/*
 * Native list of CEventData records; from Java it can be created and appended to, and nothing
 * more.
 */
package com.gallevo.sdk.cdetectorlib;

public class CEventDataList {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CEventDataList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public void add(CEventData value) {
    // A null element is passed as address 0, with the wrapper object passed alongside it.
    cdetectorlibJNI.CEventDataList_add(swigCPtr, this, (value == null) ? 0 : value.swigCPtr, value);
  }

  public CEventDataList() {
    long cPtr = cdetectorlibJNI.new_CEventDataList__SWIG_0();
    swigCMemOwn = true;
    swigCPtr = cPtr;
  }
}
