/*
 * Android Parcelable creator for StateTransition: createFromParcel delegates reading to its Parcel
 * constructor, and newArray allocates null-filled arrays.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelCreator implements Parcelable.Creator<StateTransition> {
  @Override
  public StateTransition createFromParcel(Parcel parcel) {
    return new StateTransition(parcel);
  }

  @Override
  public StateTransition[] newArray(int size) {
    return new StateTransition[size];
  }
}
