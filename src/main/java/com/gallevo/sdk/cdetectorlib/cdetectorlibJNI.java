/*
 * Keeps every struct, container, director, config and trip processor as a Java object in one
 * table, with its pointer as the table key. Constructor methods create and register an object and
 * return its key, delete methods remove the entry, and member, container and processor methods
 * resolve the key on each call and cast the entry. A key used after its delete therefore resolves
 * to null. Directors start empty and get their Java object at connect time; log, the data source
 * lookup and the engine's callbacks find them through their key at the moment of use. Processor
 * methods forward to the TripEngine at the processor's key, the scorer forwards to
 * TripEngine.score, and the global functions return the engine's constants.
 */
package com.gallevo.sdk.cdetectorlib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The detection library's JNI surface. The library "zdcd" is not part of the project, so each
 * method SWIG binds to it is a plain static method here. A native object is an entry of
 * {@link #objects}, and its pointer is the entry's key, as a SWIG wrapper's swigCPtr expects. The
 * trip processor itself is {@link TripEngine}.
 */
public class cdetectorlibJNI {

  /**
   * A process-wide table from pointer to object; ConcurrentHashMap lets entries be added and
   * removed from several threads without a lock. An entry stays until its key is freed.
   */
  static final Map<Long, Object> objects = new ConcurrentHashMap<>();
  /**
   * Keys start at 1 and are never reused, so 0 never resolves and serves as the empty pointer for
   * the logger sink and the data source; a freed key stays unresolved.
   */
  static final AtomicLong lastPointer = new AtomicLong();

  /**
   * Registers any object, including lists, maps, arrays and boxed values, under a fresh key.
   */
  static long add(Object object) {
    long pointer = lastPointer.incrementAndGet();
    objects.put(pointer, object);
    return pointer;
  }

  @SuppressWarnings("unchecked")
  static <T> T get(long pointer) {
    return (T) objects.get(pointer);
  }

  /**
   * Removes only this table entry; other keys the object holds, as in EventData, stay registered.
   */
  static void free(long pointer) {
    objects.remove(pointer);
  }

  /** A GPS fix: time in ms, position in degrees, speed in m/s, course in degrees, accuracy in m. */
  static final class Gps {
    long timestamp;
    double latitude, longitude, speed, course, accuracy;
  }

  /** A motion sample: linear acceleration (m/s², world frame), rotation rate (rad/s), proximity. */
  static final class Motion {
    long timestamp;
    double accelerationX, accelerationY, accelerationZ, gyroscopeX, gyroscopeY, gyroscopeZ;
    boolean proximity;
  }

  static final class Event {
    long timestamp, timestampEnd;
    double latitudeStart, longitudeStart, latitudeEnd, longitudeEnd;
    int eventType, severity;
    /**
     * Empty-string defaults make the getters return "" rather than null for a new event.
     */
    String data = "", eventDetectorId = "";
  }

  /** The events of one detector; the list member has its own pointer, freed with the struct. */
  static final class EventData {
    String detectorId = "";
    final List<Event> list = new ArrayList<Event>();
    /**
     * The list is registered as soon as the struct is built, so each EventData takes two keys;
     * sf79cf82_events_get returns this one and delete_sf79cf82 frees it.
     */
    final long events = add(list);
  }

  static final class TripInfo {
    /**
     * The turn counts are shorts; score adds them as ints before dividing.
     */
    short numTotalLeftTurns, numTotalRightTurns;
    long nonIdleTimeMillisecond;
    double distance;
    String countryCode = "";
  }

  /** Messages at or above level (LogLevel ordinal) go to the sink, a CLoggerSinkIf director. */
  static final class LoggerConfig {
    int level;
    /**
     * Key of a CLoggerSinkIf director; 0 or a director with no connected object makes log drop
     * every message.
     */
    long sink;
  }

  /** A director's native side: the Java object whose overrides receive the calls. */
  static final class Director {
    /**
     * Null until director_connect stores the Java object.
     */
    Object self;
  }

  /** Members are copies, as C++ assignments make, so they outlive the Java objects set. */
  static final class ProcessorConfig {
    String countryCode = "", deviceType = "";
    /**
     * Defaults: empty strings, a logger with no sink and no sensors.
     */
    LoggerConfig loggerConfig = new LoggerConfig();
    Map<String, Boolean> sensors = new LinkedHashMap<>();
  }

  static final class TripStats {
    long nonIdleTime;
    int leftTurns, rightTurns;
    double mountFraction;
  }

  static final class TripScore {
    double overallScore, hardBrakeScore, accelerationScore, speedingScore, phoneUseScore,
        additionalScore;
    int overallRating, hardBrakeRating, accelerationRating, speedingRating, phoneUseRating;
  }

  static final class TrailPoint {
    long timestamp;
    double latitude, longitude;
    /**
     * Whole degrees, rounded by trail().
     */
    int course;
    boolean isSpeedLimitPoint;
  }

  /** Sends a message through a logger config, as the library's own logging does. */
  static void log(LoggerConfig config, int level, String tag, String message) {
    // Looks up the sink at each call, so a sink connected later takes effect. A message passes
    // when its level is at or above the config's; levels 0 to 2 go to debug, info and warn,
    // anything higher to error. With level 2, info is dropped while warn and error pass.
    Director sink = get(config.sink);
    if (sink != null && sink.self != null && level >= config.level) {
      CLoggerSinkIf logger = (CLoggerSinkIf) sink.self;
      switch (level) {
        case 0: logger.logDebug(tag, message); break;
        case 1: logger.logInfo(tag, message); break;
        case 2: logger.logWarn(tag, message); break;
        default: logger.logError(tag, message); break;
      }
    }
  }

  // Constructors and destructors.

  public static long new_saa0c201__SWIG_0() { return add(new Gps()); }

  /**
   * Copies the arguments into a new registered Gps.
   */
  public static long new_saa0c201__SWIG_1(long timestamp, double latitude, double longitude,
      double speed, double course, double accuracy) {
    Gps gps = new Gps();
    gps.timestamp = timestamp;
    gps.latitude = latitude;
    gps.longitude = longitude;
    gps.speed = speed;
    gps.course = course;
    gps.accuracy = accuracy;
    return add(gps);
  }

  public static void delete_saa0c201(long cPtr) { free(cPtr); }

  public static long new_s8d9621f__SWIG_0() { return add(new Motion()); }

  public static long new_s8d9621f__SWIG_1(long timestamp, double accelerationX,
      double accelerationY, double accelerationZ, double gyroscopeX, double gyroscopeY,
      double gyroscopeZ, boolean proximity) {
    Motion motion = new Motion();
    motion.timestamp = timestamp;
    motion.accelerationX = accelerationX;
    motion.accelerationY = accelerationY;
    motion.accelerationZ = accelerationZ;
    motion.gyroscopeX = gyroscopeX;
    motion.gyroscopeY = gyroscopeY;
    motion.gyroscopeZ = gyroscopeZ;
    motion.proximity = proximity;
    return add(motion);
  }

  public static void delete_s8d9621f(long cPtr) { free(cPtr); }

  /**
   * A new Event with zero times and positions and empty strings.
   */
  public static long new_s92b243f__SWIG_0() { return add(new Event()); }

  public static void delete_s92b243f(long cPtr) { free(cPtr); }

  public static long new_sf79cf82() { return add(new EventData()); }

  /**
   * Frees the inner list's key along with the struct; the Events in the list are separate entries
   * and are not freed here. For an unknown key it only removes nothing.
   */
  public static void delete_sf79cf82(long cPtr) {
    EventData eventData = get(cPtr);
    if (eventData != null) {
      free(eventData.events);
    }
    free(cPtr);
  }

  public static long new_sdd8bb11() { return add(new TripInfo()); }

  public static void delete_sdd8bb11(long cPtr) { free(cPtr); }

  public static long new_sa592488__SWIG_0() {
    // The default config logs nothing: no sink.
    return add(new LoggerConfig());
  }

  /**
   * Only the pointer is stored and the sink argument is not kept, so messages reach the director
   * registered at sinkPtr once it is connected.
   */
  public static long new_sa592488__SWIG_1(int level, long sinkPtr, CLoggerSinkIf sink) {
    LoggerConfig config = new LoggerConfig();
    config.level = level;
    config.sink = sinkPtr;
    return add(config);
  }

  public static void delete_sa592488(long cPtr) { free(cPtr); }

  /**
   * Feature names to JSON strings, the same shape features() returns.
   */
  public static long new_s25154b9() { return add(new LinkedHashMap<String, String>()); }

  public static void delete_s25154b9(long cPtr) { free(cPtr); }

  /**
   * The containers are plain ArrayLists; the add methods store the registered objects themselves,
   * not copies.
   */
  public static long new_CEventList__SWIG_0() { return add(new ArrayList<Event>()); }

  public static void delete_CEventList(long cPtr) { free(cPtr); }

  public static long new_CEventDataList__SWIG_0() { return add(new ArrayList<EventData>()); }

  public static void delete_CEventDataList(long cPtr) { free(cPtr); }

  public static long new_CGpsList__SWIG_0() { return add(new ArrayList<Gps>()); }

  public static void delete_CGpsList(long cPtr) { free(cPtr); }

  public static long new_CMotionList__SWIG_0() { return add(new ArrayList<Motion>()); }

  public static void delete_CMotionList(long cPtr) { free(cPtr); }

  public static long new_CStringList__SWIG_0() { return add(new ArrayList<String>()); }

  public static void delete_CStringList(long cPtr) { free(cPtr); }

  /**
   * Directors start with no object; director_connect fills in self.
   */
  public static long new_CLoggerSinkIf() { return add(new Director()); }

  public static void delete_CLoggerSinkIf(long cPtr) { free(cPtr); }

  public static long new_CDataSourceIf() { return add(new Director()); }

  public static void delete_CDataSourceIf(long cPtr) { free(cPtr); }

  public static long new_CTripProcessorCallbackIf() { return add(new Director()); }

  public static void delete_CTripProcessorCallbackIf(long cPtr) { free(cPtr); }

  /**
   * The processor's key is stored boxed as a Long, and process100HzData looks the engine up
   * through it on each call.
   */
  public static long new_CSensorsBufferedForwarder(long processorPtr, CTripProcessor processor) {
    // The forwarder only hands samples on, so its native side is the processor it forwards to.
    return add(processorPtr);
  }

  public static void delete_CSensorsBufferedForwarder(long cPtr) { free(cPtr); }

  public static long new_CSensors() { return add(new LinkedHashMap<String, Boolean>()); }

  public static void delete_CSensors(long cPtr) { free(cPtr); }

  public static long new_CTripProcessor_Config() { return add(new ProcessorConfig()); }

  public static void delete_CTripProcessor_Config(long cPtr) { free(cPtr); }

  /**
   * A one-element array, so CTripScorer_Config_loggerConfig_set can replace the logger in place
   * while the key stays the same.
   */
  public static long new_CTripScorer_Config() { return add(new LoggerConfig[] {new LoggerConfig()}); }

  public static void delete_CTripScorer_Config(long cPtr) { free(cPtr); }

  /**
   * The new array holds the config's current LoggerConfig object itself; a later loggerConfig_set
   * on the config puts a copy in the config's slot and leaves the scorer's unchanged.
   */
  public static long new_CTripScorer(long configPtr, CTripScorer.Config config) {
    // The scorer keeps only the logger config it was given.
    LoggerConfig[] scorerConfig = get(configPtr);
    return add(new LoggerConfig[] {scorerConfig[0]});
  }

  public static void delete_CTripScorer(long cPtr) { free(cPtr); }

  public static void delete_CTripScore(long cPtr) { free(cPtr); }

  public static void delete_CTripTrailPoint(long cPtr) { free(cPtr); }

  public static void delete_CTripStats(long cPtr) { free(cPtr); }

  public static void delete_CPgrCalculator(long cPtr) { free(cPtr); }

  public static long new_CTripProcessor(long configPtr, CTripProcessor.Config config,
      long callbackPtr, CTripProcessorCallbackIf callback) {
    // The engine keeps the ProcessorConfig object itself, so setters used on the config afterwards
    // still reach it, and freeing the config's key does not take the config from the engine.
    return add(new TripEngine((ProcessorConfig) get(configPtr), callbackPtr));
  }

  /**
   * Removes the engine only; its callback director, data source and config keep their own entries.
   */
  public static void delete_CTripProcessor(long cPtr) { free(cPtr); }

  // Struct members.

  public static long s92b243f_timestamp_get(long cPtr, CEvent self) { return ((Event) get(cPtr)).timestamp; }

  /**
   * Member accessors resolve the key on every call and cast the entry, so a freed key ends in a
   * NullPointerException.
   */
  public static void s92b243f_timestamp_set(long cPtr, CEvent self, long value) { ((Event) get(cPtr)).timestamp = value; }

  public static long s92b243f_timestampEnd_get(long cPtr, CEvent self) { return ((Event) get(cPtr)).timestampEnd; }

  public static void s92b243f_timestampEnd_set(long cPtr, CEvent self, long value) { ((Event) get(cPtr)).timestampEnd = value; }

  public static double s92b243f_latitudeStart_get(long cPtr, CEvent self) { return ((Event) get(cPtr)).latitudeStart; }

  public static void s92b243f_latitudeStart_set(long cPtr, CEvent self, double value) { ((Event) get(cPtr)).latitudeStart = value; }

  public static double s92b243f_latitudeEnd_get(long cPtr, CEvent self) { return ((Event) get(cPtr)).latitudeEnd; }

  public static void s92b243f_latitudeEnd_set(long cPtr, CEvent self, double value) { ((Event) get(cPtr)).latitudeEnd = value; }

  public static double s92b243f_longitudeStart_get(long cPtr, CEvent self) { return ((Event) get(cPtr)).longitudeStart; }

  public static void s92b243f_longitudeStart_set(long cPtr, CEvent self, double value) { ((Event) get(cPtr)).longitudeStart = value; }

  public static double s92b243f_longitudeEnd_get(long cPtr, CEvent self) { return ((Event) get(cPtr)).longitudeEnd; }

  public static void s92b243f_longitudeEnd_set(long cPtr, CEvent self, double value) { ((Event) get(cPtr)).longitudeEnd = value; }

  public static int s92b243f_eventType_get(long cPtr, CEvent self) { return ((Event) get(cPtr)).eventType; }

  public static void s92b243f_eventType_set(long cPtr, CEvent self, int value) { ((Event) get(cPtr)).eventType = value; }

  public static int s92b243f_severity_get(long cPtr, CEvent self) { return ((Event) get(cPtr)).severity; }

  public static void s92b243f_severity_set(long cPtr, CEvent self, int value) { ((Event) get(cPtr)).severity = value; }

  public static String s92b243f_data_get(long cPtr, CEvent self) { return ((Event) get(cPtr)).data; }

  public static void s92b243f_data_set(long cPtr, CEvent self, String value) { ((Event) get(cPtr)).data = value; }

  public static String s92b243f_eventDetectorId_get(long cPtr, CEvent self) { return ((Event) get(cPtr)).eventDetectorId; }

  public static void s92b243f_eventDetectorId_set(long cPtr, CEvent self, String value) { ((Event) get(cPtr)).eventDetectorId = value; }

  public static String sf79cf82_detectorId_get(long cPtr, CEventData self) { return ((EventData) get(cPtr)).detectorId; }

  public static void sf79cf82_detectorId_set(long cPtr, CEventData self, String value) { ((EventData) get(cPtr)).detectorId = value; }

  /**
   * The inner list's key stays the same for the struct's life, so a CEventList on it reads and
   * adds to the struct's own events.
   */
  public static long sf79cf82_events_get(long cPtr, CEventData self) { return ((EventData) get(cPtr)).events; }

  /**
   * Only the list is copied; the Event objects in it are shared with the source list.
   */
  public static void sf79cf82_events_set(long cPtr, CEventData self, long listPtr, CEventList list) {
    // The member is a copy of the list, as a C++ assignment makes.
    List<Event> events = ((EventData) get(cPtr)).list;
    events.clear();
    events.addAll((List<Event>) get(listPtr));
  }

  /**
   * TripInfo members are written here for TripEngine.score, which reads the turns, non-idle time
   * and distance.
   */
  public static void sdd8bb11_numTotalLeftTurns_set(long cPtr, CTripInfo self, short value) { ((TripInfo) get(cPtr)).numTotalLeftTurns = value; }

  public static void sdd8bb11_numTotalRightTurns_set(long cPtr, CTripInfo self, short value) { ((TripInfo) get(cPtr)).numTotalRightTurns = value; }

  public static void sdd8bb11_nonIdleTimeMillisecond_set(long cPtr, CTripInfo self, long value) { ((TripInfo) get(cPtr)).nonIdleTimeMillisecond = value; }

  public static void sdd8bb11_distance_set(long cPtr, CTripInfo self, double value) { ((TripInfo) get(cPtr)).distance = value; }

  public static void sdd8bb11_countryCode_set(long cPtr, CTripInfo self, String value) { ((TripInfo) get(cPtr)).countryCode = value; }

  /**
   * True for a feature name features() put in the map.
   */
  public static boolean s25154b9_s070c826(long cPtr, CTripFeatures self, String key) {
    return ((Map<?, ?>) get(cPtr)).containsKey(key);
  }

  /**
   * Keys in insertion order, the order features() put them; the key list is a new entry the caller
   * frees.
   */
  public static long s25154b9_s0d8b52c(long cPtr, CTripFeatures self) {
    return add(new ArrayList<String>(((Map<String, String>) get(cPtr)).keySet()));
  }

  /**
   * An absent key gives "" rather than null.
   */
  public static String s25154b9_s9905a4d(long cPtr, CTripFeatures self, String key) {
    String value = ((Map<String, String>) get(cPtr)).get(key);
    return value == null ? "" : value;
  }

  /**
   * A repeated sensor name overwrites its value.
   */
  public static void CSensors_set(long cPtr, CSensors self, String sensor, boolean value) {
    ((Map<String, Boolean>) get(cPtr)).put(sensor, value);
  }

  public static void CTripProcessor_Config_countryCode_set(long cPtr, CTripProcessor.Config self, String value) { ((ProcessorConfig) get(cPtr)).countryCode = value; }

  public static void CTripProcessor_Config_deviceType_set(long cPtr, CTripProcessor.Config self, String value) { ((ProcessorConfig) get(cPtr)).deviceType = value; }

  /**
   * A copy, so the caller's CLoggerConfig can be changed or freed afterwards without affecting the
   * processor; the sink stays a key resolved at log time.
   */
  public static void CTripProcessor_Config_loggerConfig_set(long cPtr, CTripProcessor.Config self, long value, CLoggerConfig config) { ((ProcessorConfig) get(cPtr)).loggerConfig = copy((LoggerConfig) get(value)); }

  /**
   * A copy of the map, so later CSensors_set calls on the source do not reach the config.
   */
  public static void CTripProcessor_Config_sensors_set(long cPtr, CTripProcessor.Config self, long value, CSensors sensors) { ((ProcessorConfig) get(cPtr)).sensors = new LinkedHashMap<>((Map<String, Boolean>) get(value)); }

  /**
   * Replaces the scorer config's slot with a copy, for the same reason as the processor's logger.
   */
  public static void CTripScorer_Config_loggerConfig_set(long cPtr, CTripScorer.Config self, long value, CLoggerConfig config) { ((LoggerConfig[]) get(cPtr))[0] = copy((LoggerConfig) get(value)); }

  static LoggerConfig copy(LoggerConfig config) {
    LoggerConfig copy = new LoggerConfig();
    copy.level = config.level;
    copy.sink = config.sink;
    return copy;
  }

  /**
   * Reads a TripScore registered by CTripScorer_computeTripScore.
   */
  public static double CTripScore_overallScore_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).overallScore; }

  public static double CTripScore_hardBrakeScore_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).hardBrakeScore; }

  public static double CTripScore_accelerationScore_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).accelerationScore; }

  public static double CTripScore_speedingScore_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).speedingScore; }

  public static double CTripScore_phoneUseScore_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).phoneUseScore; }

  public static double CTripScore_additionalScore_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).additionalScore; }

  public static int CTripScore_overallRating_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).overallRating; }

  public static int CTripScore_hardBrakeRating_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).hardBrakeRating; }

  public static int CTripScore_accelerationRating_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).accelerationRating; }

  public static int CTripScore_speedingRating_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).speedingRating; }

  public static int CTripScore_phoneUseRating_get(long cPtr, CTripScore self) { return ((TripScore) get(cPtr)).phoneUseRating; }

  /**
   * The trail point getters work only while saveTripTrailPoint runs, since trail() frees the point
   * right after the callback returns.
   */
  public static double CTripTrailPoint_latitude_get(long cPtr, CTripTrailPoint self) { return ((TrailPoint) get(cPtr)).latitude; }

  public static double CTripTrailPoint_longitude_get(long cPtr, CTripTrailPoint self) { return ((TrailPoint) get(cPtr)).longitude; }

  public static int CTripTrailPoint_course_get(long cPtr, CTripTrailPoint self) { return ((TrailPoint) get(cPtr)).course; }

  public static boolean CTripTrailPoint_isSpeedLimitPoint_get(long cPtr, CTripTrailPoint self) { return ((TrailPoint) get(cPtr)).isSpeedLimitPoint; }

  public static long CTripTrailPoint_timestamp_get(long cPtr, CTripTrailPoint self) { return ((TrailPoint) get(cPtr)).timestamp; }

  /**
   * Reads the snapshot taken by CTripProcessor_getTripStats.
   */
  public static long CTripStats_nonIdleTime_get(long cPtr, CTripStats self) { return ((TripStats) get(cPtr)).nonIdleTime; }

  public static int CTripStats_leftTurns_get(long cPtr, CTripStats self) { return ((TripStats) get(cPtr)).leftTurns; }

  public static int CTripStats_rightTurns_get(long cPtr, CTripStats self) { return ((TripStats) get(cPtr)).rightTurns; }

  public static double CTripStats_mountFraction_get(long cPtr, CTripStats self) { return ((TripStats) get(cPtr)).mountFraction; }

  /**
   * A one-element array holding the distance ratio at the time getPgrCalculator was called; it
   * does not follow later samples.
   */
  public static double CPgrCalculator_distanceRatio_get(long cPtr, CPgrCalculator self) { return ((double[]) get(cPtr))[0]; }

  // Containers.

  public static void CEventList_add(long cPtr, CEventList self, long valuePtr, CEvent value) {
    ((List<Event>) get(cPtr)).add((Event) get(valuePtr));
  }

  /**
   * Returned as a long, the size of the underlying list.
   */
  public static long CEventList_size(long cPtr, CEventList self) { return ((List<?>) get(cPtr)).size(); }

  /**
   * The list keeps the EventData object itself, so changes made through its key after adding show
   * in the list.
   */
  public static void CEventDataList_add(long cPtr, CEventDataList self, long valuePtr, CEventData value) {
    ((List<EventData>) get(cPtr)).add((EventData) get(valuePtr));
  }

  public static void CGpsList_add(long cPtr, CGpsList self, long valuePtr, CGps value) {
    ((List<Gps>) get(cPtr)).add((Gps) get(valuePtr));
  }

  public static void CMotionList_add(long cPtr, CMotionList self, long valuePtr, CMotion value) {
    ((List<Motion>) get(cPtr)).add((Motion) get(valuePtr));
  }

  public static long CStringList_size(long cPtr, CStringList self) { return ((List<?>) get(cPtr)).size(); }

  public static String CStringList_get(long cPtr, CStringList self, int index) {
    // An index out of range throws IndexOutOfBoundsException.
    return ((List<String>) get(cPtr)).get(index);
  }

  // Directors: the native side calls the Java object's overrides; the Java base methods run the
  // interface's own implementation, which does nothing.

  public static void CLoggerSinkIf_director_connect(CLoggerSinkIf self, long cPtr, boolean memOwn, boolean weakGlobal) {
    ((Director) get(cPtr)).self = self;
  }

  /**
   * Ownership is not tracked: an entry stays until its delete method runs.
   */
  public static void CLoggerSinkIf_change_ownership(CLoggerSinkIf self, long cPtr, boolean takeOrRelease) {}

  /**
   * The base logger methods do nothing, so a sink that overrides none logs nothing.
   */
  public static void CLoggerSinkIf_logDebug(long cPtr, CLoggerSinkIf self, String tag, String message) {}

  public static void CLoggerSinkIf_logInfo(long cPtr, CLoggerSinkIf self, String tag, String message) {}

  public static void CLoggerSinkIf_logWarn(long cPtr, CLoggerSinkIf self, String tag, String message) {}

  public static void CLoggerSinkIf_logError(long cPtr, CLoggerSinkIf self, String tag, String message) {}

  public static void CDataSourceIf_director_connect(CDataSourceIf self, long cPtr, boolean memOwn, boolean weakGlobal) {
    ((Director) get(cPtr)).self = self;
  }

  public static void CDataSourceIf_change_ownership(CDataSourceIf self, long cPtr, boolean takeOrRelease) {}

  /**
   * The base data source returns a new, empty registered list, so a source without an override
   * gives no points and isTransit gives false.
   */
  public static long CDataSourceIf_getGps(long cPtr, CDataSourceIf self, long startTimestamp, long endTimestamp, boolean reverse, int numPoints) {
    return add(new ArrayList<Gps>());
  }

  public static long CDataSourceIf_getMotion(long cPtr, CDataSourceIf self, long startTimestamp, long endTimestamp, boolean reverse, int numPoints) {
    return add(new ArrayList<Motion>());
  }

  /** Asks a data source director for the GPS fixes of a time range, oldest first. */
  static List<Gps> dataSourceGps(long cPtr, long startTimestamp, long endTimestamp) {
    Director director = get(cPtr);
    // No director, or one with no connected object, gives an empty list.
    if (director == null || director.self == null) {
      return new ArrayList<Gps>();
    }
    // The call goes through the Java object, so an overriding getGps supplies the points.
    CGpsList list = ((CDataSourceIf) director.self).getGps(startTimestamp, endTimestamp, false, -1);
    // Copied, because the Java list frees its native side when it is collected.
    return new ArrayList<Gps>((List<Gps>) get(list.swigCPtr));
  }

  public static void CTripProcessorCallbackIf_director_connect(CTripProcessorCallbackIf self, long cPtr, boolean memOwn, boolean weakGlobal) {
    ((Director) get(cPtr)).self = self;
  }

  public static void CTripProcessorCallbackIf_change_ownership(CTripProcessorCallbackIf self, long cPtr, boolean takeOrRelease) {}

  // Trip processor.

  static TripEngine engine(long cPtr) {
    // Looks the engine up by key on every call; a freed processor key gives null.
    return get(cPtr);
  }

  /**
   * Starts a trip on the engine at this key.
   */
  public static void s9cad45b_s2fc397f(long cPtr, CTripProcessor self, long startTime, int tripStartType) {
    engine(cPtr).startTrip(startTime, tripStartType);
  }

  /**
   * A null or freed GPS key becomes null, which processGps ignores, so the trip still ends.
   */
  public static void s9cad45b_s3c421d5(long cPtr, CTripProcessor self, long endTime, long gpsPtr, CGps gps, int endReason) {
    engine(cPtr).endTrip(endTime, (Gps) get(gpsPtr), endReason);
  }

  /**
   * Without a config, a repeat call for an enabled detector returns 2.
   */
  public static int s9cad45b_sd4a02a3__SWIG_0(long cPtr, CTripProcessor self, String detectorId) {
    return engine(cPtr).enableEventDetector(detectorId, null);
  }

  /**
   * With a config, its bytes become the speed limits, and an empty array clears them.
   */
  public static int s9cad45b_sd4a02a3__SWIG_1(long cPtr, CTripProcessor self, String detectorId, byte[] config) {
    return engine(cPtr).enableEventDetector(detectorId, config);
  }

  /**
   * Reads back the trip end detector flag.
   */
  public static boolean s9cad45b_s71a2322(long cPtr, CTripProcessor self) {
    return engine(cPtr).tripEndDetector;
  }

  public static void CTripProcessor_addEventDetector(long cPtr, CTripProcessor self, String detectorId, long timestamp, boolean enabled) {
    engine(cPtr).addEventDetector(detectorId, timestamp, enabled);
  }

  /**
   * Clears ids and enable times without an active-trip check; report then drops every run until
   * detectors are added again.
   */
  public static void CTripProcessor_resetEventDetectors(long cPtr, CTripProcessor self) {
    engine(cPtr).detectors.clear();
  }

  /**
   * Ids in the order they were first enabled.
   */
  public static long CTripProcessor_getDetectorIds(long cPtr, CTripProcessor self) {
    return add(new ArrayList<String>(engine(cPtr).detectors.keySet()));
  }

  /**
   * These setters take effect at once, mid-trip included, since the engine reads the flags on
   * every sample.
   */
  public static void CTripProcessor_setTripEndDetector(long cPtr, CTripProcessor self, boolean on) { engine(cPtr).tripEndDetector = on; }

  public static void CTripProcessor_setBicyclingDetector(long cPtr, CTripProcessor self, boolean on) { engine(cPtr).bicyclingDetector = on; }

  public static void CTripProcessor_setDvpDetector(long cPtr, CTripProcessor self, boolean on) { engine(cPtr).dvpDetector = on; }

  public static void CTripProcessor_setAlarmDetection(long cPtr, CTripProcessor self, boolean on) { engine(cPtr).alarmDetection = on; }

  public static void CTripProcessor_setRealTimeDriver(long cPtr, CTripProcessor self, boolean on) { engine(cPtr).realTimeDriver = on; }

  public static void CTripProcessor_setHighFreqReplay(long cPtr, CTripProcessor self, boolean on) { engine(cPtr).setHighFreqReplay(on); }

  public static boolean CTripProcessor_isBicyclingDetected(long cPtr, CTripProcessor self) { return engine(cPtr).isBicyclingDetected(); }

  public static boolean CTripProcessor_isTripActive(long cPtr, CTripProcessor self) { return engine(cPtr).active; }

  public static boolean CTripProcessor_isTripEnded(long cPtr, CTripProcessor self) { return engine(cPtr).isTripEnded(); }

  /**
   * Returns the realTimeDriver flag.
   */
  public static boolean CTripProcessor_isStopOnEndFlag(long cPtr, CTripProcessor self) { return engine(cPtr).realTimeDriver; }

  public static void CTripProcessor_addGisData(long cPtr, CTripProcessor self, byte[] data) { engine(cPtr).addGisData(data); }

  /**
   * Drops all railway nodes, so the next addGisData starts from none.
   */
  public static void CTripProcessor_clearGisData(long cPtr, CTripProcessor self) { engine(cPtr).railwayNodes.clear(); }

  /**
   * Clears the stop signs so the following addStopSignData calls build a new set.
   */
  public static void CTripProcessor_prepareStopSignData(long cPtr, CTripProcessor self) { engine(cPtr).stopSigns.clear(); }

  /**
   * Only the first length characters are parsed; a length beyond the string throws
   * StringIndexOutOfBoundsException.
   */
  public static void CTripProcessor_addStopSignData(long cPtr, CTripProcessor self, String data, int length) { engine(cPtr).addStopSignData(data.substring(0, length)); }

  /**
   * Only the key is kept; the director is looked up at the end of each trip.
   */
  public static void CTripProcessor_setDataSource(long cPtr, CTripProcessor self, long sourcePtr, CDataSourceIf source) { engine(cPtr).dataSource = sourcePtr; }

  public static void CTripProcessor_processBarometer(long cPtr, CTripProcessor self, long timestamp, double pressure) { engine(cPtr).processBarometer(timestamp, pressure); }

  /**
   * One GPS point per call.
   */
  public static void CTripProcessor_processGpsBatch(long cPtr, CTripProcessor self, long gpsPtr, CGps gps) { engine(cPtr).processGps((Gps) get(gpsPtr)); }

  public static void CTripProcessor_processMotionSample(long cPtr, CTripProcessor self, long motionPtr, CMotion motion) { engine(cPtr).processMotion((Motion) get(motionPtr)); }

  /**
   * A new map per call, registered for the caller to free.
   */
  public static long CTripProcessor_getTripFeatures(long cPtr, CTripProcessor self) { return add(engine(cPtr).features()); }

  public static long CTripProcessor_getTripStats(long cPtr, CTripProcessor self) { return add(engine(cPtr).stats()); }

  /**
   * The ratio is computed now and stored, not kept live.
   */
  public static long CTripProcessor_getPgrCalculator(long cPtr, CTripProcessor self) { return add(new double[] {engine(cPtr).distanceRatio()}); }

  /** Each slot is (is accelerometer, timestamp, x, y, z); a timestamp of -1 marks an unused slot. */
  static void process100HzData(long forwarderPtr, Object... slots) {
    // The forwarder's entry is the processor's boxed key; once the processor is freed, engine is
    // null and the samples are skipped.
    TripEngine engine = engine((Long) get(forwarderPtr));
    // Steps five values at a time and ignores a trailing group of fewer than five; each group is
    // unboxed as Boolean, Long, Double, Double, Double, the order the overloads pass.
    for (int i = 0; i + 4 < slots.length; i += 5) {
      long timestamp = (Long) slots[i + 1];
      if (timestamp != -1 && engine != null) {
        engine.process100Hz((Boolean) slots[i], timestamp, (Double) slots[i + 2], (Double) slots[i + 3], (Double) slots[i + 4]);
      }
    }
  }

  /**
   * Three groups; the first argument of each group is passed on as the accelerometer flag.
   */
  public static void CSensorsBufferedForwarder_process100HzData__SWIG_0(long cPtr, CSensorsBufferedForwarder self, boolean valid1, long timestamp1, double x1, double y1, double z1, boolean valid2, long timestamp2, double x2, double y2, double z2, boolean valid3, long timestamp3, double x3, double y3, double z3) {
    process100HzData(cPtr, valid1, timestamp1, x1, y1, z1, valid2, timestamp2, x2, y2, z2, valid3, timestamp3, x3, y3, z3);
  }

  /**
   * Six groups, handled as in the three-group overload.
   */
  public static void CSensorsBufferedForwarder_process100HzData__SWIG_1(long cPtr, CSensorsBufferedForwarder self, boolean valid1, long timestamp1, double x1, double y1, double z1, boolean valid2, long timestamp2, double x2, double y2, double z2, boolean valid3, long timestamp3, double x3, double y3, double z3, boolean valid4, long timestamp4, double x4, double y4, double z4, boolean valid5, long timestamp5, double x5, double y5, double z5, boolean valid6, long timestamp6, double x6, double y6, double z6) {
    process100HzData(cPtr, valid1, timestamp1, x1, y1, z1, valid2, timestamp2, x2, y2, z2, valid3, timestamp3, x3, y3, z3, valid4, timestamp4, x4, y4, z4, valid5, timestamp5, x5, y5, z5, valid6, timestamp6, x6, y6, z6);
  }

  /**
   * Nine groups, handled as in the three-group overload.
   */
  public static void CSensorsBufferedForwarder_process100HzData__SWIG_2(long cPtr, CSensorsBufferedForwarder self, boolean valid1, long timestamp1, double x1, double y1, double z1, boolean valid2, long timestamp2, double x2, double y2, double z2, boolean valid3, long timestamp3, double x3, double y3, double z3, boolean valid4, long timestamp4, double x4, double y4, double z4, boolean valid5, long timestamp5, double x5, double y5, double z5, boolean valid6, long timestamp6, double x6, double y6, double z6, boolean valid7, long timestamp7, double x7, double y7, double z7, boolean valid8, long timestamp8, double x8, double y8, double z8, boolean valid9, long timestamp9, double x9, double y9, double z9) {
    process100HzData(cPtr, valid1, timestamp1, x1, y1, z1, valid2, timestamp2, x2, y2, z2, valid3, timestamp3, x3, y3, z3, valid4, timestamp4, x4, y4, z4, valid5, timestamp5, x5, y5, z5, valid6, timestamp6, x6, y6, z6, valid7, timestamp7, x7, y7, z7, valid8, timestamp8, x8, y8, z8, valid9, timestamp9, x9, y9, z9);
  }

  // Trip scorer.

  public static long CTripScorer_computeTripScore(long cPtr, CTripScorer self, long tripInfoPtr, CTripInfo tripInfo, long eventsPtr, CEventDataList events) {
    // The scorer's entry is its one-element logger array; the message goes out at level 0, debug.
    LoggerConfig[] scorer = get(cPtr);
    log(scorer[0], 0, "TripScorer", "Scoring a trip");
    // The TripScore is registered for the caller to free with delete_CTripScore.
    return add(TripEngine.score((TripInfo) get(tripInfoPtr), (List<EventData>) get(eventsPtr)));
  }

  // Global functions: the engine's detector ids and model versions.

  public static String s2aade0e() { return TripEngine.HARD_BRAKE_ID; }

  /**
   * These return the engine's own constants, so the ids match the eventDetectorId its events
   * carry.
   */
  public static String s103131b() { return TripEngine.ACCELERATION_ID; }

  public static String s870f0a4() { return TripEngine.SPEEDING_ID; }

  public static String s54a9424() { return TripEngine.HARD_TURN_ID; }

  public static String s6b1376f() { return TripEngine.COLLISION_ID; }

  public static String s17ecdb0() { return TripEngine.STOP_SIGN_ID; }

  public static String s5211a37() { return TripEngine.PHONE_USE_ID; }

  public static String s7acb02f() { return TripEngine.STOP_SIGN_MODEL_ID; }

  public static String s609cb12() { return TripEngine.DVP_VERSION; }

  /** True for the id of a detector of this engine. */
  public static boolean s000ad23(String detectorId) { return TripEngine.DETECTOR_IDS.contains(detectorId); }

  /** True for a detector enabled with a binary config: speeding, which takes the speed limits. */
  public static boolean sbbbf9d0(String detectorId) { return TripEngine.SPEEDING_ID.equals(detectorId); }

  /** The id of the detector with this code (its place in DETECTOR_IDS), or "" for none. */
  public static String sa65689f__SWIG_0(int code) {
    // Example: 2 gives the speeding id; 8 or -1 gives "".
    return code >= 0 && code < TripEngine.DETECTOR_IDS.size() ? TripEngine.DETECTOR_IDS.get(code) : "";
  }

  /** The key of a hard turn event's direction in its data. */
  public static String CHardTurnEvent_turnTypeKey() { return "turn_type"; }

  /** The code of a hard turn direction: 0 left, 1 right, -1 for anything else. */
  public static int CHardTurnEvent_turnTypeFromString(String turnType) {
    // The match is case-sensitive, and null gives -1.
    return TripEngine.TURN_TYPES.indexOf(turnType);
  }
}
