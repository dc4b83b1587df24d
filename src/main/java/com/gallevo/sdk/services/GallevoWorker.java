/*
 * Runs scheduled SDK jobs under WorkManager. startWork returns a future at once and posts a
 * WorkerStartRunnable, which holds this worker and that future, to ZdHandlers. The static helpers
 * for timestamps, delay, job registration and result mapping take the worker as an argument.
 * createWorkRequest maps the job tag to a task and returns its outcome, which makeResult turns
 * into a WorkManager Result. The coroutine Job stored by registerJob is the one onStopped cancels.
 */
package com.gallevo.sdk.services;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.gallevo.sdk.internal.ConnectionResetter;
import com.gallevo.sdk.internal.DataCleanupTask;
import com.gallevo.sdk.internal.GallevoImpl;
import com.gallevo.sdk.internal.LameDuckCleanUpTask;
import com.gallevo.sdk.internal.PreferentialJobScheduler;
import com.gallevo.sdk.internal.SdkLogger;
import com.gallevo.sdk.internal.SettableFuture;
import com.gallevo.sdk.internal.TaskScheduler;
import com.gallevo.sdk.internal.WorkerStartRunnable;
import com.gallevo.sdk.internal.ZdHandlers;
import com.google.common.util.concurrent.ListenableFuture;


import kotlinx.coroutines.Job;

/**
 * The WorkManager worker behind every scheduled SDK job (PreferentialJobScheduler gives each
 * request the job's tag). The job runs as a coroutine on the SDK's scheduler.
 */
public class GallevoWorker extends ListenableWorker {

  /**
   * Outcome of a job run.
   */
  public enum WorkRequest {
    SUCCESS, FAILURE, RETRY
  }

  public long startTimestamp;
  /** Milliseconds between scheduling and start, or -1 if the request carries no schedule time. */
  public long delay = -1;
  public Job job;

  public GallevoWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
    super(appContext, workerParams);
  }

  @NonNull
  @Override
  public ListenableFuture<Result> startWork() {
    SettableFuture<Result> resultFuture = new SettableFuture<>();
    ZdHandlers.post(getApplicationContext(), new WorkerStartRunnable(this, resultFuture));
    // Returning early does not finish the work: the future is completed only by a holder of it,
    // and here that holder is the posted runnable.
    return resultFuture;
  }

  @Override
  public void onStopped() {
    // The job stays null until registerJob is called, so a stop that arrives earlier cancels
    // nothing.
    if (job != null) {
      job.cancel(null);
    }
  }

  /**
   * Runs the job the tag names, with the coroutine's Job for cancellation checks.
   */
  public WorkRequest createWorkRequest(Job job, String tag) {
    Context context = getApplicationContext();
    // The lame-duck tag is checked before the JobType lookup and the GallevoImpl check, so this
    // cleanup runs even when no SDK instance exists.
    if ("gallevo_lame_duck".equals(tag)) {
      return LameDuckCleanUpTask.runCleanUpFromData(context, getInputData(), job);
    }
    PreferentialJobScheduler.JobType jobType = PreferentialJobScheduler.JobType.fromTag(tag);
    GallevoImpl instance = GallevoImpl.getInstance(context);
    // An unknown tag, for which fromTag gives null, or a missing SDK instance fails the run
    // instead of asking for a retry.
    if (jobType == null || instance == null) {
      return WorkRequest.FAILURE;
    }
    TaskScheduler taskScheduler = new TaskScheduler(context);
    switch (jobType) {
      case UPLOAD:
        return taskScheduler.runWorkerJob(context, job);
      case CLEANUP:
        return new DataCleanupTask(context, instance.getDataStore()).runJob(job);
      case LAME_DUCK_WATERMARK:
        return taskScheduler.runWorkerJobWithIds(context, new String[0], job);
      case KILL_SWITCH_POLLER:
        return taskScheduler.runWorkerJobForContext(context, job);
      case RESET_CONNECTIONS:
        return new ConnectionResetter(context).runJob(job);
      default:
        return WorkRequest.FAILURE;
    }
  }

  public static void log(GallevoWorker worker, String method, String message) {
    SdkLogger.logDebug("GallevoWorker", method, message + " " + worker.getId());
  }

  public static void setStartTimestamp(GallevoWorker worker, long timestamp) {
    worker.startTimestamp = timestamp;
  }

  public static long getStartTimestamp(GallevoWorker worker) {
    return worker.startTimestamp;
  }

  /**
   * @return the time since the request was scheduled, or -1 if it carries no schedule time.
   */
  public static long computeDelay(GallevoWorker worker, long now) {
    long scheduled = worker.getInputData().getLong("scheduledTimestamp", -1L);
    // For example, a request scheduled at 1000 and run at 4000 gives 3000; a missing key reads as
    // -1 and returns -1 whatever now is.
    return scheduled == -1L ? -1L : now - scheduled;
  }

  public static void setDelay(GallevoWorker worker, long delay) {
    worker.delay = delay;
  }

  /**
   * The value the job metrics are keyed by: the scheduling delay, -1 when unknown.
   */
  public static long getJobId(GallevoWorker worker) {
    return worker.delay;
  }

  public static void registerJob(GallevoWorker worker, Job job) {
    worker.job = job;
  }

  public static Result makeResult(GallevoWorker worker, WorkRequest outcome) {
    // RETRY becomes retry and SUCCESS becomes success; FAILURE and any other value become failure.
    // A null outcome throws NullPointerException at the switch.
    switch (outcome) {
      case SUCCESS:
        return Result.success();
      case RETRY:
        return Result.retry();
      default:
        return Result.failure();
    }
  }
}
