/*
 * Counts trip state machine transitions per activity type and transition type. The counts are
 * saved as JSON of the form {activity: {transition: {"count": n}}} in a file in the SDK directory.
 * The constructor migrates a legacy copy of that file, then loads it or writes an empty one.
 * handleJobEvent increments one count and rewrites the whole file for each event. collectMetrics
 * returns the file's contents and then resets both the map and the file, so each count is reported
 * once.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates and maintains metrics on the occurrence of TripStateMachineTrasitions
 *
 */
public class TsmTransitionMetricGenerator extends MetricGenerator {
    /**
     * The single broadcast action this generator handles; getJobTags returns this unmodifiable
     * list.
     */
    public static final List<String> TRIGGER_ACTIONS = Collections.singletonList("trip_state_machine_transition_event");

    public Context context;

    /**
     * Keyed by activity type, then transition type; inner maps are created only when a pair first
     * occurs.
     */
    public Map<String, Map<String, TransitionMetric>> transitionCounts;

    private static class TransitionMetric {

        public int count;

        // This will read the counts for a specific transition from a JSON Object, and return a TransitionMetric Object that has those counts stored
        TransitionMetric(JSONObject in) {
            // A missing or unreadable count is logged and leaves the metric at 0, so one bad entry
            // does not stop the load.
            this.count = 0;
            try {
                int temp_count = in.getInt("count");
                this.count += temp_count;
            } catch (JSONException e) {
                SdkLogger.logDebug("TSMTransitionMetrics", "<init>",
                        MessageUtils.appendExceptionMessage(e, MessageUtils.newStringBuilder("Couldn't extract field from JSON object when creating metric: ")));
            }
        }

        TransitionMetric() {
            count = 0;
        }

        // This will return a JSON object that stores the internal state of the TransitionMetric
        public final JSONObject toJson() {
            JSONObject metrics = new JSONObject();
            try {
                metrics.put("count", count);
            } catch (JSONException e) {
                SdkLogger.logDebug("TSMTransitionMetrics", "toJson", MessageUtils.appendExceptionMessage(e,
                        MessageUtils.newStringBuilder("Exception occurred when trying to convert gpsUsage metrics to JSON: ")));
                // A null return makes writeToFile abandon the entire write.
                return null;
            }

            return metrics;
        }
    }

