/*
 * Wraps a settings callback so that its onComplete runs later as a task posted to a handler,
 * rather than directly on the thread that calls onComplete here.
 */
package com.gallevo.sdk.internal;

import android.os.Handler;
import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;

import com.gallevo.sdk.GallevoSettings;
import com.gallevo.sdk.GallevoSettingsCallback;

/**
 * Posts the settings result to the wrapped callback through the handler.
 */
public class MainThreadSettingsCallback implements GallevoSettingsCallback {

    public Handler handler;
    public GallevoSettingsCallback callback;

    public MainThreadSettingsCallback(GallevoSettingsCallback callback) {
        this.callback = callback;
        handler = SdkUtils.createCurrentLooperHandler();
    }

    @AnyThread
    @Override
    public void onComplete(@Nullable GallevoSettings settings) {
        // With no wrapped callback the result is dropped and nothing is posted.
        if (callback == null) {
            return;
        }
        handler.post(new SettingsCallbackTask(this, settings));
    }
}
