package com.gallevo.sdk.internal;

import android.content.Context;

/**
 * Restores the SDK state if the SDK has been set up.
 */
public class StartupRunnable implements Runnable {
    public final Context context;

    public StartupRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Does nothing unless the SDK has been set up.
        if (GallevoImpl.isSetUp(context)) {
            // The manager is reset only when no instance exists. The partial trip fix and power
            // save logging run either way.
            if (GallevoImpl.sInstance == null) {
                SdkUtils.resetManager(context);
            }

            // Fix a partially recorded trip
            PartialTripFixer.fixPartialTrip(context);

            //logging power save mode
            SdkUtils.logPowerSaveMode(context);
        }
    }
}
