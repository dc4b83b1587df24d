/*
 * Runnable that repairs a partially recorded trip with PartialTripFixer on whichever thread runs
 * it.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

public class ServiceStartTask implements Runnable {

    public final Context context;

    public ServiceStartTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PartialTripFixer.fixPartialTrip(this.context);
    }
}
