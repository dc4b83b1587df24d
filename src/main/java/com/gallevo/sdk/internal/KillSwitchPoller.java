/*
 * Re-authenticates the SDK using the stored configuration and device id, and acts on the HTTP
 * status. On 200 it stores the new authentication response between flushing and resetting buffers;
 * on 401 or 403 it calls GallevoImpl.flushData; any other status is only logged. The returned
 * result is FAILURE only when the job was already cancelled, in which case no request is made.
 * Every status leads to SUCCESS, including errors.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.services.GallevoWorker;

import java.net.HttpURLConnection;

import kotlinx.coroutines.Job;

public class KillSwitchPoller implements SensorListener {
    public Context context;

    public KillSwitchPoller(Context context) {
        this.context = context;
    }

    public GallevoWorker.WorkRequest checkApplication(Job task) {
        SdkLogger.logDebug("KillSwitchPoller",
                "checkApplication",
                "killSwitchPollerTask running", new Object[0]);
        GallevoConfiguration gallevoConfiguration = SharedPreferenceStore.getInstance(context).getConfiguration();
        String appDeviceId = SdkUtils.getAndroidId(context);

        GallevoWorker.WorkRequest workRequest = GallevoWorker.WorkRequest.SUCCESS;
        if(task.isCancelled()) {
            workRequest = GallevoWorker.WorkRequest.FAILURE;
        } else {
            GallevoAuthenticateResponse authenticateResponse = SdkUtils.authenticateSdk(context,
                    gallevoConfiguration,
                    appDeviceId);
            switch(authenticateResponse.statusCode) {
                case HttpURLConnection.HTTP_OK:
                    SdkLogger.logDebug("KillSwitchPoller",
                            "checkApplication",
                            "Application is still valid.", new Object[0]);
                    // Buffers are flushed before the new response is stored and reset after it.
                    SdkUtils.flushAllBuffers();
                    SharedPreferenceStore.getInstance(context).setAuthenticationResponse(authenticateResponse);
                    SdkUtils.resetBuffers();
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                // 401 and 403 both lead to GallevoImpl.flushData.
                case HttpURLConnection.HTTP_FORBIDDEN:
                    GallevoImpl.flushData(context, null);
                    break;
                default:
                    // Unexpected statuses change nothing and still return SUCCESS.
                    SdkLogger.logDebug("KillSwitchPoller",
                            "checkApplication",
                            authenticateResponse.statusCode + " error checking application validity",
                            new Object[0]);
            }
        }
        return workRequest;
    }
}
