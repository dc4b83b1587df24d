package com.gallevo.sdk.internal;

import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

/**
 * This class is used to represent metric generator that can
 * track some statistics of some data of all kind.
 */
public abstract class MetricGenerator {

    /**
     * JobSchedulerMetricGenerator ignores intents whose action is not its own job event.
     */
    public abstract void handleJobEvent( Intent jobEvent);

    public abstract void deleteMetricFile();

    @Nullable
    public abstract JSONObject collectMetrics();

    /**
     * Returns the job tags in which this generator is interested in.
     *
     * @return A collection of job tags
     */
    public abstract List<String> getJobTags();

    public abstract ResourceUsageType getMetricSource();
}
