/*
 * Rebuilds GooglePlaySettingsError objects from a Parcel by passing the parcel and this creator to
 * its constructor, and allocates typed arrays of it.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.GooglePlaySettingsError;

public class GooglePlaySettingsErrorCreator implements Parcelable.Creator<GooglePlaySettingsError> {

    @Override
    public GooglePlaySettingsError createFromParcel(Parcel source) {
        return new GooglePlaySettingsError(source, this);
    }

    @Override
    public GooglePlaySettingsError[] newArray(int size) {
        return new GooglePlaySettingsError[size];
    }
}
