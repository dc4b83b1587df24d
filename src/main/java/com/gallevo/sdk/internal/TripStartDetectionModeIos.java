/*
 * Maps iOS trip-start detection modes to the integer codes that TripDetectionSdkConfig writes, and
 * back through findByValue.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

/**
 * Trip start detection mode settings for ios.
 */

public enum TripStartDetectionModeIos implements IntValued {
  Default(1),
  HighPowerRecognitionMode(2),
  AppleActivityMode(3),
  AppleVisitMode(4);

  public final int value;

  TripStartDetectionModeIos(int i) {
    this.value = i;
  }

  @Nullable
  public static TripStartDetectionModeIos findByValue(int i) {
    // Codes outside 1 to 4 return null, and the config reader stores that null in place of the
    // Default mode.
    switch (i) {
      case 1:
        return Default;
      case 2:
        return HighPowerRecognitionMode;
      case 3:
        return AppleActivityMode;
      case 4:
        return AppleVisitMode;
      default:
        return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
