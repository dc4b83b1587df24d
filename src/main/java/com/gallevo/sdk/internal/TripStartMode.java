package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

/**
 * Enum that represents how trip was started. */
public enum TripStartMode implements ValueEnum {
  /**
   * Trip was started manually
   */
  Manual(0),

  /**
   * Trip was started by detection engine.
   */
  Auto(1),

  /**
   * Trip was started by Google Activity Recognization
   */
  GoogleActivity(2),

  /**
   * Trip was started by No activity based displacement detection
   */
  NoActivityDisplacement(3),

  /**
   * Trip was started by no power location based displacement detection
   */
  NoPowerLocationDisplacement(4),

  /**
   * Trip was started by geofence breach detector
   */
  GeofenceBreach(5),

  /**
   * Trip was started by significant location detector
   */
  SignificantLocation(6),

  /**
   * Trip was started by invalid geofence detector
   */
  InvalidGeofence(7),

  /**
   * Trip was started by high power location based displacement detection
   */
  HighPowerLocationDisplacement(8),

  /**
   * Trip was started by geofence entry
   */
  GeofenceEntryBreach(9),

  /**
   * Trip was started by Apple activity
   */
  AppleActivity(10),

  /**
   * Trip was started by Apple visit
   */
  AppleVisit(11)

  ;

  /**
   * The explicit value, not the ordinal, is what getValue returns and findByValue accepts. Values
   * must stay unique and must not change if constants are reordered.
   */
  public final int value;

  TripStartMode(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   */
  @Nullable
  public static TripStartMode findByValue(int value) {
    // Numbers outside 0 to 11, e.g. 12 or -1, return null. A new constant needs its own case here,
    // or it can never be found by value.
    switch(value) {
      case 0:
        return Manual;
      case 1:
        return Auto;
      case 2:
        return GoogleActivity;
      case 3:
        return NoActivityDisplacement;
      case 4:
        return NoPowerLocationDisplacement;
      case 5:
        return GeofenceBreach;
      case 6:
        return SignificantLocation;
      case 7:
        return InvalidGeofence;
      case 8:
        return HighPowerLocationDisplacement;
      case 9:
        return GeofenceEntryBreach;
      case 10:
        return AppleActivity;
      case 11:
        return AppleVisit;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
