package com.gallevo.sdk.insurance;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.internal.SamplingPeriod;
import com.gallevo.sdk.internal.GallevoImpl;

/**
 *  This class contains method to start and stop a motor insurace period
 */
public final class GallevoInsurance {
    /**
     * Start a motor insurace period with period 1 {@link #startPeriod1} and
     * start a drive.
     * @param context {@link Context} context instance from application
     * @param callback callback once the period starts and drive
     */
    public static void startDriveWithPeriod1(@NonNull Context context,
                                             @Nullable GallevoOperationCallback callback) {
        // Refreshes SDK state from the given context first, so the insurance call below runs
        // against current state.
        GallevoImpl.refreshState(context);
        // Period 1 passes a fixed id string here instead of a caller-supplied period id. The
        // application context is passed rather than the caller's context.
        GallevoImpl.startInsurancePeriodWithId(context.getApplicationContext(),
                "com.gallevo.sdk.internal", SamplingPeriod.Period1, callback);
    }

    /**
     * Start a motor insurace period with period 2 and
     * start a drive.
     * @param context {@link Context} context from the application
     * @param periodId user's periodId
     * @param callback callback once the period starts and drive
     */
    public static void startDriveWithPeriod2(@NonNull Context context,
                                             @NonNull String periodId,
                                             @Nullable GallevoOperationCallback callback) {
        GallevoImpl.refreshState(context);
        // Unlike period 1, the period id comes from the caller and is annotated non-null.
        GallevoImpl.startInsurancePeriodWithId(context.getApplicationContext(),
                periodId, SamplingPeriod.Period2, callback);
    }

    /**
     * Start a motor insurace period with period 3 and
     * start a drive.
     * @param context {@link Context} context from the application
     * @param periodId user's periodId
     * @param callback callback once the period starts and drive
     */
    public static void startDriveWithPeriod3(@NonNull Context context,
                                             @NonNull String periodId,
                                             @Nullable GallevoOperationCallback callback) {
        GallevoImpl.refreshState(context);
        // Same as period 2 except for the sampling period passed.
        GallevoImpl.startInsurancePeriodWithId(context.getApplicationContext(),
                periodId, SamplingPeriod.Period3, callback);
    }

    /**
     * Start a motor insurace period with period 1.
     * @param context {@link Context} context instance from application
     * @param callback callback once the period starts
     */
    public static void startPeriod1(@NonNull Context context,
                                    @Nullable GallevoOperationCallback callback) {
        GallevoImpl.refreshState(context);
        // Starts period 1 through the async call, which takes no period id, rather than the
        // id-based call used by startDriveWithPeriod1.
        GallevoImpl.startInsurancePeriodAsync(context.getApplicationContext(),
                SamplingPeriod.Period1, callback);
    }

    /**
     * Stop a motor insurance period.
     * @param context {@link Context} context instance from application
     * @param callback callback once the period stops
     */
    public static void stopPeriod(@NonNull Context context,
                                  @Nullable GallevoOperationCallback callback) {
        GallevoImpl.refreshState(context);
        // Stopping a period tears the SDK down with the application context. The callback may be
        // null.
        GallevoImpl.teardown(context.getApplicationContext(), callback);
    }
}
