/*
 * Sets the alarm for a setup broadcast inline when already on the SDK handler thread, and in every
 * case also posts an AlarmSetupRunnable to that thread.
 */
package com.gallevo.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gallevo.sdk.internal.AlarmSetupRunnable;
import com.gallevo.sdk.internal.BaseSetupReceiver;
import com.gallevo.sdk.internal.SdkUtils;
import com.gallevo.sdk.internal.ZdHandlers;

/**
 * BroadcastReceiver that sets up the alarm and posts the setup work to the SDK handler thread
 */
public class SetupReceiver extends BaseSetupReceiver {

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
        if (Looper.myLooper() == ZdHandlers.getLooper())
            SdkUtils.setAlarm(appContext);
        ZdHandlers.post(appContext, new AlarmSetupRunnable(this, appContext));
    }
}
