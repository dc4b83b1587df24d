/*
 * Collects SDK resource-usage metrics from a fixed set of generators and stores them as diagnostic
 * records. Every broadcast matching a generator's job tags reaches handleIntent. handleIntent
 * first flushes every generator if more than a day has passed since the stored last-metric
 * timestamp, then forwards the intent to every generator. That stored timestamp marks the start of
 * the current window, and -1 means it has never been set.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsReceiver extends ToggleableReceiver {
    public final Context context;
    public final DataStore dataStore;
    public boolean isActive = true;
    public final SharedPreferenceStore preferences;
    public List<MetricGenerator> trackers;

    /**
     * Returns a new list on each call, in a fixed order, which is also the order in which metrics
     * are collected and stored.
     */
    public static List<MetricGenerator> createTrackers(Context context, DataStore dataStore) {
        List<MetricGenerator> collectors = new ArrayList<>();
        collectors.add(new NetworkMetricGenerator(context));
        collectors.add(new InDetectionStateMetricGenerator(context));
        collectors.add(new GpsUsageMetricGenerator(context));
        collectors.add(new CPUMetricGenerator(context));
        collectors.add(new ActivityUsageMetricGenerator(dataStore));
        collectors.add(new JobSchedulerMetricGenerator(context));
        collectors.add(new TsmTransitionMetricGenerator(context));
        collectors.add(new DriveResumesMetricGenerator(context));
        collectors.add(new DiskUsageMetricGenerator(context));
        collectors.add(new PlayApiClientSuspendedMetricGenerator(context));
        return collectors;
    }

    public MetricsReceiver(Context context, DataStore dataStore) {
        this.context = context;
        this.dataStore = dataStore;
        this.preferences = SharedPreferenceStore.getInstance(context);
        // Seeding the window start here means the first flush comes at least a day after this
        // receiver was first created.
        if (this.preferences.getLastSdkMetricTimestamp() == -1) {
            this.preferences.setLastSdkMetricTimestamp(TimeProvider.getTimestamp());
        }
        this.trackers = createTrackers(context, dataStore);
        IntentFilter jobFilter = new IntentFilter();
        // The filter accepts the union of every generator's job tags. Each matching intent is
        // later passed to all generators, not just the one that declared the tag.
        for (MetricGenerator tracker : this.trackers) {
            for (String jobTag : tracker.getJobTags()) {
                jobFilter.addAction(jobTag);
            }
        }
        register(SdkLocalBroadcastManager.getInstance(context), jobFilter);
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        if (this.isActive) {
            long currentTimestamp = TimeProvider.getTimestamp();
            long lastMetricsTimestamp = this.preferences.getLastSdkMetricTimestamp();
            if (lastMetricsTimestamp == -1) {
                this.preferences.setLastSdkMetricTimestamp(currentTimestamp);
                lastMetricsTimestamp = currentTimestamp;
            }
            // metrics are reported at most once a day
            if (currentTimestamp - lastMetricsTimestamp > 86400000L) {
                for (MetricGenerator metricGenerator : this.trackers) {
                    JSONObject metricData = metricGenerator.collectMetrics();
                    if (metricData != null) {
                        ResourceUsageType source = metricGenerator.getMetricSource();
                        // Each record's metadata spans the whole window from the last flush to
                        // now, plus the generator's source type.
                        JSONObject metaData = TripInternalDataLogger.buildMetadata(this.preferences, lastMetricsTimestamp, currentTimestamp);
                        try {
                            // A failure here is ignored, and the record is still stored without
                            // metricType.
                            metaData.put("metricType", source.value);
                        } catch (JSONException e) {
                            //ignore
                        }
                        this.dataStore.debugDataTable.insert(new DiagnosticsDatabase.DiagnosticRecord("SdkMetric", metaData, metricData, -1L));
                    }
                }
                // The window start moves forward even if every generator returned null, so an
                // empty window is not collected again.
                this.preferences.setLastSdkMetricTimestamp(currentTimestamp);
            }
            // The triggering intent is passed on only after any flush has been collected.
            for (MetricGenerator metricGenerator : this.trackers) {
                metricGenerator.handleJobEvent(intent);
            }
        }
    }
}
