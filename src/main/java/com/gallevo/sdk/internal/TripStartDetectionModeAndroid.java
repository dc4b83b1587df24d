/*
 * Maps Android trip-start detection modes to the integer codes that TripDetectionSdkConfig writes,
 * and maps those codes back.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

/**
 * Trip start detection mode settings for android.
 */

public enum TripStartDetectionModeAndroid implements IntValued {
  Default(1),
  NoGoogleActivityRecognitionMode(2),
  FallbackNoPowerLocation(3),
  Geofence(4);

  public final int value;

  TripStartDetectionModeAndroid(int i) {
    value = i;
  }

  @Nullable
  public static TripStartDetectionModeAndroid findByValue(int i) {
    // Any code outside 1 to 4, such as 0 or 5, yields null.
    switch (i) {
      case 1:
        return Default;
      case 2:
        return NoGoogleActivityRecognitionMode;
      case 3:
        return FallbackNoPowerLocation;
      case 4:
        return Geofence;
      default:
        return null;
    }
  }

  /**
   * Returns the same int that the config adapter writes to the wire.
   */
  @Override
  public int getValue() {
    return value;
  }
}
