/*
 * Returns whether uploading the uploader's logs succeeded.
 */
package com.gallevo.sdk.internal

internal suspend fun ThirdUploadCheckCoroutine(uploader: FileUploader): Boolean {
    return uploader.uploadLogs(uploader.appContext, uploader.userId, uploader.sdkKey)
}
