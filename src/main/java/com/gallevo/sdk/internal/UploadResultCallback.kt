/*
 * Completion handler that reads the flag written by the upload checks. If a callback is set, it
 * posts a success or error result to it through the main handler. It then always calls
 * SdkUtils.startFileUploader.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.GallevoErrorCode
import com.gallevo.sdk.GallevoOperationResult
import kotlin.jvm.internal.Ref

internal class UploadResultCallback(
    private val uploader: FileUploader,
    private val success: Ref.BooleanRef
) : (Throwable?) -> Unit {

    override fun invoke(it: Throwable?) {
        // The Throwable is not read, so the outcome rests only on whatever value the flag holds
        // when this runs.
        val isSuccess = success.element

        if (uploader.callback != null) {
            val result = if (isSuccess) {
                GallevoOperationResult.createSuccess()
            } else {
                GallevoOperationResult.createError(
                    GallevoErrorCode.GALLEVO_DEBUG_UPLOAD_ERROR,
                    "Cannot upload GallevoData on device as network connectivity is unavailable or is flaky. " +
                            "Gallevo  requires network connectivity. Try again after connecting the device to a reliable network.")
            }
            // The result reaches the callback on the main handler's thread, not on the thread
            // running this handler.
            uploader.mainHandler.post(CompletionRunnable(uploader, result));
        }
        // This runs whether or not a callback is registered.
        SdkUtils.startFileUploader(
            uploader.appContext, 2, uploader.notificationContainer);
    }
}
