/*
 * Carries a recognized activity, with its receiver and context, to whichever thread runs it; run
 * then hands all three to UserActivityReceiver.dispatchStoreActivity to be stored.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.receiver.UserActivityReceiver;

public class UserActivityRunnable implements Runnable {
    /**
     * The fields are fixed at construction, so the task dispatches the activity it was built with.
     */
    public final UserActivityReceiver receiver;
    public final Context context;
    public final RecognizedActivity recognizedActivity;

    public UserActivityRunnable(UserActivityReceiver receiver, Context context, RecognizedActivity recognizedActivity) {
        this.receiver = receiver;
        this.context = context;
        this.recognizedActivity = recognizedActivity;
    }

    @Override
    public void run() {
        UserActivityReceiver.dispatchStoreActivity(this.receiver, this.context, this.recognizedActivity);
    }
}
