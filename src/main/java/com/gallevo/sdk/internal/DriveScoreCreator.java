package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.DriveScore;

public class DriveScoreCreator implements Parcelable.Creator<DriveScore> {
    @Override
    public DriveScore createFromParcel(Parcel source) {
        // Delegates to the parcel constructor, which must read in writeToParcel order.
        return new DriveScore(source);
    }

    @Override
    public DriveScore[] newArray(int size) {
        return new DriveScore[size];
    }
}
