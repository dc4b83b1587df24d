/*
 * Returns whether uploading the uploader's shared preferences succeeded.
 */
package com.gallevo.sdk.internal

internal suspend fun FirstUploadCheckCoroutine(uploader: FileUploader): Boolean {
    return uploader.uploadSharedPreferences(uploader.appContext, uploader.userId, uploader.sdkKey)
}
