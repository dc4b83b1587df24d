/*
 * Queued operation that tears down the SDK instance for the given context, passing the application
 * context, and reports the result.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

public class TeardownOperation extends GallevoImpl.OperationTask {
    public final Context context;

    public TeardownOperation(GallevoOperationCallback gallevoOperationCallback, Context context) {
        super(gallevoOperationCallback);
        this.context = context;
    }

    @Override
    @Nullable
    public GallevoOperationResult execute() {
        GallevoOperationResult gallevoOperationResult;
        // When no instance exists there is nothing to tear down, so the operation still reports
        // success.
        GallevoImpl instance = GallevoImpl.getInstance(this.context);
        SdkLogger.logDebug("GallevoImpl", "doOnHandler", "Gallevo: Calling teardown as external message on handler");
        if (instance != null) {
            gallevoOperationResult = instance.teardownInstance(this.context.getApplicationContext());
        } else {
            gallevoOperationResult = GallevoOperationResult.createSuccess();
        }
        return gallevoOperationResult;
    }
}
