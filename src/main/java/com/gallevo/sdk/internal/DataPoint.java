/*
 * Base class for timestamped sensor samples that can be parcelled reflectively. Subclasses report
 * an upload size, and each inherits a reflective conversion of its fields into a name-to-value map
 * for upload. Equality and hashing depend only on the timestamp, so any two DataPoint instances
 * with the same timestamp compare equal.
 */
package com.gallevo.sdk.internal;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class DataPoint extends ReflectiveParcelable implements Timestamped {

  public static final String LOG_TAG = "DataPoint";

  public long timestamp;

  public DataPoint() {
  }

  public DataPoint(DataPoint point) {
    this.timestamp = point.timestamp;
  }

  public abstract int uploadSizeBytes();

  /**
   * Walks the fields that SdkUtils returns for the runtime class and skips null values. Strings
   * and primitives go in as they are, IntValued fields go in as their int, and enums go in by
   * name; any other field type is left out. An access failure is logged, and the map filled so far
   * is still returned.
   */
  public Map<String, Object> asMapForUpload() {
    Map<String, Object> toReturn = new HashMap<String, Object>();
    Field[] fields = SdkUtils.getDataPointFields(getClass());

    try {
      for (Field field : fields) {
        Class<?> type = field.getType();
        if (field.get(this) != null) {
          if (String.class.isAssignableFrom(type) || type.isPrimitive())
            toReturn.put(field.getName(), field.get(this));
          else if (IntValued.class.isAssignableFrom(type))
            toReturn.put(field.getName(), ((IntValued) field.get(this)).getValue());
          else if (type.isEnum())
            toReturn.put(field.getName(), ((Enum) field.get(this)).name());
        }
      }
    } catch (IllegalAccessException e) {
      SdkLogger.logDebug(LOG_TAG, "asMapForUpload", e.toString());
    }
    return toReturn;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DataPoint)) return false;
    DataPoint data = (DataPoint) o;
    return timestamp == data.timestamp;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit timestamp into 32 bits by XORing its high half into its low half. For
    // example, 0x100000002 gives 0x100000003, which truncates to 3.
    return (int) (timestamp ^ (timestamp >>> 32));
  }

}
