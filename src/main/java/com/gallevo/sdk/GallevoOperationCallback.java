/*
 * Single-method callback that is handed the outcome of an asynchronous operation.
 */
package com.gallevo.sdk;

/**
 * Receives the result of an asynchronous SDK operation, on the main thread.
 */
public interface GallevoOperationCallback {
    void onCompletion(GallevoOperationResult result);
}
