/*
 * Runnable that starts a worker. If no GallevoImpl instance exists, it resets the manager first.
 * With an instance, it fixes partial trips, launches WorkerStartCoroutine in a scope built from
 * the scheduler's context, and registers the launched Job with the worker.
 */
package com.gallevo.sdk.internal

import androidx.work.ListenableWorker
import com.gallevo.sdk.services.GallevoWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class WorkerStartRunnable(
    private val worker: GallevoWorker,
    private val resultFuture: SettableFuture<ListenableWorker.Result>
) : Runnable {

    override fun run() {
        if (GallevoImpl.sInstance == null) {
            SdkUtils.resetManager(worker.applicationContext)
        }

        val gallevoInstance: GallevoImpl? =
            GallevoImpl.getInstance(worker.applicationContext)

        // When getInstance returns null, nothing is launched or registered here.
        if (gallevoInstance != null) {
            PartialTripFixer.fixPartialTrip(worker.applicationContext)

            // The new scope shares the scheduler scope's Job, so cancelling that scope also
            // cancels this launch.
            val coroutineScope = CoroutineScope(gallevoInstance.getScheduler().scope.coroutineContext)
            val job: Job = coroutineScope.launch {
                WorkerStartCoroutine(this, worker, resultFuture)
            }
            GallevoWorker.registerJob(worker, job)
        }
    }
}
