/*
 * Returns whether uploading the uploader's central datastore succeeded.
 */
package com.gallevo.sdk.internal

internal suspend fun SecondUploadCheckCoroutine(uploader: FileUploader): Boolean {
    return uploader.uploadCentralDatastore(uploader.appContext, uploader.userId, uploader.sdkKey)
}
