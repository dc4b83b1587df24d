package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.internal.LogLevel;

/**
 * {@code CLoggerConfig} holds a log level and a logger sink for native logging.
 *
 */
public class CLoggerConfig {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_sa592488(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public CLoggerConfig() {
    long cPtr = cdetectorlibJNI.new_sa592488__SWIG_0();
    swigCMemOwn = true;
    swigCPtr = cPtr;
  }


  /**
   * logLevel must not be null, because its ordinalId is read. A null logger is sent as a zero pointer.
   */
  public CLoggerConfig(LogLevel logLevel, CLoggerSinkIf logger) {
    long cPtr = cdetectorlibJNI.new_sa592488__SWIG_1(logLevel.ordinalId, CLoggerSinkIf.getCPtr(logger), logger);
    // This flag covers only the config object, not the logger passed in.
    swigCMemOwn = true;
    swigCPtr = cPtr;
  }
}
