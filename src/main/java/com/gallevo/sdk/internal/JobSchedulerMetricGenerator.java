/*
 * Counts and averages job-scheduler runs per job tag, keeping the totals in a JSON object that is
 * persisted to an SDK file after every change. createJobEventIntent builds the intent that
 * handleJobEvent consumes, so the extra keys in both must stay in step. handleJobEvent derives a
 * lowercase tag and a priority (Required, Preferred or Immediate), then bumps that priority's run
 * count and running-average latency and adds the run time to a running sum. collectMetrics turns
 * that sum into an average over all runs of the tag, returns the whole object and starts over with
 * an empty one that is written back to disk.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks metrics for the jobs that are scheduled by the SDK.
 */
public class JobSchedulerMetricGenerator extends MetricGenerator {

    private static final String TAG = "JobSchedulerMetricGenerator";
    /**
     * Name of the file in the SDK directory; the constructor, flushMetricsToFile and
     * deleteMetricFile must all use this same name.
     */
    private static final String JOB_SCHEDULER_METRIC_FILE = "gallevo_job_scheduler_metric_file";
    private static final String JOB_EVENT = "job_event";
    private static final String SCHEDULED_NUM_REQUIRED = "numRequired";
    private static final String SCHEDULED_NUM_PREFERRED = "numPreferred";
    private static final String SCHEDULED_NUM_IMMEDIATE = "numImmediate";
    private static final String SCHEDULED_AVERAGE_EXECUTION_TIME = "averageExecutionTime";

    public static final List<String> JOB_EVENT_TAGS = Collections.singletonList(JOB_EVENT);

    public final Context context;
    /**
     * Keyed by lowercase job tag; each value holds numX and averageLatencyX for each priority X
     * seen, plus averageExecutionTime, which stays a plain sum until collectMetrics divides it.
     */
    public JSONObject metrics;

    public JobSchedulerMetricGenerator(Context context) {
        this.context = context;
        // The legacy file is migrated before reading, so the read below sees migrated data; a
        // missing or unreadable file leaves an empty object.
        SdkUtils.migrateLegacyFile(context, JOB_SCHEDULER_METRIC_FILE);
        metrics = SdkUtils.readJsonFile(context, JOB_SCHEDULER_METRIC_FILE);
        if (metrics == null) {
            metrics = new JSONObject();
        }
    }

    public static Intent createJobEventIntent(String jobTag, long latencyInMillis,
                                              long executionTimeInMillis, boolean isImmediate) {
        return new Intent(JOB_EVENT)
                .putExtra("tag", jobTag)
                .putExtra("latency", latencyInMillis)
                .putExtra("isImmediate", isImmediate)
                .putExtra("executionDuration", executionTimeInMillis);
    }

    @Override
    public void handleJobEvent(Intent jobEvent) {
        if (!JOB_EVENT.equals(jobEvent.getAction())) {
            return;
        }

        String jobTag = jobEvent.getStringExtra("tag");
        String priority = "Required";
        // Checked before the shorter prefix, since "gallevo_required_" also starts with
        // "gallevo_". The lengths are 17 and 8: "gallevo_Upload" becomes "upload" with priority
        // Preferred. Tags without either prefix keep their name and count as Required.
        if (jobTag.startsWith("gallevo_required_")) {
            jobTag = jobTag.substring(17);
        } else if (jobTag.startsWith("gallevo_")) {
            jobTag = jobTag.substring(8);
            priority = "Preferred";
        }
        jobTag = jobTag.toLowerCase(Locale.US);
        // Immediate is only used for the upload tag with isImmediate set, and it then replaces
        // Required or Preferred.
        if ("upload".equals(jobTag) &&
                jobEvent.getBooleanExtra("isImmediate", false)) {
            priority = "Immediate";
        }
        long latency = jobEvent.getLongExtra("latency", 0);
        long executionTime = jobEvent.getLongExtra("executionDuration", 0);

        try {
            JSONObject metrics = this.metrics;
            JSONObject jobMetrics = metrics.optJSONObject(jobTag);
            if (jobMetrics == null) {
                jobMetrics = new JSONObject();
                metrics.put(jobTag, jobMetrics);
            }

            String numPriority = "num" + priority;
            int totalExecutions = jobMetrics.optInt(numPriority);
            ++totalExecutions;
            jobMetrics.put(numPriority, totalExecutions);

            String averageLatencyPriority = "averageLatency" + priority;
            long averageLatency = jobMetrics.optLong(averageLatencyPriority);
            // Incremental mean with integer division: an old average of 100 over 3 runs plus a new
            // latency of 200 gives (100*3+200)/4 = 125.
            averageLatency = (averageLatency * (totalExecutions - 1) + latency) /
                    totalExecutions;
            jobMetrics.put(averageLatencyPriority, averageLatency);

            // This is a running sum shared by all priorities: runs of 1000, 1500 and 500 ms store
            // 3000, which collectMetrics later divides by 3 to give 1000.
            long oldExecutionTime = jobMetrics.optLong(SCHEDULED_AVERAGE_EXECUTION_TIME);
            jobMetrics.put(SCHEDULED_AVERAGE_EXECUTION_TIME, executionTime + oldExecutionTime);
            // The whole object is rewritten after every event, so a crash loses at most the event
            // in progress.
            flushMetricsToFile(context, this.metrics);
        } catch (JSONException ex) {
            ErrorLogger.reportError(ex);
            SdkLogger.logDebug(TAG, "recordJobComplete", MessageUtils.appendExceptionMessage(ex,
                    new StringBuilder().append("Unable to process metrics for job scheduler: ")));
        }
    }

