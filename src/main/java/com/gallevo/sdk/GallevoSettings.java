/*
 * Bundles a list of setting errors and a list of setting warnings and passes them through Android
 * Parcels. Both lists are exposed read-only. The Parcel form is errors then warnings as typed
 * lists, and each element is decoded with its own type's CREATOR.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.gallevo.sdk.internal.GallevoSettingsCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GallevoSettings implements Parcelable {
    @NonNull
    public final List<GallevoSettingError> errors;
    @NonNull
    public final List<GallevoSettingWarning> warnings;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Errors must come first, because the Parcel constructor reads them first.
        dest.writeTypedList(errors);
        dest.writeTypedList(warnings);
    }

    public GallevoSettings(@NonNull List<GallevoSettingError> errors, @NonNull List<GallevoSettingWarning> warnings) {
        // unmodifiableList wraps the caller's list without copying, so later changes the caller
        // makes still show through.
        this.errors = Collections.unmodifiableList(errors);
        this.warnings = Collections.unmodifiableList(warnings);
    }

    public GallevoSettings(Parcel source, GallevoSettingsCreator creator) {
        // Fresh lists are filled and then wrapped, so nothing outside this object holds them.
        final List<GallevoSettingError> errors = new ArrayList<>();
        final List<GallevoSettingWarning> warnings = new ArrayList<>();
        // Lists are written with writeTypedList, so they are read back as typed lists.
        source.readTypedList(errors, GallevoSettingError.CREATOR);
        source.readTypedList(warnings, GallevoSettingWarning.CREATOR);
        this.errors = Collections.unmodifiableList(errors);
        this.warnings = Collections.unmodifiableList(warnings);
    }

    public static final Creator<GallevoSettings> CREATOR = new GallevoSettingsCreator();
}
