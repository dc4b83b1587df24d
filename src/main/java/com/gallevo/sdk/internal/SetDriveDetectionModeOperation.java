/*
 * Applies a drive detection mode to the running SDK instance. If GallevoImpl has no instance for
 * the context yet, it returns an SDK_NOT_SETUP error and logs it for the user instead. Otherwise
 * the result of setDriveMode becomes the operation's result.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoErrorCode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

public class SetDriveDetectionModeOperation extends GallevoImpl.OperationTask {
    public final Context context;
    public final GallevoDriveDetectionMode driveDetectionMode;

    public SetDriveDetectionModeOperation(GallevoOperationCallback callback, Context context, GallevoDriveDetectionMode driveDetectionMode) {
        super(callback);
        this.context = context;
        this.driveDetectionMode = driveDetectionMode;
    }

    @Override
    public GallevoOperationResult execute() {
        GallevoImpl instance = GallevoImpl.getInstance(context);
        if (instance == null) {
            GallevoOperationResult result = GallevoOperationResult.createError(
                    GallevoErrorCode.SDK_NOT_SETUP, "Cannot call setGallevoDriveDetectionMode before setup.");
            // Only this error path logs for the user; the result of setDriveMode is returned
            // without logging here.
            SdkUtils.logResultForUser(result);
            return result;
        }
        return instance.setDriveMode(context, driveDetectionMode);
    }
}
