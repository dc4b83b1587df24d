package com.gallevo.sdk.feedback;

import android.content.Context;
import android.support.annotation.NonNull;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.internal.GallevoImpl;

public final class GallevoFeedback {
    public enum DriveCategory {
        CAR, CAR_DRIVER, CAR_PASSENGER, TRAIN, BUS, BICYCLE, FOOT, MOTORCYCLE, TRANSIT, INVALID, NOT_CAR, OTHER
    }

    /**
     * Add user feedback about a GallevoDrive event.
     *
     * @param context       Android application context.
     * @param driveId       The session id returned by the Gallevo SDK for a GallevoDrive object.
     * @param driveCategory Category that the user wants to apply for a GallevoDrive object.
     */
    public static void addDriveCategory(@NonNull Context context, @NonNull String driveId, @NonNull DriveCategory driveCategory) {
        // State is refreshed before the category is submitted. The application context, not the
        // caller's context, is what gets passed on.
        GallevoImpl.refreshState(context);
        GallevoImpl.submitDriveCategory(context.getApplicationContext(), driveId, driveCategory);
    }

    /**
     * Add user feedback for GallevoEvents that happen during GallevoDrives.
     *
     * @param context     Android application context.
     * @param driveId     Id of the drive in which this occurrence happened.
     * @param timestamp   The timestamp for when the user feels this occurrence happened, according to the user.
     * @param type        The type of the event that occurred.
     * @param falseEvent  Whether the event did not actually occur.
     */
    public static void addEventOccurrence(@NonNull Context context, @NonNull String driveId, long timestamp, @NonNull GallevoEventType type, boolean falseEvent) {
        // Same order as addDriveCategory: refresh state first, then record with the application
        // context.
        GallevoImpl.refreshState(context);
        GallevoImpl.recordEvent(context.getApplicationContext(), driveId, timestamp, type, falseEvent);
    }
}
