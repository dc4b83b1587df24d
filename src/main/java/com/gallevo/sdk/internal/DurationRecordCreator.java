/*
 * Parcelable creator that rebuilds DurationRecord instances from a Parcel and allocates
 * DurationRecord arrays.
 */
package com.gallevo.sdk.internal;

public class DurationRecordCreator implements android.os.Parcelable.Creator {
  public Object createFromParcel (android.os.Parcel parcel) {
    return new DurationRecord(parcel, null);
  }
  public Object[] newArray (int i) {
    return new DurationRecord[i];
  }
}
