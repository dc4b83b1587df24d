/*
 * Holds one driving event: its type, severity, start and end times in milliseconds, optional start
 * and end locations, optional turn direction and optional speeding figures. It moves across
 * Android Parcels. writeToParcel and the Parcel constructor walk the fields in the same order.
 * Enums travel by constant name, and each of the two optional trailing parts is preceded by an int
 * flag of 1 or 0.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.gallevo.sdk.internal.GallevoEventCreator;

public class GallevoEvent implements Parcelable {
    public long startTimestampMillis;
    public long endTimestampMillis;

    @Nullable
    public LocationPoint startLocation;
    @Nullable
    public LocationPoint endLocation;

    public GallevoEventType eventType;
    public GallevoEventSeverity severity;

    @Nullable
    public GallevoTurnDirection turnDirection;

    @Nullable
    public SpeedingInfo speedingInfo;

    /**
     * Non-static inner class, so each instance needs an enclosing GallevoEvent; the Parcel
     * constructor below creates one with new SpeedingInfo(in, null) from inside its own
     * constructor.
     */
    public class SpeedingInfo {
        public double speedLimit;
        public double maxSpeed;
        public double avgSpeed;

        public SpeedingInfo() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || SpeedingInfo.class != o.getClass()) {
                return false;
            }

            SpeedingInfo that = (SpeedingInfo) o;
            // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which matches the
            // doubleToLongBits hashing below, so equal objects hash alike.
            if (Double.compare(that.speedLimit, speedLimit) != 0) return false;
            if (Double.compare(that.maxSpeed, maxSpeed) != 0) return false;
            return Double.compare(that.avgSpeed, avgSpeed) == 0;
        }

        @Override
        public int hashCode() {
            long temp;
            temp = Double.doubleToLongBits(speedLimit);
            // Folds each 64-bit pattern into 32 bits by XOR of its high and low halves, then
            // combines the three fields with the multiplier 31.
            int result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(maxSpeed);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(avgSpeed);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        /**
         * Reads the three doubles in the order writeToParcel writes them: limit, max, then
         * average; the creator argument is not read.
         */
        public SpeedingInfo(Parcel in, GallevoEventCreator creator) {
            speedLimit = in.readDouble();
            maxSpeed = in.readDouble();
            avgSpeed = in.readDouble();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GallevoEvent.class != o.getClass()) return false;

        GallevoEvent that = (GallevoEvent) o;

        if (startTimestampMillis != that.startTimestampMillis) return false;
        if (endTimestampMillis != that.endTimestampMillis) return false;
        if (eventType != that.eventType) return false;
        // Nullable fields match only when both are null or both are equal; the enum fields are
        // compared by identity.
        if (startLocation != null ? !startLocation.equals(that.startLocation)
            : that.startLocation != null) return false;
        if (endLocation != null ? !endLocation.equals(that.endLocation)
            : that.endLocation != null) return false;
        if (severity != that.severity) return false;
        if (turnDirection != null ? !turnDirection.equals(that.turnDirection)
            : that.turnDirection != null) return false;
        return speedingInfo != null ? speedingInfo.equals(that.speedingInfo)
            : that.speedingInfo == null;
    }

    @Override
    public int hashCode() {
        // Dereferences eventType and severity directly, so both must be set before hashing; absent
        // nullable fields add 0.
        int result = eventType.hashCode();
        result = 31 * result + (int) (startTimestampMillis ^ (startTimestampMillis >>> 32));
        result = 31 * result + (int) (endTimestampMillis ^ (endTimestampMillis >>> 32));
        result = 31 * result + (startLocation != null ? startLocation.hashCode() : 0);
        result = 31 * result + (endLocation != null ? endLocation.hashCode() : 0);
        result = 31 * result + severity.hashCode();
        result = 31 * result + (speedingInfo != null ? speedingInfo.hashCode() : 0);
        result = 31 * result + (turnDirection != null ? turnDirection.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format; the Parcel constructor reads the same order, so any
        // change must be made in both places.
        dest.writeString(eventType.name());

        dest.writeLong(startTimestampMillis);
        dest.writeLong(endTimestampMillis);

        // writeParcelable accepts null and readParcelable returns null for it, so absent locations
        // survive the round trip.
        dest.writeParcelable(startLocation, flags);
        dest.writeParcelable(endLocation, flags);

        dest.writeString(severity.name());

        // The flag tells the reader whether a name follows; without it an absent direction could
        // not be told from the next field.
        if (turnDirection != null) {
            dest.writeInt(1);
            dest.writeString(turnDirection.name());
        } else {
            dest.writeInt(0);
        }

        // Speeding data goes out as three bare doubles after a 1 flag, not as a Parcelable; a 0
        // flag means there is none.
        if (speedingInfo != null) {
            dest.writeInt(1);
            dest.writeDouble(speedingInfo.speedLimit);
            dest.writeDouble(speedingInfo.maxSpeed);
            dest.writeDouble(speedingInfo.avgSpeed);
        } else {
            dest.writeInt(0);
        }
    }

    @SuppressWarnings("unused")
    public GallevoEvent() {}

    public GallevoEvent(Parcel in, GallevoEventCreator creator) {
        // valueOf throws IllegalArgumentException if the parceled name matches no current
        // constant.
        eventType = GallevoEventType.valueOf(in.readString());

        startTimestampMillis = in.readLong();
        endTimestampMillis = in.readLong();

        startLocation = in.readParcelable(LocationPoint.class.getClassLoader());
        endLocation = in.readParcelable(LocationPoint.class.getClassLoader());

        severity = GallevoEventSeverity.valueOf(in.readString());

        // Any non-zero flag counts as present; writeToParcel only writes 1 or 0.
        if (in.readInt() != 0) {
            turnDirection = GallevoTurnDirection.valueOf(in.readString());
        }

        if (in.readInt() != 0) {
            speedingInfo = new SpeedingInfo(in, null);
        }
    }

    /**
     * Android's Parcel looks up this public static field to rebuild events.
     */
    public static final Parcelable.Creator<GallevoEvent> CREATOR = new GallevoEventCreator();
}
