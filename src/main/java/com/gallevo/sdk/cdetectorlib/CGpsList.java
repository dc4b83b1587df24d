/*
 * Native list of GPS fixes. CDataSourceIf.getGps returns one, and Java code can append fixes to
 * it.
 */
package com.gallevo.sdk.cdetectorlib;

public class CGpsList {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CGpsList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CGpsList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public void add(CGps value) {
    // CGps.getCPtr turns a null fix into address 0 before the native append.
    cdetectorlibJNI.CGpsList_add(swigCPtr, this, CGps.getCPtr(value), value);
  }

  public CGpsList() {
    this(cdetectorlibJNI.new_CGpsList__SWIG_0(), true);
  }
}
