/*
 * Tracks, per tag, how many times a drive resumed and the running average of the missed duration.
 * The figures are kept in a map and mirrored as a JSON object in an SDK file. The constructor
 * migrates any legacy file, then either loads the existing entries or writes an empty file. Each
 * "drive_resumes_event" intent updates one entry and rewrites the whole file. collectMetrics
 * returns the file's contents and then clears both the map and the file, so each collection covers
 * only events since the last one.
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

public class DriveResumesMetricGenerator extends MetricGenerator {
    private final static String TAG = "DriveResumeMetricGenerator";

    private final static String METRIC_FILE_NAME = "gallevo_DriveResumesMetricFile";

    /**
     * The single job event name this generator answers to, returned by getJobTags.
     */
    public static final List<String> driveResumesEvents =
            Collections.singletonList("drive_resumes_event");

    public Context context;

    public Map<String, DriveResumeMetrics> metrics;

    public DriveResumesMetricGenerator(Context context) {
        this.context = context;
        // Migration runs before the existence check, so a legacy file is found at the SDK
        // directory path below.
        SdkUtils.migrateLegacyFile(context, METRIC_FILE_NAME);
        this.metrics = new HashMap<String, DriveResumeMetrics>();
        File metricFile = new File(SdkUtils.getSdkDirectory(this.context), METRIC_FILE_NAME);
        // With no file yet, an empty JSON object is written, so later reads find a file.
        if(!metricFile.exists()) {
            resetMetrics();
        } else {
            JSONObject driveResumesJson = readMetricsFile();
            // A null read leaves the map empty and does not rewrite the file.
            if(driveResumesJson != null) {
                try {
                    Iterator it = driveResumesJson.keys();
                    while(it.hasNext()) {
                        String key = (String)it.next();
                        JSONObject metricObject = driveResumesJson.getJSONObject(key);
                        DriveResumeMetrics metricEntry = new DriveResumeMetrics(metricObject);
                        this.metrics.put(key, metricEntry);
                    }
                } catch (JSONException e) {
                    SdkLogger.logDebug(TAG,
                                       "loadGeneratorFields",
                                       MessageUtils.appendExceptionMessage(e,
                                               MessageUtils.newStringBuilder(
                                                       "Error occurred extracting ")
                                                       .append("driver resumes metric field ")
                                                       .append("from JSON: ")),
                                       new Object[0]);
                }
            }
        }
    }

    public final JSONObject readMetricsFile(){
        return SdkUtils.readJsonFile(context, METRIC_FILE_NAME);
    }

    public final void resetMetrics() {
        metrics = new HashMap<String, DriveResumeMetrics>();
        writeToFile();
    }

    @Override
    public void handleJobEvent(Intent intent) {
        String event = intent.getAction();
        if(event.equals("drive_resumes_event")) {
            // The DurationRecord is read from an extra with the same name as the action. Its tag
            // selects the entry and its duration feeds the average.
            DurationRecord driveResumeMetricEvent = intent.getParcelableExtra("drive_resumes_event");

            if(!metrics.containsKey(driveResumeMetricEvent.tag)) {
                metrics.put(driveResumeMetricEvent.tag, new DriveResumeMetrics());
            }
            DriveResumeMetrics metricEntry = metrics.get(driveResumeMetricEvent.tag);
            metricEntry.resumeCount += 1;
            // The total is rebuilt from the stored average times the previous count. For example,
            // with an average of 10 and a count now of 3, the total is 20; adding a duration of 40
            // gives 60, and 60 / 3 = 20. Long division truncates, so 10 and 15 average to 12.
            long totalMissedDuration = metricEntry.averageMissedDuration * (metricEntry.resumeCount - 1);
            totalMissedDuration += driveResumeMetricEvent.duration;
            metricEntry.averageMissedDuration = totalMissedDuration / metricEntry.resumeCount;
            // The full map is written after every event, so the file always matches memory.
            writeToFile();
        }
    }

    @Override
    public void deleteMetricFile() {
        File file = new File(SdkUtils.getSdkDirectory(context), METRIC_FILE_NAME);
        // A failed delete is only logged, and the in-memory map is left as it was.
        if (!file.delete()) {
            SdkLogger.logWarning(TAG,
                    "deleteMetricFile",
                    MessageUtils.newStringBuilder("Unable to delete file: ")
                            .append(file.getName())
                            .toString());
        }
    }

    @Override
    public JSONObject collectMetrics() {
        // The result comes from the file, not the map; writeToFile keeps the two in step.
        JSONObject metric =  SdkUtils.readJsonFile(context, METRIC_FILE_NAME);
        metrics = new HashMap<String, DriveResumeMetrics>();
        writeToFile();
        return metric;
    }

    @Override
    public List<String> getJobTags() {
        return driveResumesEvents;
    }


    @Override
    public ResourceUsageType getMetricSource() {
        return ResourceUsageType.DriveResume;
    }

    /**
     * Serializes every entry under its tag and writes the result to the file. If any entry's
     * toJson returns null, nothing is written and the file keeps its previous contents.
     */
    public final void writeToFile() {
        JSONObject serializedMetrics = new JSONObject();
        for(String key : metrics.keySet()) {
            DriveResumeMetrics metricEntry = metrics.get(key);

            JSONObject metricEntryJson = metricEntry.toJson();
            if(metricEntryJson == null) {
                return;
            }
            try {
                // A put failure skips only that key, and the remaining entries are still written.
                serializedMetrics.put(key, metricEntryJson);
            } catch (JSONException e) {
                SdkLogger.logDebug(TAG,
                        "writeToFile",
                        MessageUtils.appendExceptionMessage(e,
                                new StringBuilder().append("Couldn't store metrics for: ")
                                        .append(key)
                                        .append(": ")),
                        new Object[0]);
            }
        }

        try {
            SdkUtils.writeToSdkFile(context, METRIC_FILE_NAME,
                    serializedMetrics.toString().getBytes());
        } catch (FileNotFoundException e) {
            SdkLogger.logDebug(TAG,
                    "writeToFile",
                    MessageUtils.newStringBuilder("Error opening driver resumes metric file: ")
                            .append(e.getMessage())
                            .toString(),
                    new Object[0]);
        } catch (IOException e) {
            SdkLogger.logDebug(TAG,
                    "writeToFile",
                    MessageUtils.appendExceptionMessage(e,
                            MessageUtils.newStringBuilder("Unable to close driver resumes metric output stream: ")),
                    new Object[0]);
        }
    }

    /**
     * One tag's record, stored in JSON as "numResumes" and "averageMissedDuration".
     */
    private static class DriveResumeMetrics {
        public int resumeCount;
        public long averageMissedDuration;

        public DriveResumeMetrics(JSONObject metricObject) {
            // Both fields start at zero, so if "numResumes" parses but "averageMissedDuration" is
            // missing, the count is kept and the average stays 0.
            this.resumeCount = 0;
            this.averageMissedDuration = 0l;
            try {
                this.resumeCount = metricObject.getInt("numResumes");
                this.averageMissedDuration = metricObject.getLong("averageMissedDuration");
            } catch (JSONException e) {
                SdkLogger.logDebug("DriveResumesMetrics",
                                     "<init>",
                                     MessageUtils.appendExceptionMessage(e,
                                             MessageUtils.newStringBuilder(
                                                     "Couldn't extract field from ")
                                                     .append("JSON object when creating metric: ")),
                                     new Object[0]);
            }
        }

        public DriveResumeMetrics() {
            this.resumeCount = 0;
            this.averageMissedDuration = 0l;
        }

        public JSONObject toJson() {
            JSONObject metricObject = new JSONObject();
            try {
                metricObject.put("numResumes", resumeCount);
                metricObject.put("averageMissedDuration", averageMissedDuration);
            } catch (JSONException e) {
                SdkLogger.logDebug("DriveResumesMetrics",
                                     "toJson",
                                     MessageUtils.appendExceptionMessage(e,
                                             MessageUtils.newStringBuilder(
                                                     "Exception occurred when trying ")
                                                     .append("to convert ")
                                                     .append("DriveResumes ")
                                                     .append("metrics to JSON: ")),
                                     new Object[0]);
                // Null tells writeToFile to abandon the write.
                return null;
            }
            return metricObject;
        }

    }
}
