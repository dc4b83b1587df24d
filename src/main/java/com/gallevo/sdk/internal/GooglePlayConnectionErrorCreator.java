/*
 * Lets Parcel code rebuild GooglePlayConnectionError objects and allocate arrays of them.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.GooglePlayConnectionError;

/**
 * Reading is delegated to the GooglePlayConnectionError Parcel constructor.
 */
public class GooglePlayConnectionErrorCreator implements Parcelable.Creator<GooglePlayConnectionError> {

    @Override
    public GooglePlayConnectionError createFromParcel(Parcel source) {
        // Unlike EstimatedDriveInfoCreator, this passes itself to the constructor rather than
        // null.
        return new GooglePlayConnectionError(source, this);
    }

    @Override
    public GooglePlayConnectionError[] newArray(int size) {
        return new GooglePlayConnectionError[size];
    }
}
