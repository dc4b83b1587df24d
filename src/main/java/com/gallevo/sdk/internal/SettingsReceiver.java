/*
 * Listens on two channels at once. The SDK-local broadcast manager carries the permission action,
 * and the application context carries the two LocationManager system actions. Each action is
 * routed to one SettingsMonitor callback. register and teardown are meant to be paired: teardown
 * undoes both registrations and ignores the IllegalArgumentException raised when the system
 * registration is absent.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * While a drive is tracked, passes location setting changes (system broadcasts) and the SDK's own
 * location permission broadcast on to the SettingsMonitor.
 */
public class SettingsReceiver extends ToggleableReceiver {
    public final SettingsMonitor settingsMonitor;

    /**
     * The context parameter is not kept.
     */
    public SettingsReceiver(Context context, SettingsMonitor settingsMonitor) {
        this.settingsMonitor = settingsMonitor;
    }

    public void register(Context context) {
        IntentFilter systemFilter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
        systemFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        register(SdkLocalBroadcastManager.getInstance(context),
                new IntentFilter("com.gallevo.sdk.LOCATION_PERMISSION"));
        // Registered on the application context, so teardown also unregisters from the application
        // context, whatever context it is given.
        context.getApplicationContext().registerReceiver(this, systemFilter);
    }

    public void teardown(Context context) {
        unregister(SdkLocalBroadcastManager.getInstance(context));
        try {
            context.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        // A null monitor turns every broadcast into a no-op.
        if (settingsMonitor == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case LocationManager.MODE_CHANGED_ACTION:
                settingsMonitor.onModeChanged(context);
                break;
            case LocationManager.PROVIDERS_CHANGED_ACTION:
                settingsMonitor.onLocationEnabledChanged(context);
                break;
            // Any action other than the two system ones counts as a permission change, including
            // the local permission action.
            default:
                settingsMonitor.onPermissionChanged(context);
                break;
        }
    }
}
