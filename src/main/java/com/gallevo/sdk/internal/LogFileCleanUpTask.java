/*
 * Prunes buffered log files on disk for each log level and returns a work result. For each level's
 * directory it deletes uploaded files, badly named files and files older than the configured
 * retention. It then deletes the smallest-named files until the rest fit both a byte limit and a
 * file-count limit, each derived from the level's buffer size. Cancellation is checked before each
 * deletion step; a cancelled worker ends the run with FAILURE and leaves later levels untouched.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.services.GallevoWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

public class LogFileCleanUpTask {

  public final String logFileName;
  public Context context;

  public LogFileCleanUpTask(Context context, String logFileName) {
    this.context = context;
    this.logFileName = logFileName;
  }

  @VisibleForTesting
  public GallevoWorker.WorkRequest cleanUpLogs(@Nullable String dataTokenUUID, Job worker) {
    SdkLogConfig logConfig =
        SdkUtils.getLoggingConfig(SharedPreferenceStore.getInstance(context).getSdkConfig());
    // Retention comes from the SDK log config in days; for example, 3 days becomes 259200000 ms.
    final long MAX_RETENTION_MILLIS =
        TimeUnit.DAYS.toMillis(logConfig.maxRetentionDays.shortValue());

    for (BufferedLogLevel logLevel : BufferedLogLevel.values()) {
      File parentLogDirectory = LogFileStore.getLogDirectory(context, dataTokenUUID, logLevel);
      if (!parentLogDirectory.exists()) {
        continue;
      }
      // Read once per directory, so every file in one level is judged against the same instant.
      final long currentTimestamp = TimeProvider.getTimestamp();
      File[] files = parentLogDirectory.listFiles();
      ArrayList<File> validLogFiles = new ArrayList<>();
      long totalLogFileSize = 0;
      for (File logFile : files) {
        // Interrupted worker.
        if (worker.isCancelled()) {
          return GallevoWorker.WorkRequest.FAILURE;
        }
        // A file named current.txt is left in place and is not counted toward the size or count
        // limits.
        if (logFile.getName().equals("current.txt")) {
          continue;
        }
        if (logFile.getName().startsWith("uploaded_")) {
          deleteFile(logFile);
          continue;
        }
        if (!logFile.getName().endsWith(".txt")) {
          deleteInvalidFile(logFile);
          continue;
        }
        String[] separate = logFile.getName().split(".txt");
        if (separate.length > 0) {
          try {
            // The text before the .txt suffix must parse as a long timestamp, e.g. 5000.txt gives
            // 5000; names that fail to parse are removed as invalid.
            long fileBatchTimestamp = Long.parseLong(separate[0]);
            // With a retention of 1000 ms at time 10000, a file stamped 8999 is deleted and one
            // stamped 9000 is kept.
            if (fileBatchTimestamp < (currentTimestamp - MAX_RETENTION_MILLIS)) {
              deleteFile(logFile);
            } else {
              validLogFiles.add(logFile);
              totalLogFileSize += logFile.length();
            }
          } catch (NumberFormatException exception) {
            deleteInvalidFile(logFile);
          }
        } else {
          deleteInvalidFile(logFile);
        }
      }

      int numLogFiles = validLogFiles.size();
      // Sort valid log files, newest first.
      Collections.sort(validLogFiles, Collections.reverseOrder());
      // Delete the oldest files while the total size is over the limit.
      long bufferMaxSize =
          (logLevel.resolveBufferSize(context) * 256000L) / 50L;
      // The byte limit is the buffer size times 256000 divided by 50, e.g. a size of 10 gives
      // 51200 bytes. File ordering compares path names, so after the reverse sort the last element
      // has the smallest name and is removed first.
      while (numLogFiles > 0 && totalLogFileSize > bufferMaxSize) {
        // Interrupted worker.
        if (worker.isCancelled()) {
          return GallevoWorker.WorkRequest.FAILURE;
        }

        // The size is subtracted before deleting, so the running total drops even when the delete
        // fails and is only logged.
        long fileSize = validLogFiles.get(numLogFiles - 1).length();
        totalLogFileSize -= fileSize;
        deleteFile(validLogFiles.get(numLogFiles - 1));
        validLogFiles.remove(numLogFiles - 1);
        --numLogFiles;
      }
      // Keep at most as many files as the buffer size allows, deleting the oldest ones.
      int maxLogFiles = logLevel.resolveBufferSize(context);
      // Walking down from the end keeps the earlier indices valid; with 7 files and a limit of 5,
      // indices 6 and 5 are deleted, keeping the five largest names.
      for (int i = numLogFiles - 1; i >= maxLogFiles; --i) {
        // Interrupted worker.
        if (worker.isCancelled()) {
          return GallevoWorker.WorkRequest.FAILURE;
        }
        deleteFile(validLogFiles.get(i));
        validLogFiles.remove(i);
      }
    }
    return GallevoWorker.WorkRequest.SUCCESS;
  }

  public final void deleteInvalidFile(File logFile) {
    SdkLogger.logWarning("LogFileCleanUpTask", "deleteInvalidFile", "Invalid file name: " + logFile.getName());
    deleteFile(logFile);
  }

  /**
   * A failed delete is only logged, and callers carry on either way.
   */
  public final void deleteFile(File logFile) {
    if (!logFile.delete()) {
      SdkLogger.logWarning("LogFileCleanUpTask", "deleteFile", "Unable to delete file:" + logFile.getName());
    }
  }
}
