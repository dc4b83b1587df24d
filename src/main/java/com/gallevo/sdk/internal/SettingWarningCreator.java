package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.GallevoSettingWarning;

/**
 * Rebuilds GallevoSettingWarning from a parcel; newArray returns arrays typed for that class.
 */
public class SettingWarningCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel in)
    {
        return new GallevoSettingWarning(in);
    }

    @Override
    public Object[] newArray(int size)
    {
        return new GallevoSettingWarning[size];
    }
}
