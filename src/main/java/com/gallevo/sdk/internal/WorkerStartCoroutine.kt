/*
 * Start routine for a worker. It takes the worker's single job tag and records a start time and
 * delay. It builds a work request tied to the current Job, broadcasts a job-event metric when a
 * job id is set, and passes the trigger to PreferentialJobScheduler. Finally it completes
 * resultFuture.
 */
package com.gallevo.sdk.internal

import androidx.work.ListenableWorker
import com.gallevo.sdk.services.GallevoWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal suspend fun WorkerStartCoroutine(
    scope: CoroutineScope,
    worker: GallevoWorker,
    resultFuture: SettableFuture<ListenableWorker.Result>
) {
    GallevoWorker.log(worker, "startWork", "Running Gallevo Worker")
    // For example, tags of [class name, "sync"] leave ["sync"].
    val tags = worker.tags.filter { tag ->
        tag != GallevoWorker::class.java.canonicalName
    }
    // Exactly one job tag besides the worker's class name is expected
    if (tags.isEmpty() || tags.size > 1) {
        // An early return leaves resultFuture unset.
        return
    }

    GallevoWorker.setStartTimestamp(worker, TimeProvider.getTimestamp())
    val delay = GallevoWorker.computeDelay(worker, TimeProvider.getTimestamp())
    GallevoWorker.setDelay(worker, delay)

    val jobTag = tags.first()
    val context = scope.coroutineContext
    // Holds the Job of the launching coroutine, which the work request is built with.
    val job: Job? = context[Job]
    val workRequest: GallevoWorker.WorkRequest = worker.createWorkRequest(job, jobTag)
    // Measured from the start timestamp set above, so it covers the delay computation and the
    // building of the request.
    val latency = TimeProvider.getTimestamp() - GallevoWorker.getStartTimestamp(worker)
    // The metric broadcast is sent only when the job id is not -1.
    if (GallevoWorker.getJobId(worker) != -1L) {
        val extras = worker.getInputData()
        val isImmediateWork = extras.getBoolean("is_immediate_work_key", false)
        val intent = JobSchedulerMetricGenerator.createJobEventIntent(
            jobTag, GallevoWorker.getJobId(worker), latency, isImmediateWork)
        SdkLocalBroadcastManager.getInstance(worker.applicationContext).sendBroadcast(intent)
    }
    PreferentialJobScheduler.getInstance(worker.applicationContext).handleTrigger(jobTag, worker.getInputData())
    resultFuture.set(GallevoWorker.makeResult(worker, workRequest));
}
