package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.GallevoSettings;

/**
 * Rebuilds GallevoSettings from a Parcel. Arrays are created as GallevoSettings[].
 */
public class GallevoSettingsCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new GallevoSettings(in, this);
    }

    @Override
    public Object[] newArray(int size) {
        return new GallevoSettings[size];
    }
}
