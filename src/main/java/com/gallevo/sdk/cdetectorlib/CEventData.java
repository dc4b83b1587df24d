/*
 * Native record pairing a detector id string with a native list of events.
 */
package com.gallevo.sdk.cdetectorlib;

public class CEventData {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_sf79cf82(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public void setEvents(CEventList value) {
    // A null list is sent as address 0, and the Java object is passed along with its address.
    cdetectorlibJNI.sf79cf82_events_set(swigCPtr, this, (value == null) ? 0 : value.swigCPtr, value);
  }

  public CEventList getEvents() {
    // A 0 address yields null. Otherwise the wrapper does not own the list, so deleting it frees
    // nothing.
    long cPtr = cdetectorlibJNI.sf79cf82_events_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CEventList(cPtr, false);
  }

  public void setDetectorId(String value) {
    cdetectorlibJNI.sf79cf82_detectorId_set(swigCPtr, this, value);
  }

  public String getDetectorId() {
    return cdetectorlibJNI.sf79cf82_detectorId_get(swigCPtr, this);
  }

  public CEventData() {
    long cPtr = cdetectorlibJNI.new_sf79cf82();
    swigCMemOwn = true;
    swigCPtr = cPtr;
  }
}
