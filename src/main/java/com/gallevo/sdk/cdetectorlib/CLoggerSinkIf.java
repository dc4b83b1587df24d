package com.gallevo.sdk.cdetectorlib;

/**
 * {@code CLoggerSinkIf} is a JNI class for Detector internal logging.
 */
public class CLoggerSinkIf {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  /**
   * cMemoryOwn false makes delete drop the pointer without freeing the native sink.
   */
  public CLoggerSinkIf(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CLoggerSinkIf obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Repeat calls are harmless because the pointer is zeroed after the first one.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CLoggerSinkIf(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  /**
   * Log a debug message.
   *
   * @param tag a string identifying the "category" of the message
   * @param message a string message
   * @see #logWarn
   * @see #logError
   */
  public void logDebug(String tag, String message) {
    cdetectorlibJNI.CLoggerSinkIf_logDebug(swigCPtr, this, tag, message);
  }

  /**
   * Log a error message.
   *
   * @param tag a string identifying the "category" of the message
   * @param message a string message
   * @see #logWarn
   * @see #logDebug
   */
  public void logError(String tag, String message) {
    cdetectorlibJNI.CLoggerSinkIf_logError(swigCPtr, this, tag, message);
  }

  /**
   * Log a info message.
   *
   * @param tag a string identifying the "category" of the message
   * @param message a string message
   * @see #logWarn
   * @see #logDebug
   * @see #logError
   */
  public void logInfo(String tag, String message) {
    cdetectorlibJNI.CLoggerSinkIf_logInfo(swigCPtr, this, tag, message);
  }

  /**
   * Log a warn message.
   *
   * @param tag a string identifying the "category" of the message
   * @param message a string message
   * @see #logDebug
   * @see #logError
   */
  public void logWarn(String tag, String message) {
    cdetectorlibJNI.CLoggerSinkIf_logWarn(swigCPtr, this, tag, message);
  }

  public void swigDirectorDisconnect() {
    // Clearing ownership first means delete only zeroes the pointer and never frees the native
    // sink.
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this call, delete and finalize on this wrapper no longer free the native object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    cdetectorlibJNI.CLoggerSinkIf_change_ownership(this, swigCPtr, false);
  }

  /**
   * After this call, this wrapper frees the native object on delete or finalize.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    cdetectorlibJNI.CLoggerSinkIf_change_ownership(this, swigCPtr, true);
  }

  public CLoggerSinkIf() {
    this(cdetectorlibJNI.new_CLoggerSinkIf(), true);
    // The connect call needs swigCPtr, so it must follow this(...). The ownership it passes is
    // true here.
    cdetectorlibJNI.CLoggerSinkIf_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
