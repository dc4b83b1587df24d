// Stand-in for Google Play services location: the outcome of a location settings check.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result, Parcelable {
    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(status, flags);
    }

    public static final Parcelable.Creator<LocationSettingsResult> CREATOR =
            new Parcelable.Creator<LocationSettingsResult>() {
                @Override
                public LocationSettingsResult createFromParcel(Parcel source) {
                    return new LocationSettingsResult(source.readParcelable(Status.class.getClassLoader()));
                }

                @Override
                public LocationSettingsResult[] newArray(int size) {
                    return new LocationSettingsResult[size];
                }
            };
}
