/*
 * Coroutine exception handler, keyed by the caller-supplied context key, that writes uncaught
 * coroutine failures to the uploader's log together with the exception message.
 */
package com.gallevo.sdk.internal

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class UploaderExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val uploader: FileUploader
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        uploader.log("exceptionHandler", MessageUtils.newStringBuilder("Error in FileUploaderTask: ")
            .append(exception.message).toString())
    }
}
