/*
 * Result callback for Play services calls that logs and reports any status other than success,
 * tagging the message with the operation label.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class StatusResultCallback implements ResultCallback {
    public final String operation;

    public StatusResultCallback(String operation) {
        this.operation = operation;
    }

    @Override
    public void onResult(@NonNull final Result result) {
        // The cast assumes a Status result, which is what attachCallback registers it for; any
        // other Result type throws ClassCastException.
        Status status = (Status) result;
        if (!status.isSuccess()) {
            String errorText = MessageUtils.newStringBuilder("Failed: ").append(operation)
                    .append(" -> ").append(CommonStatusCodes.getStatusCodeString(status.getStatusCode()))
                    .toString();
            SdkLogger.logDebug("GooglePlayApiHelper", "onResult", errorText);
            // The exception is built only to carry the message to the error reporter; it is not
            // thrown.
            ErrorLogger.reportError(new IllegalStateException(errorText));
        }
    }
}
