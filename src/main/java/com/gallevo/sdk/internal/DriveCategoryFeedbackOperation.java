/*
 * Queued operation that records a user's drive-category feedback. It builds a TripFeedback stamped
 * with the current time and ties it to the drive by parsing the drive id as a long. It then
 * applies the category and hands the feedback to the set-up SDK instance for submission.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.data.feedback.TripFeedback;
import com.gallevo.sdk.feedback.GallevoFeedback;

public class DriveCategoryFeedbackOperation extends GallevoImpl.OperationTask {
    public final GallevoFeedback.DriveCategory category;
    public final Context context;
    public final String driveId;

    public DriveCategoryFeedbackOperation(GallevoOperationCallback gallevoOperationCallback, String str, GallevoFeedback.DriveCategory driveCategory, Context context) {
        super(gallevoOperationCallback);
        this.driveId = str;
        this.category = driveCategory;
        this.context = context;
    }

    @Override
    public GallevoOperationResult execute() {
        TripFeedback feedback = new TripFeedback();
        feedback.timestamp = TimeProvider.getTimestamp();
        try {
            // The drive id must be a decimal long such as "12345"; text like "abc" or a null id
            // throws NumberFormatException, which returns an error before setup is even checked.
            feedback.tripTimestamp = Long.parseLong(this.driveId);
        } catch (NumberFormatException e) {
            return GallevoOperationResult.createError(GallevoErrorCode.GALLEVO_SDK_ERROR, MessageUtils.newStringBuilder("Invalid driveId: ").append(this.driveId).append(". Feedback ignored").toString());
        }
        GallevoImpl.applyDriveCategory(feedback, this.category);
        GallevoImpl instance = GallevoImpl.getInstance(this.context);
        // A null instance means setup has not run, so nothing is submitted.
        if (instance == null) {
            return GallevoOperationResult.createError(GallevoErrorCode.SDK_NOT_SETUP, "Cannot call addDriveCategoryFeedback before setup.");
        }
        return instance.submitTripFeedback(feedback);
    }
}