    /**
     * Deletes the metric file of this generator.
     */
    @Override
    public void deleteMetricFile() {
        File metricFile = new File(SdkUtils.getSdkDirectory(context),
                JOB_SCHEDULER_METRIC_FILE);
        // delete returns false when the file is missing or cannot be removed; either way only a
        // warning is logged.
        if (!metricFile.delete()) {
            SdkLogger.logWarning(TAG, "deleteMetricFile",
                    MessageUtils.newStringBuilder("Unable to delete file: ")
                            .append(metricFile.getName())
                            .toString());
        }
    }

    /**
     * Returns the collected metrics, with averages calculated.
     * It also has the side effect of deleting the old metrics.
     */
    @Override
    public JSONObject collectMetrics() {
        // Keeps the current object, which is returned after the field is replaced below, so events
        // that arrive later do not change the returned data.
        JSONObject metrics = this.metrics;
        Iterator<String> it = metrics.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                JSONObject jobMetrics = metrics.getJSONObject(key);
                // Missing counters count as 0, so a tag seen only under one priority still divides
                // by its real run count.
                int totalExecutions = jobMetrics.optInt(SCHEDULED_NUM_REQUIRED, 0) +
                        jobMetrics.optInt(SCHEDULED_NUM_PREFERRED, 0) +
                        jobMetrics.optInt(SCHEDULED_NUM_IMMEDIATE, 0);
                // Skipping zero runs avoids dividing by zero and leaves the stored value
                // unchanged.
                if (totalExecutions > 0 && jobMetrics.has(SCHEDULED_AVERAGE_EXECUTION_TIME)) {
                    long averageExecutionTime = jobMetrics.getLong(SCHEDULED_AVERAGE_EXECUTION_TIME);
                    jobMetrics.put(SCHEDULED_AVERAGE_EXECUTION_TIME,
                            averageExecutionTime / totalExecutions);
                }
            } catch (JSONException ex) {
                SdkLogger.logDebug(TAG, "calculateAverageExecutionTimeCounts",
                        MessageUtils.appendExceptionMessage(ex,
                                MessageUtils.newStringBuilder("unable to extract json object for job type: ")));
            }
        }

        // Replacing the object and persisting it empty makes each collection cover only the runs
        // since the previous one.
        this.metrics = new JSONObject();
        flushMetricsToFile(context, this.metrics);
        return metrics;
    }

    @Override
    public List<String> getJobTags() {
        return JOB_EVENT_TAGS;
    }

    @Override
    public ResourceUsageType getMetricSource() {
        return ResourceUsageType.JobScheduler;
    }

    /**
     * A failed write is reported and logged, but the in-memory metrics are kept, so the next
     * successful flush writes them again.
     */
    public static void flushMetricsToFile(Context context, JSONObject metrics) {
        try {
            SdkUtils.writeToSdkFile(context,
                    JOB_SCHEDULER_METRIC_FILE, metrics.toString().getBytes());
        } catch (IOException ex) {
            ErrorLogger.reportError(ex);
            SdkLogger.logDebug(TAG, "flushMetricsToFile", "Failed to write job scheduler metrics");
        }
    }
}