    public TsmTransitionMetricGenerator(Context context) {
        this.context = context;
        SdkUtils.migrateLegacyFile(context, "gallevo_TSMTransitionMetricFile");
        this.transitionCounts = new HashMap<>();
        File file = new File(SdkUtils.getSdkDirectory(this.context), "gallevo_TSMTransitionMetricFile");
        if (!file.exists()) {
            // No old state on disk, so start at zero, and write the initial empty metrics to disk
            resetMetrics();
        } else {
            // Read the counts from disk if we have them there.
            JSONObject metricsFile = readMetricsFile();
            // If the read yields null the map stays empty and nothing is written back.
            if (metricsFile != null) {
                try {
                    Iterator<String> keys = metricsFile.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Map<String, TransitionMetric> transationMap = new HashMap<>();
                        JSONObject temp = metricsFile.getJSONObject(key);
                        Iterator<String> tempKeys = temp.keys();
                        while (tempKeys.hasNext()) {
                            String tempKey = tempKeys.next();
                            // Only the count field of each entry is read; any other fields are
                            // ignored.
                            transationMap.put(tempKey, new TransitionMetric(temp.getJSONObject(tempKey)));
                        }
                        this.transitionCounts.put(key, transationMap);
                    }
                } catch (JSONException e) {
                    // A JSON error ends the load: activities read before it are kept, the one
                    // being read is dropped and later ones are skipped.
                    SdkLogger.logDebug("TSMTransitionMetricGenerator", "loadGeneratorFields", MessageUtils.appendExceptionMessage(
                            e, MessageUtils.newStringBuilder("Error occurred extracting gps usage metric field from JSON: ")));
                }
            }
        }
    }

    public final JSONObject readMetricsFile() {
        return SdkUtils.readJsonFile(context, "gallevo_TSMTransitionMetricFile");
    }

    public final void resetMetrics() {
        // Writing the new empty map stores {} so the file and memory both start at zero.
        this.transitionCounts = new HashMap<>();
        writeToFile();
    }

    // Counts one transition for each trip state machine transition broadcast
    @Override
    public void handleJobEvent(Intent intent) {
        String action = intent.getAction();
        // The intent must carry a TransitionEvent in an extra whose key is the same string as the
        // action.
        if (action.equals("trip_state_machine_transition_event")) {
            TransitionEvent transitionEvent = intent.getParcelableExtra("trip_state_machine_transition_event");
            // Missing maps and metrics are created at count 0 so the increment below always finds
            // one; two events for activity A with transition B give {"A":{"B":{"count":2}}}.
            if (!transitionCounts.containsKey(transitionEvent.getActivityType())) {
                HashMap<String, TransitionMetric> tempHashMap = new HashMap<>();
                tempHashMap.put(transitionEvent.getTransitionType(), new TransitionMetric());
                transitionCounts.put(transitionEvent.getActivityType(), tempHashMap);
            } else {
                Map<String, TransitionMetric> transition = transitionCounts.get(transitionEvent.getActivityType());
                if (!transition.containsKey(transitionEvent.getTransitionType())) {
                    transition.put(transitionEvent.getTransitionType(), new TransitionMetric());
                }
            }

            transitionCounts.get(transitionEvent.getActivityType()).get(transitionEvent.getTransitionType()).count++;
            // The file is rewritten after every event, so counts survive a process restart.
            writeToFile();
        }
    }

    @Override
    public void deleteMetricFile() {
        File file = new File(SdkUtils.getSdkDirectory(context), "gallevo_TSMTransitionMetricFile");
        // A failed delete, including when the file is absent, is only logged; the in-memory counts
        // stay and the next write recreates the file.
        if (!file.delete()) {
            SdkLogger.logWarning("TSMTransitionMetricGenerator", "deleteMetricFile", MessageUtils.newStringBuilder("Unable to delete file: ").append(file.getName()).toString());
        }
    }

    // It should return the JSON version of the metrics it has collected, and wipe its internal
    // metric object clear so that it's ready to start collecting a new list of metrics.
    @Override
    public JSONObject collectMetrics() {
        // Returns the last contents written to disk, not the in-memory map, then writes an empty
        // map so the next collection starts from zero.
        JSONObject metrics = readMetricsFile();
        this.transitionCounts = new HashMap<>();
        writeToFile();
        return metrics;
    }

    @Override
    public List<String> getJobTags() {
        return TRIGGER_ACTIONS;
    }

    // Persists the current transition counts to disk
    public final void writeToFile() {
        // The nested JSON is built in full before anything is written, so a write happens only
        // after every entry has been serialized.
        JSONObject metrics = new JSONObject();
        for (String ActivityType : this.transitionCounts.keySet()) {
            Map<String, TransitionMetric> transitionMap = this.transitionCounts.get(ActivityType);
            JSONObject temp = new JSONObject();
            for (String TransType : transitionMap.keySet()) {
                JSONObject metric = transitionMap.get(TransType).toJson();
                // One metric that fails to serialize abandons the whole write, and the file keeps
                // its previous contents.
                if (metric == null) {
                    return;
                }
                try {
                    temp.put(TransType, metric);
                } catch (JSONException e) {
                    SdkLogger.logDebug("TSMTransitionMetricGenerator", "writeToFile", MessageUtils.appendExceptionMessage(e,
                            MessageUtils.newStringBuilder("Couldn't store metrics for: ").append(TransType).append(": ")));
                }
            }
            try {
                metrics.put(ActivityType, temp);
            } catch (JSONException e) {
                SdkLogger.logDebug("TSMTransitionMetricGenerator", "writeToFile", MessageUtils.appendExceptionMessage(e,
                        MessageUtils.newStringBuilder("Couldn't store metrics for: ").append(ActivityType).append(": ")));
            }
        }

        try {
            // The JSON text is encoded with the platform default charset.
            SdkUtils.writeToSdkFile(this.context, "gallevo_TSMTransitionMetricFile", metrics.toString().getBytes());
        } catch (FileNotFoundException e) {
            SdkLogger.logDebug("TSMTransitionMetricGenerator", "writeToFile", MessageUtils.newStringBuilder("Error opening state change metric file: ").append(e.getMessage()).toString());
        } catch (IOException e) {
            SdkLogger.logDebug("TSMTransitionMetricGenerator", "writeToFile", MessageUtils.appendExceptionMessage(e, MessageUtils.newStringBuilder("Unable to close state change metric output stream: ")));
        }
    }

    @Override
    public ResourceUsageType getMetricSource() {
        return ResourceUsageType.TripStateMachineTransition;
    }
}
