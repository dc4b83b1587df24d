/*
 * Aggregates network events into nested counters, held in memory as a JSON object and written to a
 * file in the SDK directory after each update. Each event from a network_event intent is recorded
 * twice: under its own detector id and under a combined total entry. collectMetrics returns the
 * file's contents and starts over with an empty object. The levels are keyed by detector, then
 * wifi/data/total, then success/failure/total, and each leaf holds numCalls, averageLatency and
 * numBytes.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMetricGenerator extends MetricGenerator {

    public static final List<String> eventNames =
            Collections.singletonList("network_event");
    public Context context;
    public JSONObject metrics;

    /**
     * Migration runs before the existence check. With no file present, an empty object is created
     * and written at once; otherwise the stored JSON is loaded.
     */
    public NetworkMetricGenerator(Context context) {
        this.context = context;
        SdkUtils.migrateLegacyFile(context, "gallevo_network_metric_file");
        if (!new File(SdkUtils.getSdkDirectory(this.context), "gallevo_network_metric_file").exists()) {
            resetMetrics();
        } else {
            metrics = SdkUtils.readJsonFile(this.context, "gallevo_network_metric_file");
        }
    }

    public final void resetMetrics() {
        metrics = new JSONObject();
        writeToFile();
    }

    /**
     * Mutable view of one leaf counter: read from JSON, updated by accumulate and written back
     * with toJson.
     */
    private static class NetworkMetric {
        public long averageLatency;
        public int numCalls;
        public int numBytes;

        public NetworkMetric(JSONObject metricObj) {
            // Fields are read in order, so if one key is missing or not a number, it and any later
            // fields stay 0.
            try {
                numCalls = metricObj.getInt("numCalls");
                averageLatency = metricObj.getInt("averageLatency");
                numBytes = metricObj.getInt("numBytes");
            } catch (JSONException e) {
                SdkLogger.logDebug("NetworkMetrics", "<init>", MessageUtils.appendExceptionMessage(e,
                        MessageUtils.newStringBuilder("Couldn't extract field from JSON object when " +
                                "creating metric: ")));
            }
        }

        public JSONObject toJson() {
            JSONObject metric = new JSONObject();
            try {
                metric.put("numCalls", numCalls);
                metric.put("averageLatency", averageLatency);
                metric.put("numBytes", numBytes);
                return metric;
            } catch (JSONException e) {
                SdkLogger.logDebug("NetworkMetrics", "toJson", MessageUtils.appendExceptionMessage(e,
                        MessageUtils.newStringBuilder("Error occurred when creating network metric JSON: ")));
                return null;
            }
        }
    }

    /**
     * Adds any missing success, failure and total leaves with zero counters and leaves existing
     * ones untouched, so it can be called on every event.
     */
    public final void ensureMetricFields(JSONObject networkFieldData) throws JSONException {
        if (!networkFieldData.has("success")) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("numCalls", 0);
                obj.put("averageLatency", 0L);
                obj.put("numBytes", 0);
            } catch (JSONException e) {
                SdkLogger.logDebug("NetworkMetrics", "toJson", MessageUtils.appendExceptionMessage(e,
                        MessageUtils.newStringBuilder("Error occurred when creating network metric JSON: ")));
                obj = null;
            }
            networkFieldData.put("success", obj);
        }
        if (!networkFieldData.has("failure")) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("numCalls", 0);
                obj.put("averageLatency", 0L);
                obj.put("numBytes", 0);
            } catch (JSONException e) {
                SdkLogger.logDebug("NetworkMetrics", "toJson", MessageUtils.appendExceptionMessage(e,
                        MessageUtils.newStringBuilder("Error occurred when creating network metric JSON: ")));
                obj = null;
            }
            networkFieldData.put("failure", obj);
        }
        if (!networkFieldData.has("total")) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("numCalls", 0);
                obj.put("averageLatency", 0L);
                obj.put("numBytes", 0);
            } catch (JSONException e) {
                SdkLogger.logDebug("NetworkMetrics", "toJson", MessageUtils.appendExceptionMessage(e,
                        MessageUtils.newStringBuilder("Error occurred when creating network metric JSON: ")));
                obj = null;
            }
            networkFieldData.put("total", obj);
        }
    }

    /**
     * Running mean in whole milliseconds: new average = (old average × old count + intervalMs) /
     * new count, truncated by long division. Example: an average of 100 over 3 calls plus an event
     * with intervalMs 200 gives (300 + 200) / 4 = 125. numBytes grows by the event's timeoutMs.
     */
    public final void accumulate(DetectorState networkEvent,
                                 NetworkMetric metrics) {
        metrics.numCalls++;
        metrics.averageLatency = (metrics.averageLatency * (metrics.numCalls - 1) +
                networkEvent.intervalMs) / metrics.numCalls;
        metrics.numBytes += networkEvent.timeoutMs;
    }

    public final void recordMetric(DetectorState networkEvent, String detector) throws
            JSONException {
        // Throws JSONException if the detector entry is absent, which is why handleJobEvent
        // creates it first.
        JSONObject networkFieldData = metrics.getJSONObject(detector);
        if (!networkFieldData.has("wifi")) {
            networkFieldData.put("wifi", new JSONObject());
        }
        if (!networkFieldData.has("data")) {
            networkFieldData.put("data", new JSONObject());
        }
        if (!networkFieldData.has("total")) {
            networkFieldData.put("total", new JSONObject());
        }

        // isRecurring picks the wifi bucket, otherwise data; isEnabled picks success, otherwise
        // failure.
        JSONObject data = networkFieldData.getJSONObject(networkEvent.isRecurring ? "wifi" : "data");
        ensureMetricFields(data);

        String success = (networkEvent.isEnabled ? "success" : "failure");
        // Each leaf is decoded, updated and stored again, because NetworkMetric is a detached copy
        // and changes to it alone would not reach the JSON.
        NetworkMetric successMetric = new NetworkMetric(data.getJSONObject(success));
        accumulate(networkEvent, successMetric);
        data.put(success, successMetric.toJson());

        // The bucket's total leaf counts every event in the bucket, whatever its outcome.
        NetworkMetric totalMetric = new NetworkMetric(data.getJSONObject("total"));
        accumulate(networkEvent, totalMetric);
        data.put("total", totalMetric.toJson());

        //write to the sub total json object too
        data = networkFieldData.getJSONObject("total");
        ensureMetricFields(data);

        success = (networkEvent.isEnabled ? "success" : "failure");
        successMetric = new NetworkMetric(data.getJSONObject(success));
        accumulate(networkEvent, successMetric);
        data.put(success, successMetric.toJson());

        totalMetric = new NetworkMetric(data.getJSONObject("total"));
        accumulate(networkEvent, totalMetric);
        data.put("total", totalMetric.toJson());
    }

    @Override
    public void handleJobEvent(Intent intent) {
        if (intent.getAction().equals("network_event")) {
            DetectorState networkEvent = intent.getParcelableExtra("network_event");
            try {
                if (metrics == null) {
                    SdkLogger.logDebug("NetworkMetricGenerator", "processIntent",
                            "Network metrics Json is NULL. Initializing.");
                    metrics = new JSONObject();
                }
                // Missing detector and total entries are created empty; recordMetric then fills in
                // their buckets and leaves.
                if (!metrics.has(networkEvent.detectorId)) {
                    metrics.put(networkEvent.detectorId, new JSONObject());
                }
                if (!metrics.has("total")) {
                    metrics.put("total", new JSONObject());
                }
                // The same event is recorded under its detector and again under the combined total
                // entry, and then the whole object is written; on a JSON error the write is
                // skipped.
                recordMetric(networkEvent, networkEvent.detectorId);
                recordMetric(networkEvent, "total");
                writeToFile();
            } catch (JSONException e) {
                SdkLogger.logDebug("NetworkMetricGenerator", "processIntent", MessageUtils
                        .appendExceptionMessage(e, MessageUtils.newStringBuilder("Unable to update network metrics" +
                                " Json object: ")));
            }
        }
    }

    @Override
    public void deleteMetricFile() {
        File metricFile = new File(SdkUtils.getSdkDirectory(context), "gallevo_network_metric_file");
        // File.delete also returns false when the file does not exist, which logs the same
        // warning.
        if (!metricFile.delete()) {
            SdkLogger.logWarning("NetworkMetricGenerator", "deleteMetricFile", MessageUtils
                    .newStringBuilder("Unable to delete file: ").append(metricFile.getName()).toString());
        }
    }

    @Override
    public JSONObject collectMetrics() {
        // Reads the file rather than the in-memory object, then replaces both with an empty
        // object.
        JSONObject oldValue = SdkUtils.readJsonFile(context, "gallevo_network_metric_file");
        metrics = new JSONObject();
        writeToFile();
        return oldValue;
    }

    @Override
    public List<String> getJobTags() {
        return eventNames;
    }

    @Override
    public ResourceUsageType getMetricSource() {
        return ResourceUsageType.NetworkUsage;
    }

    public final void writeToFile() {
        try {
            // toString gives the compact JSON text; getBytes encodes it with the platform default
            // charset.
            SdkUtils.writeToSdkFile(context, "gallevo_network_metric_file", metrics.toString().getBytes());
        } catch (FileNotFoundException fileNotFoundEx) {
            SdkLogger.logDebug("NetworkMetricGenerator", "writeToFile", MessageUtils.newStringBuilder(
                    "Error opening network metric file: ").append(fileNotFoundEx.getMessage()).toString());
        } catch (IOException ioExc) {
            SdkLogger.logDebug("NetworkMetricGenerator", "writeToFile", MessageUtils.appendExceptionMessage(ioExc,
                    MessageUtils.newStringBuilder("Unable to close network metric output stream: ")));
        }
    }
}
