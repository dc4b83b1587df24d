/*
 * Gives each trip start source a fixed int. findByValue is a linear scan, so a stored int outside
 * 0 to 4 maps to null.
 */
package com.gallevo.sdk.internal;

/**
 * What started a trip. The value is what is stored in a trip's transition log; the declaration
 * order matters too (TripProcessor maps ordinal 0 to a manual start and the others to automatic).
 */
public enum TripDetectionSource {
  Manual(0),
  Auto(1),
  GoogleActivity(2),
  NoActivityDisplacement(3),
  NoPowerLocationDisplacement(4);

  public final int value;

  TripDetectionSource(int value) {
    this.value = value;
  }

  /**
   * @return the source with this value, or null if there is none.
   */
  public static TripDetectionSource findByValue(int value) {
    // values() returns a fresh array on every call, so each lookup allocates.
    for (TripDetectionSource source : values()) {
      if (source.value == value) {
        return source;
      }
    }
    return null;
  }
}
