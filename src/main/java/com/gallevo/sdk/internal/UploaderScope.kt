/*
 * Coroutine scope that dispatches on Dispatchers.IO under a SupervisorJob, so a failing child does
 * not cancel its siblings, and that routes uncaught failures to the given handler.
 */
package com.gallevo.sdk.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class UploaderScope(handler: CoroutineExceptionHandler) : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob().plus(Dispatchers.IO).plus(handler)
}
