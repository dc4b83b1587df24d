/*
 * Wraps a Google Play services ConnectionResult as a setting error of type
 * GOOGLE_PLAY_CONNECTION_ERROR, parcelled as the issue type name followed by the ConnectionResult.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.gallevo.sdk.internal.GooglePlayConnectionErrorCreator;

public final class GooglePlayConnectionError extends GallevoSettingError {
    @NonNull
    public final ConnectionResult connectionResult;

    public GooglePlayConnectionError(@NonNull ConnectionResult connectionResult) {
        super(GallevoIssueType.GOOGLE_PLAY_CONNECTION_ERROR);
        this.connectionResult = connectionResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type.name());
        out.writeParcelable(connectionResult, flags);
    }

    public GooglePlayConnectionError(Parcel parcel, GooglePlayConnectionErrorCreator creator) {
        // Reading mirrors writeToParcel: super(parcel) has to consume the type name first, so that
        // readParcelable then lands on the ConnectionResult.
        super(parcel);
        connectionResult = (ConnectionResult) parcel.readParcelable(ConnectionResult.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds the object from a
     * Parcel.
     */
    public static final Parcelable.Creator<GooglePlayConnectionError> CREATOR =
            new GooglePlayConnectionErrorCreator();
}
