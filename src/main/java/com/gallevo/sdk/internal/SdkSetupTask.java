/*
 * When run, looks up the SDK instance for its context and hands the stored callback to that
 * instance's settings manager for a complete settings check.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

/**
 * Runnable that asks the SDK's settings manager to schedule using the given callback.
 */
public class SdkSetupTask implements Runnable {

    public final Context context;
    public final MainThreadSettingsCallback callback;

    public SdkSetupTask(Context context, MainThreadSettingsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        GallevoImpl impl = GallevoImpl.getInstance(context);
        // If no SDK instance exists for the context, run does nothing and the callback is never
        // passed on.
        if (impl != null) {
            SettingsManager scheduler = impl.getSettingsManager();
            scheduler.maybeExecuteCompleteSettingsCheck(context, callback);
        }
    }
}
