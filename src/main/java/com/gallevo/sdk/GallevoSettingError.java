/*
 * Wraps one GallevoIssueType as an error and moves it across Android Parcels as the constant's
 * name. The Parcel constructor must read exactly the single string that writeToParcel writes.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.gallevo.sdk.internal.SettingErrorCreator;

public class GallevoSettingError implements Parcelable {
    @NonNull
    public final GallevoIssueType type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by name and read with GallevoIssueType.valueOf, so renaming a constant breaks
        // parcel reading with IllegalArgumentException.
        dest.writeString(type.name());
    }

    public GallevoSettingError(@NonNull GallevoIssueType type) {
        this.type = type;
    }

    /**
     * Reads back the one name string; valueOf throws on a null or unknown name.
     */
    public GallevoSettingError(@NonNull Parcel source) {
        this.type = GallevoIssueType.valueOf(source.readString());
    }

    public static final Creator<GallevoSettingError> CREATOR = new SettingErrorCreator();
}
