/*
 * Defers arming the wakeup alarm: the context is captured at construction and passed to the
 * WakeupAlarmManager singleton's setAlarm when the runnable runs, on whatever thread runs it.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.receiver.WakeupReceiver;

/**
 * Sets the wakeup alarm with the stored context when run.
 */
public class WakeupAlarmSetupRunnable implements Runnable {
    public final Context context;

    public WakeupAlarmSetupRunnable(WakeupReceiver wakeupReceiver, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        WakeupAlarmManager.getInstance().setAlarm(this.context);
    }
}
