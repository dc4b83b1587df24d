/*
 * Holds one detector's id, enabled and recurring flags, timeout and interval so it can be carried
 * in an Android Parcel, with writeToParcel and the Parcel constructor kept in the same field
 * order.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class DetectorState implements Parcelable {
  public String detectorId;
  public boolean isEnabled;
  public boolean isRecurring;
  public long timeoutMs;
  public long intervalMs;

  public DetectorState(String detectorId, boolean isEnabled, boolean isRecurring,
                       long timeoutMs, long intervalMs) {
    this.isEnabled = isEnabled;
    this.isRecurring = isRecurring;
    this.timeoutMs = timeoutMs;
    this.intervalMs = intervalMs;
    this.detectorId = detectorId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(detectorId);
    // Booleans are written as the ints 1 or 0 and read back as true for any nonzero value.
    dest.writeInt(isEnabled ? 1 : 0);
    dest.writeInt(isRecurring ? 1 : 0);
    dest.writeLong(timeoutMs);
    dest.writeLong(intervalMs);
  }

  public static final Parcelable.Creator<DetectorState> CREATOR =
      new Parcelable.Creator<DetectorState>() {
        @Override
        public DetectorState createFromParcel(Parcel in) {
          return new DetectorState(in);
        }

        @Override
        public DetectorState[] newArray(int size) {
          return new DetectorState[size];
        }
      };

  /**
   * Reads the fields in exactly the order writeToParcel wrote them (id, enabled, recurring,
   * timeout, interval); changing the order on either side silently swaps values.
   */
  DetectorState(Parcel in){
    this.detectorId = in.readString();
    this.isEnabled = in.readInt() != 0;
    this.isRecurring = in.readInt() != 0;
    this.timeoutMs = in.readLong();
    this.intervalMs = in.readLong();
  }
}
