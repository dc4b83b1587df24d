/*
 * Schedules the SDK alarm when run, by passing the application context of the context given at
 * construction to SdkUtils.setAlarm.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.receiver.SetupReceiver;

/**
 * Sets up the SDK alarm.
 */
public class AlarmSetupRunnable implements Runnable {

    /**
     * References the application context
     */
    public final Context appContext;

    /**
     * Constructor
     */
    public AlarmSetupRunnable(SetupReceiver receiver, Context context) {
        this.appContext = context;
    }

    @Override
    public void run() {
        // The application context is taken at run time, so the stored context only has to stay
        // valid until run executes.
        SdkUtils.setAlarm(appContext.getApplicationContext());
    }
}
