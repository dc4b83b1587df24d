package com.gallevo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.internal.IntentDispatchRunnable;
import com.gallevo.sdk.internal.SdkLogger;
import com.gallevo.sdk.internal.SdkUtils;
import com.gallevo.sdk.internal.TestingGallevoSdk;
import com.gallevo.sdk.internal.ZdHandlers;
import com.gallevo.sdk.internal.GallevoImpl;

/**
 * Abstract class that interested users should extends and register
 * as the receiver for gallevo broadcast messages.
 */
public abstract class GallevoBroadcastReceiver extends BroadcastReceiver {
    /**
     * The tag used for this receiver's debug log lines.
     */
    private static final String TAG = "GallevoBroadcastReceiver";

    /**
     * Called when a drive starts.
     *
     * @param context                Context
     */
    public abstract void onDriveStart(Context context, DriveStartInfo startInfo);

    /**
     * Called when a drive ends with {@link com.gallevo.sdk.EstimatedDriveInfo}.
     * <p>
     * Note : the score of this DriveInfo is not set.
     *
     * @param context                Context
     * @param estimatedDriveInfo     EstimatedDriveInfo object associated with the event
     */
    public abstract void onDriveEnd(Context context, EstimatedDriveInfo estimatedDriveInfo);

    /**
     * Called when a drive has been analyzed, with {@link com.gallevo.sdk.AnalyzedDriveInfo}.
     *
     * @param context Context
     * @param analyzedDriveInfo AnalyzedDriveInfo containing all details of this trip.
     */
    public abstract void onDriveAnalyzed(Context context, AnalyzedDriveInfo analyzedDriveInfo);

    /**
     * Called when a previously ended drive is resumed.
     *
     * @param context               Context
     * @param driveResumeInfo       DriveResumeInfo
     */
    public abstract void onDriveResume(Context context, DriveResumeInfo driveResumeInfo);

    /**
     * Called when an accident is reported, with {@link com.gallevo.sdk.AccidentInfo}.
     *
     * @param context               Context
     * @param accidentInfo          AccidentInfo
     */
    public abstract void onAccident(Context context, AccidentInfo accidentInfo);

    /**
     * Called when Gallevo configuration settings have changed.
     * See {@link Gallevo#setGallevoDriveDetectionMode(Context, GallevoDriveDetectionMode, GallevoOperationCallback)} for details.
     *
     * @param context               Context
     * @param value                 the "data" value of the settings broadcast.
     * @param warning               the "warning" value of the settings broadcast.
     */
    public abstract void onGallevoSettingsConfigChanged(Context context, boolean value, boolean warning);

