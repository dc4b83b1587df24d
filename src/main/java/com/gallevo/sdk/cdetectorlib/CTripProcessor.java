/*
 * Java handle on the native trip processor. A caller builds a Config with CSensors and a
 * CTripProcessorCallbackIf subclass, constructs the processor, and toggles detectors. It then
 * feeds barometer readings, GPS batches and motion samples, and results come back through the
 * callback and through getters that return new owning wrappers. Every call passes swigCPtr along
 * with this, and close, release and finalize all end in delete.
 */
package com.gallevo.sdk.cdetectorlib;

/**
 * The trip processor: takes a trip's GPS, motion, barometer and 100 Hz sensor data, detects
 * events, and reports them and the trip trail to its callback.
 */
public class CTripProcessor {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  /** Set by the callback's walkingDetected and walkingStopped. */
  public boolean walking;

  /**
   * Wraps an existing native pointer; cMemoryOwn decides whether delete will free it or only drop
   * the pointer.
   */
  public CTripProcessor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CTripProcessor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    // synchronized plus the zeroing of swigCPtr make a second delete, whether from close, release
    // or the finalizer, do nothing, so the native object is freed at most once.
    if (swigCPtr != 0) {
      // A handle that does not own its object only forgets the pointer.
      if (swigCMemOwn) {
        // Ownership is cleared before the native free, so the flag never claims a freed object.
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CTripProcessor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public CTripProcessor(Config config, CTripProcessorCallbackIf callback) {
    // A null config or callback becomes pointer 0 through getCPtr; the result is always owned, so
    // this handle frees the native processor.
    this(cdetectorlibJNI.new_CTripProcessor(Config.getCPtr(config), config,
        CTripProcessorCallbackIf.getCPtr(callback), callback), true);
  }

  public void close() {
    delete();
  }

  public void release() {
    delete();
  }

  /**
   * Both walking getters return the same Java field without a native call.
   */
  public boolean isWalking() {
    return walking;
  }

  public boolean isUserWalking() {
    return walking;
  }

  /**
   * Each enable/disable pair below calls one native setter with true or false.
   */
  public void enableTripEndDetector() {
    cdetectorlibJNI.CTripProcessor_setTripEndDetector(swigCPtr, this, true);
  }

  public void disableTripEndDetector() {
    cdetectorlibJNI.CTripProcessor_setTripEndDetector(swigCPtr, this, false);
  }

  public void enableBicyclingDetector() {
    cdetectorlibJNI.CTripProcessor_setBicyclingDetector(swigCPtr, this, true);
  }

  public void disableBicyclingDetector() {
    cdetectorlibJNI.CTripProcessor_setBicyclingDetector(swigCPtr, this, false);
  }

  public void enableDvpDetector() {
    cdetectorlibJNI.CTripProcessor_setDvpDetector(swigCPtr, this, true);
  }

  public void disableDvpDetector() {
    cdetectorlibJNI.CTripProcessor_setDvpDetector(swigCPtr, this, false);
  }

  public void enableAlarmDetection() {
    cdetectorlibJNI.CTripProcessor_setAlarmDetection(swigCPtr, this, true);
  }

  public void disableAlarmDetection() {
    cdetectorlibJNI.CTripProcessor_setAlarmDetection(swigCPtr, this, false);
  }

  public void enableRealTimeDriver() {
    cdetectorlibJNI.CTripProcessor_setRealTimeDriver(swigCPtr, this, true);
  }

  public void disableRealTimeDriver() {
    cdetectorlibJNI.CTripProcessor_setRealTimeDriver(swigCPtr, this, false);
  }

  public void enableHighFreqReplay() {
    cdetectorlibJNI.CTripProcessor_setHighFreqReplay(swigCPtr, this, true);
  }

  public void flushHighFreqReplay() {
    // Calls the high-frequency replay setter with false, the counterpart of enableHighFreqReplay.
    cdetectorlibJNI.CTripProcessor_setHighFreqReplay(swigCPtr, this, false);
  }

  /**
   * These status queries read native state on every call; nothing is cached in Java.
   */
  public boolean isBicyclingDetected() {
    return cdetectorlibJNI.CTripProcessor_isBicyclingDetected(swigCPtr, this);
  }

  public boolean isTripActive() {
    return cdetectorlibJNI.CTripProcessor_isTripActive(swigCPtr, this);
  }

  public boolean isTripEnded() {
    return cdetectorlibJNI.CTripProcessor_isTripEnded(swigCPtr, this);
  }

  public boolean isStopOnEndFlag() {
    return cdetectorlibJNI.CTripProcessor_isStopOnEndFlag(swigCPtr, this);
  }

  /** Counts the detector's events from timestamp on, or drops the detector when not enabled. */
  public void addEventDetector(String detectorId, long timestamp, boolean enabled) {
    cdetectorlibJNI.CTripProcessor_addEventDetector(swigCPtr, this, detectorId, timestamp, enabled);
  }

  public void resetEventDetectors() {
    cdetectorlibJNI.CTripProcessor_resetEventDetectors(swigCPtr, this);
  }

  public CStringList getDetectorIds() {
    // Each getter of this kind wraps a fresh native result with ownership, so every call returns a
    // new wrapper that frees its object on delete or finalize.
    return new CStringList(cdetectorlibJNI.CTripProcessor_getDetectorIds(swigCPtr, this), true);
  }

  public void addGisData(byte[] data) {
    cdetectorlibJNI.CTripProcessor_addGisData(swigCPtr, this, data);
  }

  public void clearGisData() {
    cdetectorlibJNI.CTripProcessor_clearGisData(swigCPtr, this);
  }

  public void prepareStopSignData() {
    cdetectorlibJNI.CTripProcessor_prepareStopSignData(swigCPtr, this);
  }

  public void addStopSignData(String data, int length) {
    cdetectorlibJNI.CTripProcessor_addStopSignData(swigCPtr, this, data, length);
  }

  public void setDataSource(CDataSourceIf source) {
    cdetectorlibJNI.CTripProcessor_setDataSource(swigCPtr, this, CDataSourceIf.getCPtr(source), source);
  }

  public void processBarometer(long timestamp, double pressure) {
    cdetectorlibJNI.CTripProcessor_processBarometer(swigCPtr, this, timestamp, pressure);
  }

  public void processGpsBatch(CGps gps) {
    // getCPtr turns a null batch into pointer 0; processMotionSample does the same check inline.
    cdetectorlibJNI.CTripProcessor_processGpsBatch(swigCPtr, this, CGps.getCPtr(gps), gps);
  }

  public void processMotionSample(CMotion motion) {
    cdetectorlibJNI.CTripProcessor_processMotionSample(swigCPtr, this,
        (motion == null) ? 0 : motion.swigCPtr, motion);
  }

  public CTripFeatures getTripFeatures() {
    return new CTripFeatures(cdetectorlibJNI.CTripProcessor_getTripFeatures(swigCPtr, this), true);
  }

  public CTripStats getTripStats() {
    return new CTripStats(cdetectorlibJNI.CTripProcessor_getTripStats(swigCPtr, this), true);
  }

  public CPgrCalculator getPgrCalculator() {
    return new CPgrCalculator(cdetectorlibJNI.CTripProcessor_getPgrCalculator(swigCPtr, this), true);
  }

  /** The processor's settings: country, device, logging and the sensors the device has. */
  public static class Config {
    public transient long swigCPtr;
    public transient boolean swigCMemOwn;

    public static long getCPtr(Config obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          cdetectorlibJNI.delete_CTripProcessor_Config(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    @Override
    public void finalize() {
      delete();
    }

    /**
     * Creates and owns a fresh native config; the setters then write into it field by field before
     * it is passed to the processor constructor.
     */
    public Config() {
      swigCPtr = cdetectorlibJNI.new_CTripProcessor_Config();
      swigCMemOwn = true;
    }

    public void setCountryCode(String value) {
      cdetectorlibJNI.CTripProcessor_Config_countryCode_set(swigCPtr, this, value);
    }

    public void setDeviceType(String value) {
      cdetectorlibJNI.CTripProcessor_Config_deviceType_set(swigCPtr, this, value);
    }

    public void setLoggerConfig(CLoggerConfig value) {
      // A null logger config is sent as pointer 0.
      cdetectorlibJNI.CTripProcessor_Config_loggerConfig_set(swigCPtr, this,
          (value == null) ? 0 : value.swigCPtr, value);
    }

    public void setConfiguredSensors(CSensors value) {
      // Null sensors become pointer 0 through CSensors.getCPtr.
      cdetectorlibJNI.CTripProcessor_Config_sensors_set(swigCPtr, this, CSensors.getCPtr(value), value);
    }
  }
}
