/*
 * Sets the wakeup alarm through WakeupAlarmManager. It does this directly when already on the SDK
 * handler thread, and otherwise posts a WakeupAlarmSetupRunnable there, so each intent leads to
 * exactly one of the two.
 */
package com.gallevo.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gallevo.sdk.internal.WakeupAlarmSetupRunnable;
import com.gallevo.sdk.internal.BaseSetupReceiver;
import com.gallevo.sdk.internal.WakeupAlarmManager;
import com.gallevo.sdk.internal.ZdHandlers;

/**
 * BroadcastReceiver that sets the wakeup alarm on the SDK handler thread
 */
public class WakeupReceiver extends BaseSetupReceiver {

    /**
     * handledInline is ignored, so every dispatch goes through handleIntent.
     */
    @Override
    public void dispatchIntent(Context context, Intent intent, boolean handledInline) {
        handleIntent(context, intent);
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == ZdHandlers.getLooper()) {
            WakeupAlarmManager.getInstance().setAlarm(appContext);
        } else {
            ZdHandlers.post(context, new WakeupAlarmSetupRunnable(this, appContext));
        }
    }
}
