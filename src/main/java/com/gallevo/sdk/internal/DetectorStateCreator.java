package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class DetectorStateCreator implements Parcelable.Creator<DetectorState> {
    @Override
    public DetectorState createFromParcel(Parcel source) {
        // Delegates to the parcel constructor, which must read in writeToParcel order.
        return new DetectorState(source);
    }

    @Override
    public DetectorState[] newArray(int size) {
        return new DetectorState[size];
    }
}
