/*
 * Parcelable record of a finished drive, covering timing, distance, speeds, ids, enum
 * classifications, route waypoints, events, ratings, score and warnings. writeToParcel and the
 * parcel constructor walk the same field sequence, so any new field must go in at the same
 * position in both. Enums cross as constant names, and each side reads them back with valueOf. The
 * lists start empty, so a default-built drive parcels without null lists.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.internal.DriveInfoCreator;

import java.util.ArrayList;

/**
 * Information about a drive, delivered when it ends and again when it has been analyzed.
 */
public class DriveInfo implements Parcelable {

    /**
     * Warnings about a drive.
     */
    public enum Warning {
        /**
         * The drive was ended because it lasted longer than a drive is expected to.
         */
        UnexpectedTripDuration
    }

    /**
     * Unique id of the drive: its start timestamp as text.
     */
    public String driveId;
    public long startTimeMillis;
    public long endTimeMillis;
    public double distanceMeters;
    public double averageSpeed;
    public double maxSpeed;
    public String trackingId;
    public String sessionId;
    public GallevoDriveType driveType;
    public GallevoUserMode userMode;
    public PhonePosition phonePosition;
    public GallevoInsurancePeriod insurancePeriod;
    /**
     * These are initialized here rather than in a constructor so that both constructors start with
     * empty, non-null lists; the parcel constructor fills these same instances.
     */
    public ArrayList<LocationPointWithTimestamp> waypoints = new ArrayList<>();
    public ArrayList<GallevoEvent> events = new ArrayList<>();
    public GallevoEventRatings eventRatings = new GallevoEventRatings();
    /**
     * A fresh DriveScore starts at -1, the unscored value.
     */
    public DriveScore score = new DriveScore();
    public ArrayList<Warning> warnings = new ArrayList<>();

    public DriveInfo() {}

    /**
     * Reads the fields in the order writeToParcel writes them. Enums travel as their constant
     * names, a null name standing for a null value.
     */
    public DriveInfo(Parcel in) {
        driveId = in.readString();
        startTimeMillis = in.readLong();
        endTimeMillis = in.readLong();
        distanceMeters = in.readDouble();
        averageSpeed = in.readDouble();
        maxSpeed = in.readDouble();
        trackingId = in.readString();
        sessionId = in.readString();
        String name = in.readString();
        // An unknown name makes valueOf throw IllegalArgumentException, so the writing and reading
        // sides need identical enum constants.
        driveType = name == null ? null : GallevoDriveType.valueOf(name);
        name = in.readString();
        userMode = name == null ? null : GallevoUserMode.valueOf(name);
        name = in.readString();
        phonePosition = name == null ? null : PhonePosition.valueOf(name);
        name = in.readString();
        insurancePeriod = name == null ? null : GallevoInsurancePeriod.valueOf(name);
        // readTypedList fills the empty list set by the field initializer, building each element
        // through the given CREATOR.
        in.readTypedList(waypoints, LocationPointWithTimestamp.CREATOR);
        in.readTypedList(events, GallevoEvent.CREATOR);
        // If writeToParcel was given null ratings or a null score, these read back as null and
        // replace the defaults.
        eventRatings = in.readParcelable(GallevoEventRatings.class.getClassLoader());
        score = in.readParcelable(DriveScore.class.getClassLoader());
        // writeToParcel always writes a list, possibly empty, so this yields a list; for example
        // ["UnexpectedTripDuration"] becomes one Warning.UnexpectedTripDuration.
        ArrayList<String> warningNames = in.createStringArrayList();
        for (String warning : warningNames) {
            warnings.add(Warning.valueOf(warning));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driveId);
        dest.writeLong(startTimeMillis);
        dest.writeLong(endTimeMillis);
        dest.writeDouble(distanceMeters);
        dest.writeDouble(averageSpeed);
        dest.writeDouble(maxSpeed);
        dest.writeString(trackingId);
        dest.writeString(sessionId);
        dest.writeString(driveType == null ? null : driveType.name());
        dest.writeString(userMode == null ? null : userMode.name());
        dest.writeString(phonePosition == null ? null : phonePosition.name());
        dest.writeString(insurancePeriod == null ? null : insurancePeriod.name());
        dest.writeTypedList(waypoints);
        dest.writeTypedList(events);
        dest.writeParcelable(eventRatings, flags);
        dest.writeParcelable(score, flags);
        // Warnings are sent as their names, because the reader expects a string list through
        // createStringArrayList.
        ArrayList<String> warningNames = new ArrayList<>();
        for (Warning warning : warnings) {
            warningNames.add(warning.name());
        }
        dest.writeStringList(warningNames);
    }

    public static final Parcelable.Creator<DriveInfo> CREATOR = new DriveInfoCreator();
}
