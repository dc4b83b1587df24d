package com.gallevo.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.internal.PackageReplacedTask;
import com.gallevo.sdk.internal.SdkConfigFetchHandler;
import com.gallevo.sdk.internal.SdkLogger;
import com.gallevo.sdk.internal.SdkUtils;
import com.gallevo.sdk.internal.ZdHandlers;
import com.gallevo.sdk.internal.GallevoImpl;
import com.gallevo.sdk.internal.SharedPreferenceStore;

/**
 * Broadcast receiver to handle MY_PACKAGE_REPLACED intent from the system. On receiving the intent
 * it verifies the SDK setup on the SDK handler thread: the SDK is torn down if required classes
 * are missing, otherwise its services are started again.
 */
public class GallevoPackageReplacedReceiver extends BroadcastReceiver {

    @VisibleForTesting
    public void verifySdkSetup(Context context) {
        // Checks run in order: intent service, notification support, then config schema. The first
        // failure tears the SDK down and stops. Without an instance nothing happens.
        final Context appContext = context.getApplicationContext();
        GallevoImpl gallevo = GallevoImpl.getInstance(appContext);
        if (gallevo != null) {
            SharedPreferenceStore sharedPrefs = gallevo.getSharedPreferences();
            // check if broadcast receiver is available
            if (!sharedPrefs.isIntentServiceAvailable()) {
                SdkLogger.logError("GallevoPackageReplacedReceiver",
                        "checkSdkConfigSchemaVersionAndSetupConnections",
                        "Unable to instantiate GallevoBroadcastReceiver class. " +
                                "Tearing down the sdk.");
                gallevo.teardownInstance(context);
                return;
            }
            // check if notification provider is available
            if (!sharedPrefs.isNotificationSupported(context)) {
                SdkLogger.logError("GallevoPackageReplacedReceiver",
                        "checkSdkConfigSchemaVersionAndSetupConnections",
                        "Unable to instantiate GallevoNotificationProvider class. " +
                                "Tearing down the sdk.");
                gallevo.teardownInstance(context);
                return;
            }
            // check for sdk config schema version
            if (!SdkUtils.isSdkConfigSchemaVersionValid(sharedPrefs)) {
                SdkLogger.logDebug("GallevoPackageReplacedReceiver",
                        "checkSdkConfigSchemaVersionAndSetupConnections",
                        "SdkConfig schema version invalid, starting trip service");
                // eagerly start the trip service
                SdkUtils.startTripService(context, 4);
                // An invalid schema starts the trip service and schedules a config fetch instead
                // of starting services.
                gallevo.getScheduler().schedule(new SdkConfigFetchHandler(this, appContext));
            } else {
                gallevo.startServices();
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Ignores null intents and any action other than MY_PACKAGE_REPLACED.
        if (intent == null || !Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            return;
        }

        // keep the broadcast alive while the work runs on the handler thread
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        SdkLogger.logDebug("GallevoPackageReplacedReceiver", "onReceive",
                "Received package updated intent");
        // The posted task receives pendingResult, and the broadcast stays open until finish is
        // called on it.
        ZdHandlers.post(context, new PackageReplacedTask(this, context, pendingResult));
    }
}
