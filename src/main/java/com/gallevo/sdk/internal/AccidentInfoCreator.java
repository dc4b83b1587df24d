/*
 * Parcelable creator that rebuilds AccidentInfo objects from a Parcel and allocates AccidentInfo
 * arrays for bulk unparceling.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.AccidentInfo;

public class AccidentInfoCreator implements android.os.Parcelable.Creator {
  public Object createFromParcel (android.os.Parcel parcel) {
    return new AccidentInfo(parcel, null);
  }
  public Object[] newArray (int i) {
    return new AccidentInfo[i];
  }
}
