/*
 * Callback that, when accepted, resolves a fresh authentication response for this device and
 * either stores it or flushes the SDK's data. In both cases it then posts a DataStoreRefreshTask.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.provider.Settings;

import com.gallevo.sdk.receiver.GallevoPackageReplacedReceiver;

import kotlinx.coroutines.Job;

public class SdkConfigFetchHandler implements EncryptedDataCallback {

    public final Context appContext;

    public SdkConfigFetchHandler(GallevoPackageReplacedReceiver gallevoPackageReplacedReceiver,
        Context context) {
        this.appContext = context;
    }

    @Override
    public void accept(Object o) {
        // The argument must be a Job; anything else makes the cast throw ClassCastException before
        // any other work is done.
        Job job = (Job) o;
        Context context = appContext;
        SharedPreferenceStore sharedPreferences = SharedPreferenceStore.getInstance(context);
        // The device's ANDROID_ID is passed to resolveResponse together with the stored
        // configuration.
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
        GallevoAuthenticateResponse authenticateResponse = GallevoAuthenticateResponse
            .resolveResponse(context, sharedPreferences,
                sharedPreferences.getConfiguration(), androidId);
        // Only a non-null response with status 200 is saved. A null response or any other status
        // leads to flushData, and the refresh task below is posted in both cases.
        if (authenticateResponse != null && authenticateResponse.statusCode == 200) {
            SdkLogger.logDebug("PublicAPIUtility",
                "handleSdkConfigSchemaVersionChange",
                "Sdk config fetched. Setting auth response");
            sharedPreferences
                .setAuthenticationResponse(authenticateResponse);
        } else {
            SdkLogger.logError("PublicAPIUtility",
                "handleSdkConfigSchemaVersionChange",
                "Couldn't fetch sdk config. Tearing down the sdk.");
            GallevoImpl.flushData(context, null);

        }
        ZdHandlers.post(appContext, new DataStoreRefreshTask(this));
    }
}
