/*
 * Runs the three upload checks concurrently when the network is connected and uploads are not
 * disabled, then stores their combined result in the shared BooleanRef. Otherwise it stores false.
 */
package com.gallevo.sdk.internal

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun UploadChecksCoroutine(
    uploader: FileUploader,
    success: Ref.BooleanRef,
) {
    if (SdkUtils.isNetworkConnected(uploader.appContext) && !MetaDataFlags.isUploadDisabled(uploader.appContext)) {
        coroutineScope {
            val one = async { FirstUploadCheckCoroutine(uploader) }
            val two = async { SecondUploadCheckCoroutine(uploader) }
            val three = async { ThirdUploadCheckCoroutine(uploader) }
            // The && stops at the first false, but coroutineScope still waits for all three
            // children before returning.
            success.element = one.await() && two.await() && three.await()
        }
    } else {
        success.element = false
    }
}
