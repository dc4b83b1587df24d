package com.gallevo.sdk;

import android.support.annotation.Nullable;

/**
 * Receives the settings that keep the SDK from working well, on the main thread.
 */
public interface GallevoSettingsCallback {
    /**
     * @param settings the errors and warnings found, or null if the SDK is not set up.
     */
    void onComplete(@Nullable GallevoSettings settings);
}
