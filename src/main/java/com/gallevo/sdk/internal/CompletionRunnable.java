/*
 * Hands a finished operation's result to the uploader's completion callback when run, so whoever
 * executes the runnable decides which thread delivers it.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoOperationResult;

public final class CompletionRunnable implements Runnable {
    public final FileUploader fileUploader;
    public final GallevoOperationResult result;

    public CompletionRunnable(FileUploader fileUploader, GallevoOperationResult gallevoOperationResult) {
        this.fileUploader = fileUploader;
        this.result = gallevoOperationResult;
    }

    @Override
    public final void run() {
        this.fileUploader.callback.onCompletion(this.result);
    }
}
