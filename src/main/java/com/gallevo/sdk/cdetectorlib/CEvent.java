/*
 * Represents one native detected-event record. Every getter and setter reads or writes the native
 * fields directly and keeps no copy in Java. Event type and severity cross as integer codes,
 * mapped through their enums' value field and findByValue.
 */
package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.AvailabilityLevel;
import com.gallevo.sdk.internal.DrivingEventType;

public class CEvent {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public CEvent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * After the first call swigCPtr is 0, so a later call or finalize never frees the native record
   * twice. A wrapper that does not own the record only forgets the address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_s92b243f(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * Sends value.value, so a null type throws NullPointerException before any native call.
   */
  public void setEventType(DrivingEventType value) {
    cdetectorlibJNI.s92b243f_eventType_set(swigCPtr, this, value.value);
  }

  public void setTimestampEnd(long value) {
    cdetectorlibJNI.s92b243f_timestampEnd_set(swigCPtr, this, value);
  }

  public void setLongitudeEnd(double value) {
    cdetectorlibJNI.s92b243f_longitudeEnd_set(swigCPtr, this, value);
  }

  public void setLongitudeStart(double value) {
    cdetectorlibJNI.s92b243f_longitudeStart_set(swigCPtr, this, value);
  }

  public void setEventDetectorId(String value) {
    cdetectorlibJNI.s92b243f_eventDetectorId_set(swigCPtr, this, value);
  }

  public String getData() {
    return cdetectorlibJNI.s92b243f_data_get(swigCPtr, this);
  }

  /**
   * The native integer code is mapped back through findByValue, the reverse of the value that
   * setEventType sends.
   */
  public DrivingEventType getEventType() {
    return DrivingEventType.findByValue(cdetectorlibJNI.s92b243f_eventType_get(swigCPtr, this));
  }

  /**
   * Uses the same mapping as getEventType, through AvailabilityLevel.findByValue.
   */
  public AvailabilityLevel getSeverity() {
    return AvailabilityLevel.findByValue(cdetectorlibJNI.s92b243f_severity_get(swigCPtr, this));
  }

  public long getTimestamp() {
    return cdetectorlibJNI.s92b243f_timestamp_get(swigCPtr, this);
  }

  public String getEventDetectorId() {
    return cdetectorlibJNI.s92b243f_eventDetectorId_get(swigCPtr, this);
  }

  public void setData(String value) {
    cdetectorlibJNI.s92b243f_data_set(swigCPtr, this, value);
  }

  public void setTimestamp(long value) {
    cdetectorlibJNI.s92b243f_timestamp_set(swigCPtr, this, value);
  }

  public double getLatitudeEnd() {
    return cdetectorlibJNI.s92b243f_latitudeEnd_get(swigCPtr, this);
  }

  public double getLatitudeStart() {
    return cdetectorlibJNI.s92b243f_latitudeStart_get(swigCPtr, this);
  }

  public double getLongitudeEnd() {
    return cdetectorlibJNI.s92b243f_longitudeEnd_get(swigCPtr, this);
  }

  public double getLongitudeStart() {
    return cdetectorlibJNI.s92b243f_longitudeStart_get(swigCPtr, this);
  }

  public long getTimestampEnd() {
    return cdetectorlibJNI.s92b243f_timestampEnd_get(swigCPtr, this);
  }

  public void setLatitudeStart(double value) {
    cdetectorlibJNI.s92b243f_latitudeStart_set(swigCPtr, this, value);
  }

  /**
   * Creates a fresh native record owned by this wrapper and freed on delete or finalize.
   */
  public CEvent() {
    this(cdetectorlibJNI.new_s92b243f__SWIG_0(), true);
  }

  public void setLatitudeEnd(double value) {
    cdetectorlibJNI.s92b243f_latitudeEnd_set(swigCPtr, this, value);
  }

  /**
   * As with setEventType, a null level throws NullPointerException because value.value is read.
   */
  public void setSeverity(AvailabilityLevel value) {
    cdetectorlibJNI.s92b243f_severity_set(swigCPtr, this, value.value);
  }
}
