/*
 * Starts an insurance period together with a manual drive under a tracking id. It checks in order
 * that the SDK is set up, that the id is non-empty, and that the id passes
 * SdkUtils.isValidInputParameter. At the first failed check it returns an error and logs it for
 * the user. If the stored period and stored tracking id already match, it succeeds without doing
 * anything. Otherwise it starts the period and then, only if that worked, starts the manual drive.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

public class StartDriveWithInsuranceOperation extends GallevoImpl.OperationTask {
    public final SamplingPeriod insurancePeriod;
    public final String trackingId;
    public final Context context;

    public StartDriveWithInsuranceOperation(
            GallevoOperationCallback callback,
            SamplingPeriod insurancePeriod,
            String trackingId,
            Context context) {
        super(callback);
        this.insurancePeriod = insurancePeriod;
        this.trackingId = trackingId;
        this.context = context;
    }

    @Nullable
    @Override
    public GallevoOperationResult execute() {
        SdkLogger.logDebug(
            "GallevoImpl",
            "doOnHandler",
            "Calling startDriveWithInsurance%s with %s",
            new Object[]{insurancePeriod.name(), trackingId});
        if (!GallevoImpl.isSetUp(context)) {
            GallevoOperationResult result = GallevoOperationResult.createError(
                    GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startInsurancePeriod before setup.");
            SdkUtils.logResultForUser(result);
            return result;
        }
        // Null and empty ids share the INVALID_TRACKING_ID code with ids that have disallowed
        // characters, but they get a different message.
        if (trackingId == null || "".equals(trackingId)) {
            GallevoOperationResult result =
                GallevoOperationResult.createError(
                    GallevoErrorCode.INVALID_TRACKING_ID, "Tracking id of a drive cannot be null or empty.");
            SdkUtils.logResultForUser(result);
            return result;
        }
        if (!SdkUtils.isValidInputParameter(trackingId)) {
            GallevoOperationResult result =
                GallevoOperationResult.createError(
                    GallevoErrorCode.INVALID_TRACKING_ID,
                    "Not a valid tracking id. Please look at Gallevo.isValidInputParameter(String) " +
                        "for list of disallowed characters in tracking id.");
            SdkUtils.logResultForUser(result);
            return result;
        }
        SharedPreferenceStore preferences = GallevoImpl.getPreferences(context);
        String s = trackingId;
        // Only the first 64 characters are compared with the stored id, so a 70-character id
        // matches a stored id equal to its first 64. The full id is still passed on below.
        String trimmedTrackingId = s.substring(0, Math.min(s.length(), 64));
        // When preferences is null the match test is skipped and the period is started.
        if (preferences != null &&
            preferences.getInsurancePeriod() ==  insurancePeriod &&
            trimmedTrackingId.equals(preferences.getTrackingId())) {
            // We're already tracking this insurance period. Do nothing.
            return GallevoOperationResult.createSuccess();
        }
        // A failed period start is returned as it is, and no drive is started.
        GallevoOperationResult result = GallevoImpl.startInsurancePeriod(context, insurancePeriod, trackingId);
        if (!result.isSuccess()) {
            return result;
        }
        GallevoImpl gallevoInstance = GallevoImpl.getInstance(context);
        if (gallevoInstance != null) {
            return gallevoInstance.startManualDrive(context, trackingId);
        }
        // Reached when no instance exists after the period start succeeded; the period start is
        // not undone here.
        result =
                GallevoOperationResult.createError(
                        GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startInsurancePeriod before setup.");
        SdkUtils.logResultForUser(result);
        return result;
    }
}
