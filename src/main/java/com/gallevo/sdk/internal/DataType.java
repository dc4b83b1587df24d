/*
 * Assigns each kind of SDK data record a fixed integer code and maps codes back to constants. Each
 * constant keeps its code in value, which getValue also returns for IntValued, and findByValue
 * does the reverse lookup.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

public enum DataType implements IntValued {
  Trip(1),
  Event(2),
  Battery(3),
  Motion(4),
  GPS(5),
  GeoFence(6),
  Driver(7),
  ClientSnapshot(8),
  RecognizedActivity(9),
  ClientApplicationSettings(10),
  AccidentMotion(11),
  RawAccelerometer(12),
  RawGravity(13),
  AccidentRawAccelerometer(14),
  AccidentRawGravity(15),
  SdkLog(16),
  TripSummary(17),
  AccidentSummary(18),
  SpeedBand(19),
  SdkMetric(20),
  TripFeedback(21),
  EventFeedback(22),
  SpeedLimitQueryPoint(23),
  Fare(24),
  TripTrailPoint(25),
  InsurancePeriodEvent(26),
  PhoneScreenTap(27),
  /**
   * Codes jump from 27 to 31 here, so from this constant on, ordinal() + 1 no longer equals value.
   */
  CPUData(31),
  Barometer(32),
  ProcessedDebugData(33);

  public final int value;

  DataType(int _value) {
    this.value = _value;
  }

  @Nullable
  public static DataType findByValue(int value) {
    // The lookup uses an explicit switch instead of ordinals because the codes skip 28 to 30. For
    // example, findByValue(31) returns CPUData, while 28, 0 or any other code without a constant
    // returns null.
    switch (value) {
      case 1:
        return Trip;
      case 2:
        return Event;
      case 3:
        return Battery;
      case 4:
        return Motion;
      case 5:
        return GPS;
      case 6:
        return GeoFence;
      case 7:
        return Driver;
      case 8:
        return ClientSnapshot;
      case 9:
        return RecognizedActivity;
      case 10:
        return ClientApplicationSettings;
      case 11:
        return AccidentMotion;
      case 12:
        return RawAccelerometer;
      case 13:
        return RawGravity;
      case 14:
        return AccidentRawAccelerometer;
      case 15:
        return AccidentRawGravity;
      case 16:
        return SdkLog;
      case 17:
        return TripSummary;
      case 18:
        return AccidentSummary;
      case 19:
        return SpeedBand;
      case 20:
        return SdkMetric;
      case 21:
        return TripFeedback;
      case 22:
        return EventFeedback;
      case 23:
        return SpeedLimitQueryPoint;
      case 24:
        return Fare;
      case 25:
        return TripTrailPoint;
      case 26:
        return InsurancePeriodEvent;
      case 27:
        return PhoneScreenTap;
      case 31:
        return CPUData;
      case 32:
        return Barometer;
      case 33:
        return ProcessedDebugData;
    }
    return null;
  }

  @Override
  public int getValue() {
    return value;
  }
}
