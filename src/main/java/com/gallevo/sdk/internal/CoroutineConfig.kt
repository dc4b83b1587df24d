/*
 * Gives the SDK one place to start background tasks and to stop them all. launch, execute,
 * schedule and setCompletionHandler all start a task in scope, wrapped in JobBlockContinuation.
 * shutdown drains the running tasks, then cancels and closes.
 */
package com.gallevo.sdk.internal

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The SDK's background task runner: each task runs as a coroutine on one worker thread and gets
 * its own Job, which it can check for cancellation. A failed task does not cancel the others.
 */
class CoroutineConfig {
  @JvmField
  val job: Job = SupervisorJob()

  @JvmField
  val dispatcher: ExecutorCoroutineDispatcher =
      Executors.newSingleThreadExecutor(NamedThreadFactory("ZDExecService1")).asCoroutineDispatcher()

  /**
   * A task that fails is reported; the others go on.
   */
  @JvmField
  val scope: CoroutineScope = ScopeWithHandler(this, CoroutineExceptionHandler { _, error ->
    ErrorLogger.reportError(error)
  })

  fun launch(task: EncryptedDataCallback<Job?>): Job = scope.launch(block = JobBlockContinuation(task))

  fun execute(task: EncryptedDataCallback<Job?>): Job = launch(task)

  fun schedule(task: EncryptedDataCallback<Job?>): Job = launch(task)

  /**
   * Runs the handler as a task of its own; it receives that task's Job.
   */
  fun setCompletionHandler(handler: EncryptedDataCallback<Job?>): Job = launch(handler)

  /**
   * Waits up to timeoutMillis for running tasks, then cancels what is left and stops the thread.
   */
  fun shutdown(timeoutMillis: Long) {
    runBlocking {
      // withTimeoutOrNull returns null on timeout instead of throwing, so cancel and close still
      // run. All the joins share one timeoutMillis budget.
      withTimeoutOrNull(timeoutMillis) {
        job.children.forEach { it.join() }
      }
    }
    job.cancel()
    dispatcher.close()
  }
}
