package com.gallevo.sdk.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Coroutine body that hands the scope's job to the given block.
internal fun JobBlockContinuation(block: EncryptedDataCallback<Job?>): suspend CoroutineScope.() -> Unit = {
    block.accept(coroutineContext[Job])
}
