/*
 * Rebuilds GpsUsageEvent objects from a Parcel through its Parcel constructor with a null creator,
 * and allocates typed GpsUsageEvent arrays.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class GpsUsageEventCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new GpsUsageEvent(source, null);
    }

    @Override
    public Object[] newArray(int size) {
        return new GpsUsageEvent[size];
    }
}
