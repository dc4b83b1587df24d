/*
 * Parcelable wrapper around a single int score that crosses a parcel as one writeInt/readInt pair.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.internal.DriveScoreCreator;

/**
 * Score of an analyzed drive.
 */
public class DriveScore implements Parcelable {
    /**
     * Score from 0 to 100, or -1 when the drive has no score (yet).
     */
    public int gallevoScore = -1;

    public DriveScore() {}

    /**
     * Overwrites the -1 default with the parcelled value, so an unscored drive still arrives as
     * -1.
     */
    public DriveScore(Parcel in) {
        gallevoScore = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gallevoScore);
    }

    public static final Parcelable.Creator<DriveScore> CREATOR = new DriveScoreCreator();
}
