/*
 * Java handle on a native scorer built from its own Config, whose only setter here is the logger
 * config. Build the Config, set its logger, construct the scorer, then call computeTripScore for
 * each trip. Each call returns a new CTripScore that owns its native result.
 */
package com.gallevo.sdk.cdetectorlib;

/**
 * Scores a finished trip from its info and the events of its scored detectors.
 */
public class CTripScorer {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CTripScorer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public CTripScorer(Config config) {
    // A null config becomes pointer 0; the scorer always owns what it creates.
    swigCPtr = cdetectorlibJNI.new_CTripScorer(Config.getCPtr(config), config);
    swigCMemOwn = true;
  }

  /** The returned score owns its native object. */
  public CTripScore computeTripScore(CTripInfo tripInfo, CEventDataList events) {
    // Null trip info or null events are passed as pointer 0 rather than throwing here.
    return new CTripScore(cdetectorlibJNI.CTripScorer_computeTripScore(swigCPtr, this,
        (tripInfo == null) ? 0 : tripInfo.swigCPtr, tripInfo,
        (events == null) ? 0 : events.swigCPtr, events), true);
  }

  public static class Config {
    public transient long swigCPtr;
    public transient boolean swigCMemOwn;

    public static long getCPtr(Config obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
      // Frees the native config at most once, and only when this handle owns it.
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          cdetectorlibJNI.delete_CTripScorer_Config(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    @Override
    public void finalize() {
      delete();
    }

    public Config() {
      swigCPtr = cdetectorlibJNI.new_CTripScorer_Config();
      swigCMemOwn = true;
    }

    public void setLoggerConfig(CLoggerConfig value) {
      cdetectorlibJNI.CTripScorer_Config_loggerConfig_set(swigCPtr, this,
          (value == null) ? 0 : value.swigCPtr, value);
    }
  }
}
