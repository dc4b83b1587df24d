/*
 * Moves the SDK into the given insurance period with no tracking id. Before setup it fails with an
 * SDK_NOT_SETUP error that is logged for the user. When the stored period already equals the
 * requested one, it succeeds without any change.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

public class StartInsurancePeriodOperation extends GallevoImpl.OperationTask {
    public final Context context;
    public final SamplingPeriod insurancePeriod;

    public StartInsurancePeriodOperation(GallevoOperationCallback callback, Context context, SamplingPeriod insurancePeriod) {
        super(callback);
        this.context = context;
        this.insurancePeriod = insurancePeriod;
    }

    @Nullable
    @Override
    public GallevoOperationResult execute() {
        if (!GallevoImpl.isSetUp(context)) {
            GallevoOperationResult result = GallevoOperationResult.createError(
                    GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startInsurancePeriod before setup.");
            SdkUtils.logResultForUser(result);
            return result;
        }
        SharedPreferenceStore state = GallevoImpl.getPreferences(context);
        // Enum identity comparison, so repeating a call with the same period is a success that
        // does nothing.
        if (state.getInsurancePeriod() ==  insurancePeriod) {
            // We're already tracking this insurance period. Do nothing.
            return GallevoOperationResult.createSuccess();
        }
        // Passes null as the tracking id, unlike StartDriveWithInsuranceOperation, which passes
        // its own id.
        return GallevoImpl.startInsurancePeriod(context, insurancePeriod, null);
    }
}
