/*
 * Records Play services client suspensions in a JSON file in the SDK directory and hands the
 * accumulated list over when metrics are collected. createSuspensionIntent builds the event that
 * the job handler later receives, and each handled event is appended to the file's details entry.
 * Collection returns the file's contents and overwrites the file with an empty object.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayApiClientSuspendedMetricGenerator extends MetricGenerator {

    public static final List<String> eventNames =
            Collections.singletonList("playApiClientSuspensionEvent");
    public Context context;

    /**
     * Only migrates the legacy file; nothing is loaded here, because each event reads the file
     * afresh.
     */
    public PlayApiClientSuspendedMetricGenerator(Context context) {
        this.context = context;
        SdkUtils.migrateLegacyFile(context,
                "gallevo_play_api_client_suspended_metrics");
    }

    public static Intent createSuspensionIntent(int cause,
                                                long suspensionTimestamp,
                                                String clientType) {
        // The action must equal the entry in eventNames, which is also what handleJobEvent
        // matches.
        Intent intent = new Intent("playApiClientSuspensionEvent")
                .putExtra("cause", cause)
                .putExtra("suspensionTimestamp", suspensionTimestamp)
                .putExtra("clientType", clientType);
        return intent;
    }

    @Override
    public void handleJobEvent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getAction().equals("playApiClientSuspensionEvent")) {
            // Missing extras fall back to -1 for cause and timestamp and to null for the client
            // type.
            int cause = intent.getIntExtra(
                    "cause",
                    -1);
            long suspensionTimestamp = intent.getLongExtra(
                    "suspensionTimestamp",
                    -1);
            String clientType = intent.getStringExtra(
                    "clientType");

            // Reads, changes and rewrites the whole file for each event instead of keeping state
            // in memory; a null read starts from an empty object.
            JSONObject metrics = SdkUtils.readJsonFile(
                    context,
                    "gallevo_play_api_client_suspended_metrics");
            if (metrics == null) {
                metrics = new JSONObject();
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("cause", cause);
                obj.put("suspensionTimestamp", suspensionTimestamp);
                obj.put("clientType", clientType);
                // JSONObject.accumulate stores the first entry as a plain object and turns details
                // into an array once a second entry arrives, so readers must handle both shapes.
                metrics.accumulate("details", obj);
                SdkUtils.writeToSdkFile(
                        context,
                        "gallevo_play_api_client_suspended_metrics",
                        metrics.toString().getBytes());
            } catch (JSONException e) {
                SdkLogger.logDebug("PlayApiClientSuspendedMetricGenerator", "writeToFile",
                        MessageUtils.appendExceptionMessage(e, MessageUtils
                                .newStringBuilder("Unable to add metric fields to the object: ")));
            } catch (IOException e) {
                SdkLogger.logDebug("PlayApiClientSuspendedMetricGenerator", "writeToFile",
                        MessageUtils.appendExceptionMessage(e, MessageUtils
                                .newStringBuilder("Unable to write metric to file: ")));
            }
        }
    }

    @Override
    public void deleteMetricFile() {
        // File.delete returns false for a missing file too, so that case also logs a warning.
        final File metricFile = new File(SdkUtils.getSdkDirectory(context),
                "gallevo_play_api_client_suspended_metrics");
        if (!metricFile.delete()) {
            SdkLogger.logWarning("PlayApiClientSuspendedMetricGenerator", "deleteMetricFile", MessageUtils
                    .newStringBuilder("Unable to delete file: ").append(metricFile.getName()).toString());
        }
    }

    @Nullable
    @Override
    public JSONObject collectMetrics() {
        JSONObject oldValue = SdkUtils.readJsonFile(
                context,
                "gallevo_play_api_client_suspended_metrics");
        JSONObject metrics = new JSONObject();
        try {
            // The reset leaves an empty object with no "details" key, so the next suspension
            // starts a fresh list.
            SdkUtils.writeToSdkFile(
                    context,
                    "gallevo_play_api_client_suspended_metrics",
                    metrics.toString().getBytes());
        } catch (IOException e) {
            // a failed reset is ignored; the collected value is still returned
        }
        // An empty or unreadable file yields null, so nothing is reported when no suspension was
        // recorded.
        return oldValue != null && oldValue.has("details") ? oldValue : null;
    }

    @Override
    public List<String> getJobTags() {
        return eventNames;
    }

    @Override
    public ResourceUsageType getMetricSource() {
        return ResourceUsageType.PlayApiClient;
    }
}
