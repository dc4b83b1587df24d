/*
 * Lists three availability levels, each with a stable integer code used for lookups in both
 * directions.
 */
package com.gallevo.sdk.internal;

public enum AvailabilityLevel {

  NOT_AVAILABLE(0),
  LOW(1),
  HIGH(2);

  public final int value;

  private AvailabilityLevel(int value) {
    this.value = value;
  }

  public static AvailabilityLevel findByValue(int value) {
    AvailabilityLevel[] values = AvailabilityLevel.class.getEnumConstants();
    // Codes here equal ordinals, so 1 indexes LOW directly; the scan and the exception cover any
    // other value.
    if (value < values.length && value >= 0) {
      if (values[value].value == value) {
        return values[value];
      }
    }
    for (AvailabilityLevel type : values) {
      if (type.value == value) {
        return type;
      }
    }
    throw new IllegalArgumentException("No enum " + AvailabilityLevel.class +
      " with value " + value);
  }

}
