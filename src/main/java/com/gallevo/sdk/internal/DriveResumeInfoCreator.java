package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.DriveResumeInfo;

public class DriveResumeInfoCreator implements Parcelable.Creator<DriveResumeInfo> {
    public DriveResumeInfo createFromParcel(Parcel in) {
        // Delegates to the parcel constructor, which must read in writeToParcel order.
        return new DriveResumeInfo(in);
    }

    public DriveResumeInfo[] newArray(int size) {
        return new DriveResumeInfo[size];
    }
}
