/*
 * Coroutine scope whose context joins a configured job, dispatcher and exception handler, so
 * coroutines launched in it share that job and report uncaught exceptions to the handler.
 */
package com.gallevo.sdk.internal;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

public final class ScopeWithHandler implements CoroutineScope {
	@NotNull
	public final CoroutineContext coroutineContext;

	public ScopeWithHandler(CoroutineConfig coroutineConfig, CoroutineExceptionHandler exceptionHandler) {
		// plus merges context elements by key, so each of the three is kept as a separate element.
		coroutineContext = coroutineConfig.job.plus(coroutineConfig.dispatcher).plus(exceptionHandler);
	}

	@Override
	@NotNull
	public CoroutineContext getCoroutineContext() {
		return coroutineContext;
	}
}
