/*
 * Lets Parcel code rebuild EstimatedDriveInfo objects and allocate arrays of them.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.EstimatedDriveInfo;

/**
 * Rebuilds EstimatedDriveInfo through its parcel constructor, passing a null creator.
 */
public class EstimatedDriveInfoCreator implements Parcelable.Creator<EstimatedDriveInfo> {
    @Override
    public EstimatedDriveInfo createFromParcel(Parcel source) {
        return new EstimatedDriveInfo(source, null);
    }

    @Override
    public EstimatedDriveInfo[] newArray(int size) {
        // The slots start null for the reader to fill.
        return new EstimatedDriveInfo[size];
    }
}
