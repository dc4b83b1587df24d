/*
 * Wraps a Google Play location-settings result as a setting error of type
 * GOOGLE_PLAY_SETTINGS_ERROR, parcelled as the issue type name followed by the
 * LocationSettingsResult.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.location.LocationSettingsResult;
import com.gallevo.sdk.internal.GooglePlaySettingsErrorCreator;

public final class GooglePlaySettingsError extends GallevoSettingError {
    @NonNull
    public final LocationSettingsResult googlePlaySettingsResult;

    public GooglePlaySettingsError(@NonNull LocationSettingsResult googlePlaySettingsResult) {
        super(GallevoIssueType.GOOGLE_PLAY_SETTINGS_ERROR);
        this.googlePlaySettingsResult = googlePlaySettingsResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The type name goes first because the Parcel constructor reads it through super(parcel)
        // before it reads the settings result.
        out.writeString(type.name());
        out.writeParcelable(googlePlaySettingsResult, flags);
    }

    public GooglePlaySettingsError(Parcel parcel, GooglePlaySettingsErrorCreator creator) {
        super(parcel);
        // The LocationSettingsResult class loader is passed so that readParcelable can find and
        // rebuild that class.
        googlePlaySettingsResult = (LocationSettingsResult) parcel.readParcelable(LocationSettingsResult.class
                .getClassLoader());
    }

    public static final Parcelable.Creator<GooglePlaySettingsError> CREATOR =
            new GooglePlaySettingsErrorCreator();
}