    /**
     * Routes each action to exactly one callback. Unknown actions are ignored. A callback runs
     * only when its payload parsed to a non-null value or processDriveIntent returned true.
     */
    public final void dispatchIntent(final Context context, final Intent intent) {
        if ("com.gallevo.sdk.drive_start".equals(intent.getAction())) {
            DriveStartInfo driveStartInfo = SdkUtils.getDriveStartInfo(intent);
            if (driveStartInfo != null) {
                SdkLogger.logDebug(TAG, "onHandleIntent", "Invoking onDriveStart");
                onDriveStart(context, driveStartInfo);
            }
        } else if ("com.gallevo.sdk.drive_end".equals(intent.getAction())) {
            EstimatedDriveInfo estimatedInfo = new EstimatedDriveInfo();
            if (SdkUtils.processDriveIntent(intent, estimatedInfo)) {
                SdkLogger.logDebug(TAG, "onHandleIntent",
                        "Invoking onDriveEnd for driveId: " + estimatedInfo.driveId);
                // A drive end carries no score yet, so -1 marks the score as unset before the app
                // sees it.
                estimatedInfo.score.gallevoScore = -1;
                onDriveEnd(context, estimatedInfo);
            }
        } else if ("com.gallevo.sdk.drive_analyzed".equals(intent.getAction())) {
            AnalyzedDriveInfo info = new AnalyzedDriveInfo();
            if (SdkUtils.processDriveIntent(intent, info)) {
                SdkLogger.logDebug(TAG, "onHandleIntent",
                        "Invoking onDriveAnalyzed for driveId: " + info.driveId);
                onDriveAnalyzed(context, info);
            }
        } else if ("com.gallevo.sdk.drive_resume".equals(intent.getAction())) {
            // A drive resume reads its payload straight from the "data" extra, with no SdkUtils
            // parsing.
            DriveResumeInfo driveInfo = intent.getParcelableExtra("data");
            if (driveInfo != null) {
                SdkLogger.logDebug(TAG, "onHandleIntent", "Invoking onDriveResume");
                onDriveResume(context, driveInfo);
            }
        } else if ("com.gallevo.sdk.accident".equals(intent.getAction())) {
            AccidentInfo accidentInfo = SdkUtils.getAccidentInfo(intent);
            if (accidentInfo != null) {
                SdkLogger.logDebug(TAG, "onHandleIntent", "Invoking onAccident");
                onAccident(context, accidentInfo);
            }
        } else if ("com.gallevo.sdk.settings".equals(intent.getAction())) {
            Boolean repeats = null;
            if ("com.gallevo.sdk.settings".equals(intent.getAction())
                    && intent.hasExtra("data")) {
                // The hasExtra check keeps an absent extra apart from false. getBooleanExtra alone
                // would return the default false for both.
                repeats = intent.getBooleanExtra("data", false);
            }
            Boolean warning = null;
            if ("com.gallevo.sdk.settings".equals(intent.getAction())
                    && intent.hasExtra("warning")) {
                warning = intent.getBooleanExtra("warning", false);
            }
            // The settings callback fires only when both "data" and "warning" are present. If
            // either is missing, the broadcast is dropped rather than defaulted.
            if (repeats != null && warning != null) {
                SdkLogger.logDebug(TAG, "onHandleIntent", "Invoking onGallevoSettingsConfigChanged");
                onGallevoSettingsConfigChanged(context, repeats, warning);
            }
        } else if ("com.gallevo.sdk.mock_drive_start".equals(intent.getAction())) {
            // Mock actions read the "mock_data" extra, not "data".
            DriveStartInfo mockDriveStart = intent.getParcelableExtra("mock_data");
            if (mockDriveStart != null) {
                onDriveStart(context, mockDriveStart);
            }
        } else if ("com.gallevo.sdk.mock_accident".equals(intent.getAction())) {
            AccidentInfo mockAccidentInfo = intent.getParcelableExtra(
                    "mock_data");
            if (mockAccidentInfo != null) {
                onAccident(context, mockAccidentInfo);
            }
        } else if ("com.gallevo.sdk.mock_drive_end".equals(intent.getAction())) {
            // Mock drive end and mock analyzed are acted on only when the live instance is a
            // TestingGallevoSdk. Otherwise they are ignored.
            GallevoImpl gallevoSdk = GallevoImpl.sInstance;
            if(gallevoSdk instanceof TestingGallevoSdk) {
                TestingGallevoSdk testingGallevoSdk = (TestingGallevoSdk) gallevoSdk;
                EstimatedDriveInfo estimatedDriveInfo = new EstimatedDriveInfo();
                testingGallevoSdk.copyDriveInfo(estimatedDriveInfo);
                // Testing state is reset at drive end only for INVALID drives. Other drives keep
                // it until the mock analyzed event, which always resets.
                if(estimatedDriveInfo.driveType == GallevoDriveType.INVALID) {
                    testingGallevoSdk.resetState();
                }
                // Like the real drive end, this marks the score unset with -1. It also replaces
                // the event ratings with a fresh empty object.
                estimatedDriveInfo.score.gallevoScore = -1;
                estimatedDriveInfo.eventRatings = new GallevoEventRatings();
                onDriveEnd(context, estimatedDriveInfo);
            }
        } else if ("com.gallevo.sdk.mock_drive_analyzed".equals(intent.getAction())) {
            GallevoImpl gallevoSdk = GallevoImpl.sInstance;
            if(gallevoSdk instanceof TestingGallevoSdk) {
                TestingGallevoSdk testingGallevoSdk = (TestingGallevoSdk) gallevoSdk;
                AnalyzedDriveInfo analyzedDriveInfo = new AnalyzedDriveInfo();
                testingGallevoSdk.copyDriveInfo(analyzedDriveInfo);
                testingGallevoSdk.resetState();
                onDriveAnalyzed(context, analyzedDriveInfo);
            }
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }

        // The finally block posts the intent to ZdHandlers even when a subclass callback throws.
        // The exception still propagates after the post.
        try {
            dispatchIntent(context, intent);
        } finally {
            ZdHandlers.post(context, new IntentDispatchRunnable(this, intent));
        }
    }
}
