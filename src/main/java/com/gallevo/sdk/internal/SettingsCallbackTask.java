/*
 * Runnable posted by MainThreadSettingsCallback that delivers the stored settings, possibly null,
 * to the wrapper's callback field as read at run time.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoSettings;

public class SettingsCallbackTask implements Runnable {
    public final MainThreadSettingsCallback mainThreadCallback;
    public final GallevoSettings settings;

    public SettingsCallbackTask(MainThreadSettingsCallback mainThreadCallback, GallevoSettings settings) {
        this.mainThreadCallback = mainThreadCallback;
        this.settings = settings;
    }

    @Override
    public void run() {
        mainThreadCallback.callback.onComplete(settings);
    }
}
