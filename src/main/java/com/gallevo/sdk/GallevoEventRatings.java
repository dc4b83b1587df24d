/*
 * Carries five star ratings, for acceleration, braking, speeding, turning and phone handling, and
 * round-trips them through an Android Parcel. Every rating starts as NOT_AVAILABLE. Equality and
 * hashing cover all five. The Parcel form is the five constant names in a fixed order, and
 * writeToParcel and the Parcel constructor share that order.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.internal.EventRatingsCreator;
import com.gallevo.sdk.internal.MessageUtils;

public class GallevoEventRatings implements Parcelable {
    public GallevoStarRating aggressiveAccelerationRating;
    public GallevoStarRating hardBrakeRating;
    public GallevoStarRating speedingRating;
    public GallevoStarRating hardTurnRating;
    public GallevoStarRating phoneHandlingRating;

    /**
     * These defaults keep each rating non-null, which writeToParcel relies on when it calls
     * name().
     */
    public GallevoEventRatings() {
        this.aggressiveAccelerationRating = GallevoStarRating.NOT_AVAILABLE;
        this.hardBrakeRating = GallevoStarRating.NOT_AVAILABLE;
        this.speedingRating = GallevoStarRating.NOT_AVAILABLE;
        this.hardTurnRating = GallevoStarRating.NOT_AVAILABLE;
        this.phoneHandlingRating = GallevoStarRating.NOT_AVAILABLE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GallevoEventRatings.class != o.getClass()) return false;

        GallevoEventRatings that = (GallevoEventRatings) o;

        if (aggressiveAccelerationRating != that.aggressiveAccelerationRating) return false;
        if (hardBrakeRating != that.hardBrakeRating) return false;
        if (speedingRating != that.speedingRating) return false;
        if (hardTurnRating != that.hardTurnRating) return false;
        return phoneHandlingRating == that.phoneHandlingRating;
    }

    @Override
    public int hashCode() {
        // Checks for null even though the defaults are non-null, because the public fields can be
        // reassigned to null.
        int result = (aggressiveAccelerationRating != null ? aggressiveAccelerationRating.hashCode() : 0);
        result = 31 * result + (hardBrakeRating != null ? hardBrakeRating.hashCode() : 0);
        result = 31 * result + (speedingRating != null ? speedingRating.hashCode() : 0);
        result = 31 * result + (hardTurnRating != null ? hardTurnRating.hashCode() : 0);
        result = 31 * result + (phoneHandlingRating != null ? phoneHandlingRating.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Each rating is appended through its toString, which for these constants is the name,
        // giving e.g. "AggressiveAcceleration Rating=FIVE, HardBrake Rating=NOT_AVAILABLE"
        // followed by the other three.
        return MessageUtils.newStringBuilder("AggressiveAcceleration Rating=")
                .append(aggressiveAccelerationRating)
                .append(", HardBrake Rating=")
                .append(hardBrakeRating)
                .append(", Speeding Rating=")
                .append(speedingRating)
                .append(", HardTurn Rating=")
                .append(hardTurnRating)
                .append(", PhoneHandling Rating=")
                .append(phoneHandlingRating)
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor; a null rating throws
        // NullPointerException at name().
        dest.writeString(aggressiveAccelerationRating.name());
        dest.writeString(hardBrakeRating.name());
        dest.writeString(speedingRating.name());
        dest.writeString(hardTurnRating.name());
        dest.writeString(phoneHandlingRating.name());
    }

    public GallevoEventRatings(Parcel in, EventRatingsCreator creator) {
        // Runs the default constructor first, so every field holds NOT_AVAILABLE before it is
        // overwritten; each valueOf throws IllegalArgumentException on an unknown name.
        this();
        aggressiveAccelerationRating = GallevoStarRating.valueOf(in.readString());
        hardBrakeRating = GallevoStarRating.valueOf(in.readString());
        speedingRating = GallevoStarRating.valueOf(in.readString());
        hardTurnRating = GallevoStarRating.valueOf(in.readString());
        phoneHandlingRating = GallevoStarRating.valueOf(in.readString());
    }

    /**
     * Public static CREATOR field that Android's Parcel uses to rebuild instances.
     */
    public static final Parcelable.Creator<GallevoEventRatings> CREATOR = new EventRatingsCreator();
}
