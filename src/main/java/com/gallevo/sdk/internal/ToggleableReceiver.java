/*
 * Broadcast receiver with a registered flag that gates onReceive, so broadcasts arriving before
 * register or after unregister are ignored. Subclasses put their work in handleIntent.
 */
package com.gallevo.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ToggleableReceiver extends BroadcastReceiver {

    public boolean registered;

    public void register(SdkLocalBroadcastManager receiverRegistrar, IntentFilter filter) {
        // The flag is set before registering, so a broadcast delivered right away is handled.
        registered = true;
        receiverRegistrar.registerReceiver(this, filter);
    }

    public abstract void handleIntent(Context context, Intent intent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!registered) {
            return;
        }

        handleIntent(context, intent);
    }

    public void unregister(SdkLocalBroadcastManager receiverRegistrar) {
        receiverRegistrar.unregisterReceiver(this);
        // The flag is cleared after unregistering, and any delivery still in flight is then
        // dropped by onReceive.
        registered = false;
    }
}
