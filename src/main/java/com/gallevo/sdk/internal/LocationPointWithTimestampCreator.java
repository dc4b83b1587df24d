/*
 * Parcelable creator that rebuilds LocationPointWithTimestamp objects from a parcel and allocates
 * typed arrays of them for the framework.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.LocationPointWithTimestamp;

@SuppressWarnings("rawtypes")
public class LocationPointWithTimestampCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(final Parcel source) {
    return new LocationPointWithTimestamp(source, null);
  }

  @Override
  public Object[] newArray(final int size) {
    return new LocationPointWithTimestamp[size];
  }
}
