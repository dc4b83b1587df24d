package com.gallevo.sdk;

import android.support.annotation.Nullable;

/**
 * Callback that receives a {@link GallevoState}.
 */
public interface GallevoStateCallback {
    /**
     * Called with the requested state.
     * @param state a reference to {@link GallevoState}, possibly null.
     */
    void onComplete(@Nullable GallevoState state);
}
