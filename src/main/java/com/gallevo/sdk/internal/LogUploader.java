/*
 * Uploads archived, gzipped log files for each buffered log level and keeps running counters about
 * what was sent. uploadLogs walks the levels, flushing each one's buffer and deciding from the
 * config and device state whether it may be sent now. For a level that may be sent, it rotates
 * current.txt and posts each archive in name order through buildUploadJson and the HTTP provider,
 * renaming sent files with an uploaded_ prefix. buildUploadJson decompresses a file, reads its
 * header line and first and last parseable entries, and wraps the entry lines into a JSON array
 * beside a key object built from the header. The public counters are instance state shared between
 * the two: buildUploadJson sets pointsInFile and firstEntryTimestamp, and uploadLogs reads them
 * right after each call.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoConfiguration;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.internal.LogHeader.LogHeaderKey;
import com.gallevo.sdk.services.GallevoWorker.WorkRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import kotlinx.coroutines.Job;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {
    /**
     * Reset by uploadLogs before each file and incremented by buildUploadJson once per line
     * separator it turns into a comma.
     */
    public int pointsInFile = 0;
    /**
     * Incremented on every non-200 response. uploadLogs returns RETRY once it reaches 3.
     */
    public int retryCount = 0;
    public int uploadedPoints = 0;
    public int filesUploaded = 0;
    public long bytesUploaded = 0;
    /**
     * Name-derived timestamp of the last file posted for the current level, used only in the
     * summary log.
     */
    public long lastTimestampUploaded = 0;
    /**
     * Timestamp of the first parseable entry of the most recently built payload. uploadLogs
     * compares it with the level's content timestamp.
     */
    public long firstEntryTimestamp = 0;
    /**
     * Set true at the start of each level and cleared when a file's first entry is newer than the
     * content timestamp, which ends that level's file loop.
     */
    public boolean uploading = false;
    /**
     * Only ever incremented, at each successful post, so it counts posts over the life of this
     * instance.
     */
    public int uploadCount = 0;

    public final String uploadedBy;
    public final Context context;

    public LogUploader(Context context, String uploadedBy)
    {
        this.uploadedBy = uploadedBy;
        this.context = context;
    }

    /**
     * Returns the JSON string to post, or an empty string when there is nothing to send: no
     * content, no newline, no parseable header, nothing after the header line, or no
     * newline-terminated entry that parses.
     */
    public final String buildUploadJson(int level, InputStream is)
            throws IOException, JSONException {
        byte[] gzipData = SdkUtils.readAllBytes(is);
        ByteArrayInputStream bais = new ByteArrayInputStream(gzipData);
        GZIPInputStream gzipIn = new GZIPInputStream(bais);

        byte[] data = SdkUtils.readAllBytes(gzipIn);
        String fileContents = new String(data, Charset.forName("UTF-8"));
        if(fileContents.length() <= 0)
        {
            return "";
        }

        int idx = fileContents.indexOf('\n');
        if (idx == -1)
        {
            return "";
        }
        String headerString = fileContents.substring(0, idx);
        LogHeader header = LogHeader.fromJson(headerString);
        if(header == null)
        {
            return "";
        }

        // Older files may lack an application id. When the SDK was set up internally, a copy of
        // the header is filled from the stored configuration and preferences.
        if (header.applicationId == null) {
            Context context = this.context;
            SharedPreferenceStore store = SharedPreferenceStore.getInstance(context);
            if (store.isSdkSetupInternally()) {
                String driverId = store.getConfiguration().getDriverId();
                String applicationId = store.getApplicationId();
                header = new LogHeader(header, driverId, applicationId);
            }
        }

        if(idx == fileContents.length() - 1)
        {
            return "";
        }
        fileContents = fileContents.substring(idx + 1,
                fileContents.length());

        int start = -1;
        int end;
        // start begins at 0, the first character after the header line.
        start++;
        end = fileContents.indexOf('\n', start);

        SdkLogEntry first = null;

        // Scans forward line by line, skipping lines that do not parse, until one entry parses.
        // Only lines ending in a newline are tried here.
        while (first == null)
        {
            if (end == -1)
            {
                return "";
            }
            String firstStr = fileContents.substring(start, end);
            try
            {
                first = SdkLogEntry.fromJson(firstStr);
            }catch(JSONException ex)
            {
                // lines that cannot be parsed are skipped
            }
            start = end;
            start++;
            end = fileContents.indexOf('\n', start);

        }
        start = fileContents.length();
        SdkLogEntry last = null;

        // Scans backward from the end of the content. For "a\nb\n" the first candidate is the
        // empty text after the final newline, which does not yield an entry, so the scan moves
        // back and parses "b". With no earlier newline left, the first entry is reused.
        while (last == null)
        {
            end = fileContents.lastIndexOf('\n', start - 1 );
            if (end == -1)
            {
                last = first;
            }
            else
            {
                String lastStr = fileContents.substring(end + 1, start);
                try
                {
                    last = SdkLogEntry.fromJson(lastStr);
                }catch(JSONException ex)
                {
                    // lines that cannot be parsed are skipped
                }
                start = end;
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // Puts a comma before every newline except one in the final position and counts each in
        // pointsInFile. For "a\nb\n" this builds "[a,\nb\n", which becomes "[a,\nb]" once the last
        // character is swapped for "]", with pointsInFile at 1.
        for (int i = 0; i < fileContents.length(); i++)
        {
            if (fileContents.charAt(i) == '\n'
                    && i != fileContents.length() - 1)
            {
                builder.append(',');
                pointsInFile++;
            }
            builder.append(fileContents.charAt(i));
        }
        String points = builder.toString();
        points = points.substring(0, points.length() - 1);
        points = MessageUtils.concat(points, "]");

        JSONObject uploadObject = new JSONObject();
        String uploadedByString = uploadedBy;
        long firstRecordTs = first.timestamp;
        long lastRecordTs = last.timestamp;
        JSONObject jsonObject = new JSONObject();
        try
        {

            jsonObject.put(LogHeaderKey.BUILD_VERSION.key, header.buildVersion);
            jsonObject.put(LogHeaderKey.DEVICE_VERSION.key, header.deviceVersion);
            jsonObject.put(LogHeaderKey.DEVICE_TYPE.key, header.deviceType);
            jsonObject.put(LogHeaderKey.INSTALLATION_ID.key, header.installationId);
            jsonObject.put(LogHeaderKey.PACKAGE_NAME.key, header.packageName);
            // org.json's put with a null value removes the key, so JSONObject.NULL is used to keep
            // the key present with an explicit null.
            if (header.applicationId == null) {
                jsonObject.put(LogHeaderKey.APPLICATION_ID.key, JSONObject.NULL);
            } else {
                jsonObject.put(LogHeaderKey.APPLICATION_ID.key, header.applicationId);
            }
            if (header.userId == null) {
                jsonObject.put(LogHeaderKey.USER_ID.key, JSONObject.NULL);
            } else {
                jsonObject.put(LogHeaderKey.USER_ID.key, header.userId);
            }
            if (header.appVersion == null) {
                jsonObject.put(LogHeaderKey.APP_VERSION.key, JSONObject.NULL);
            } else {
                jsonObject.put(LogHeaderKey.APP_VERSION.key, header.appVersion);
            }
            if (header.driverId == null) {
                jsonObject.put(LogHeaderKey.DRIVER_ID.key, JSONObject.NULL);
            } else {
                jsonObject.put(LogHeaderKey.DRIVER_ID.key, header.driverId);
            }
            jsonObject.put(LogHeaderKey.FILE_START_TIMESTAMP.key, firstRecordTs);
            jsonObject.put(LogHeaderKey.FILE_END_TIMESTAMP.key, lastRecordTs);
            jsonObject.put(LogHeaderKey.LEVEL.key, level);
            jsonObject.put(LogHeaderKey.UPLOADED_BY.key, uploadedByString);
            jsonObject.put(LogHeaderKey.LOG_VERSION.key, 1);
        }catch (JSONException ex) {
            SdkLogger.logWarning("LogHeader", "getUploadJson", MessageUtils.appendExceptionMessage(ex, MessageUtils.newStringBuilder("Exception occurred when trying to convert localStorageHeader to UploadHeader: ")));
            ErrorLogger.reportError(ex);
            jsonObject = null;
        }

        // The entry array is stored as a string value, so it is sent as escaped JSON text inside
        // the envelope, not as a nested array.
        uploadObject.put("type", "SdkLog");
        uploadObject.put("key", jsonObject);
        uploadObject.put("value", points);
        // Recorded for uploadLogs, which uses it to decide whether this file may be posted yet.
        firstEntryTimestamp = first.timestamp;
        long lastEntryTimestamp = last.timestamp;
        return uploadObject.toString();
    }

    /**
     * Logs the name as improper, then deletes the file. getFileTimestamp calls it for names that
     * do not parse.
     */
    public final void deleteFile(File file) {
        SdkLogger.logWarning("LogFileUploader", "deleteFile", MessageUtils.newStringBuilder("Improper File Name ").append(file.getName()).toString());
        if(!file.delete())
        {
            SdkLogger.logWarning("LogFileUploader", "deleteFile", MessageUtils.newStringBuilder("Unable to delete ").append(file.getName()).append("file").toString());
        }
    }

    /**
     * Derives a file's timestamp from its name: archives are named <timestamp>.txt, so "12345.txt"
     * gives 12345. A name without the suffix or with a non-numeric prefix deletes the file and
     * returns -1.
     */
    public final long getFileTimestamp(File f) {
        try {
            if(!f.getName().endsWith(".txt"))
            {
                deleteFile(f);
                return -1;
            }
            String[] timestampSplit = f.getName().split(".txt");

            if(timestampSplit.length > 0)
            {
                return Long.parseLong(timestampSplit[0]);
            }
            deleteFile(f);
            return -1;

        }catch(NumberFormatException ex)
        {
            deleteFile(f);
            return -1;
        }
    }

    /**
     * Where SDK logs are posted.
     */
    public static final String LOG_UPLOAD_URL = "https://sdk-api.example/v1/sdk_log";

    /**
     * Uploads the logs kept for this uploader's driver, then the ones written while no driver was
     * known. Levels up to the config's upload level go now; up to its save level only when a
     * debug upload was asked for. Stops at the first result that is not SUCCESS.
     */
    public WorkRequest uploadLogForNonNullAndNullDriverID(SdkLogConfig sdkLogConfig,
                                                          DeviceState deviceState, Job workerJob) {
        // The SDK key from the stored configuration is passed as the signature key, or null when
        // no configuration is stored.
        GallevoConfiguration configuration = SharedPreferenceStore.getInstance(context).getConfiguration();
        String signatureVerificationKey = configuration == null ? null : configuration.getSdkKey();
        WorkRequest result = uploadLogs(LOG_UPLOAD_URL, uploadedBy, sdkLogConfig.uploadLevel,
                sdkLogConfig.saveLevel, deviceState, sdkLogConfig, signatureVerificationKey, workerJob);
        if (result != WorkRequest.SUCCESS) {
            return result;
        }
        // The second pass uses a null driver id, which getDriverDirectory turns into the directory
        // named "null".
        return uploadLogs(LOG_UPLOAD_URL, null, sdkLogConfig.uploadLevel, sdkLogConfig.saveLevel,
                deviceState, sdkLogConfig, signatureVerificationKey, workerJob);
    }

    /**
     * Processes each level in turn and returns FAILURE on cancellation or the first non-SUCCESS
     * file result. Otherwise it returns SUCCESS after all levels.
     */
    @VisibleForTesting
    public WorkRequest uploadLogs(String url, @Nullable String driverId, LogSeverity contentLoggingLevel, LogSeverity chargeTriggeredLoggingLevel,
                                  DeviceState deviceState, SdkLogConfig sdkLogConfig, String signatureVerificationKey, Job workerJob) {

        for(BufferedLogLevel level : BufferedLogLevel.values())
        {
            uploading = true;
            // Flushing first moves this level's buffered entries into current.txt, so
            // archiveCurrentFile below can turn them into an uploadable archive.
            SdkUtils.flushBuffer(level);
            if(workerJob.isCancelled())
            {
                return WorkRequest.FAILURE;
            }
            // contentTimestamp of -1 skips the level. A level within the content level uses the
            // current time when shouldEmit passes with every check not set to Never. Otherwise it
            // uses debugValue if that is positive and shouldEmit passes with only the checks set
            // to Always. A level above the content level but within the charge-triggered level can
            // only get debugValue, under the same Always rule.
            long contentTimestamp = -1;
            if (contentLoggingLevel != null &&
                    level.getValue() <= contentLoggingLevel.value) {
                if (DataTimestamps.shouldEmit(
                        sdkLogConfig.wifiStateCheck != ThreeStateMode.Never,
                        sdkLogConfig.chargingStateCheck != ThreeStateMode.Never,
                        deviceState)) {
                    contentTimestamp = TimeProvider.getTimestamp();
                } else if (deviceState.debugValue > 0L && DataTimestamps.shouldEmit(
                        sdkLogConfig.wifiStateCheck == ThreeStateMode.Always,
                        sdkLogConfig.chargingStateCheck == ThreeStateMode.Always,
                        deviceState)) {
                    contentTimestamp = deviceState.debugValue;
                }
            } else if (deviceState.debugValue > 0L && level.getValue() <= chargeTriggeredLoggingLevel.value && DataTimestamps.shouldEmit(
                    sdkLogConfig.wifiStateCheck == ThreeStateMode.Always,
                    sdkLogConfig.chargingStateCheck == ThreeStateMode.Always,
                    deviceState)) {
                contentTimestamp = deviceState.debugValue;
            }

			/* Do not upload the current.txt. If a current.txt is
			 * present, zip it first so that it can be uploaded right away.
			 */
            if(contentTimestamp >= 0) {

                LogFileStore.archiveCurrentFile(context, driverId, level);

                final File logDir = LogFileStore.getLogDirectory(context, driverId, level);
                if(!logDir.exists())
                {
                    continue;
                }

                File[] files = logDir.listFiles();
                // Names are compared as text, so numeric archive names of equal length come oldest
                // first.
                Arrays.sort(files);

                // Per-level counters, reset so the summary log below reflects only this level.
                uploadedPoints = 0;
                filesUploaded = 0;
                bytesUploaded = 0;
                lastTimestampUploaded = 0;
                for(int i = 0; i < files.length && uploading; i++)
                {
                    // The prefix tests must come before getFileTimestamp, because it deletes any
                    // name it cannot parse; "current.txt" and uploaded_ files are skipped without
                    // being touched.
                    while(i < files.length && (files[i].getName().startsWith("uploaded_") || files[i].getName().startsWith("current.txt") || getFileTimestamp(files[i]) <= 0)){
                        i++;
                    }

                    if(i >= files.length)
                    {
                        break;
                    }

                    final File currentFile = files[i];
                    long fileTimestamp = getFileTimestamp(currentFile);
                    String payload = "";
                    pointsInFile = 0;
                    try {
                        // On a read or JSON error payload stays empty, which is treated as success
                        // below, so the file is left unrenamed on disk and the loop moves on.
                        payload = buildUploadJson(level.getValue(), new FileInputStream(currentFile));
                    }catch(IOException ex){
                        ErrorLogger.reportError(ex);
                        SdkLogger.logWarning("LogFileUploader", "readFromFile", "Unable to read in a File:"+level);
                    }catch(JSONException ex){
                        ErrorLogger.reportError(ex);
                        SdkLogger.logWarning("LogFileUploader", "readFromFile", "Unable to make jsonObject of Sdklog:"+level);
                    }
                    final String jsonPayload = payload;
                    WorkRequest workRequest = WorkRequest.SUCCESS;
                    if (jsonPayload.length() == 0) {
                        workRequest = WorkRequest.SUCCESS;
                    }
                    else
                    {
                        upload:
                        if(contentTimestamp >= firstEntryTimestamp) {
                            while (retryCount < 3) {
                                if(workerJob.isCancelled())
                                {
                                    workRequest = WorkRequest.FAILURE;
                                    break upload;
                                }
                                // The provider is cast to the default implementation to reach
                                // postLog, and only the status code of the response is used.
                                int responseCode = ((SdkHttpFunctions.DefaultHttpFunctionProvider) SdkHttpFunctions.provider).postLog("sdkLog", context, url, jsonPayload, signatureVerificationKey).statusCode;

                                if (responseCode != 200) {
                                    retryCount++;
                                    SdkLogger.logWarning("LogFileUploader", "uploadFile", "SdkLog upload failed with status: %d", responseCode);
                                } else {
                                    // On 200 the counters are updated and the file is renamed with
                                    // the uploaded_ prefix, so later passes skip it.
                                    lastTimestampUploaded = fileTimestamp;
                                    uploadedPoints += pointsInFile;
                                    filesUploaded++;
                                    uploadCount++;
                                    bytesUploaded += currentFile.length();
                                    if (!currentFile.renameTo(new File(logDir, MessageUtils.newStringBuilder("uploaded_").append(currentFile.getName()).toString()))) {
                                        SdkLogger.logWarning("LogFileUploader", "uploadFile", MessageUtils.newStringBuilder("Unable to rename Current file:").append(currentFile.getName()).toString());
                                    }
                                    break;
                                }
                            }
                            // Three accumulated failures produce RETRY, which is returned right
                            // after and stops all remaining files and levels.
                            if (retryCount >= 3) {
                                workRequest = WorkRequest.RETRY;
                            }
                            else{
                                workRequest = WorkRequest.SUCCESS;
                            }

                        }
                        else
                        {
                            uploading = false;
                            workRequest = WorkRequest.SUCCESS;
                        }
                    }

                    if(workerJob.isCancelled())
                    {
                        return WorkRequest.FAILURE;
                    }
                    if (workRequest != WorkRequest.SUCCESS){
                        return workRequest;
                    }
                }

                // The summary is logged only when at least one line separator was counted for this
                // level.
                if (uploadedPoints > 0) {
                    SdkLogger.logDebug("LogFileUploader", "uploadLog",
                            "Uploaded Log data: points: %d  files: %d  bytes: %d  lastTimestampUploaded: %d  for Level %s ",
                            uploadedPoints, filesUploaded, bytesUploaded,
                            lastTimestampUploaded, level.name());
                }
            }
        }
        return WorkRequest.SUCCESS;
    }
}
