/*
 * Runs one background upload cycle. runJob first analyzes trips; then, unless uploading is
 * switched off, it uploads regular data, event-window data and log files and reports a WorkRequest
 * outcome. Regular types go up in batches from each type's upload watermark, and event data only
 * inside padded time ranges around events from configured detectors. Progress lives in the
 * ClientSnapshot, whose watermarks are updated and saved after every successful batch, so later
 * runs resume where this one stopped.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.amazonaws.auth.BasicAWSCredentials;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.services.GallevoWorker.WorkRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

public class UploaderTask implements SensorListener {

  /**
   * Process-wide switch; when true, the constructor skips creating the uploader and runJob returns
   * SUCCESS right after trip analysis.
   */
  public static boolean skipUpload = false;
  // padding added before and after each event when building event upload ranges
  @VisibleForTesting
  public static final long retryDelayMillis = TimeUnit.SECONDS.toMillis(12);

  /**
   * Data types eligible for regular upload; config entries naming any other type are skipped in
   * uploadData.
   */
  public static final EnumSet<DataType> uploadableTypes =
          EnumSet.copyOf(EventTypeMapper.dataKinds);


  public Context context;
  public  final   DataStore                 dataStore;
  public          SqsUploader               uploader;
  public          String                    driverId;
  public    final SharedPreferenceStore     sdk;
  /**
   * Failed batch uploads counted across every uploadDataType call on this instance; once the count
   * reaches 3, later calls fetch nothing and return RETRY.
   */
  public          int                       retryCount = 0;
  public  final   DebugDataUploader         uploadLogger;
  public          LogUploader               logFileUploader;

  /**
   * The uploader stays null when uploads are disabled or no SDK key parses, which runJob answers
   * with RETRY.
   */
  public UploaderTask(Context context) {
    this.context = context;
    sdk = SharedPreferenceStore.getInstance(context);
    dataStore = DataStore.instance;
    driverId = sdk.getDriverId();
    uploadLogger = new DebugDataUploader(context, dataStore.debugDataTable);
    logFileUploader = new LogUploader(context, driverId);
    if (!skipUpload && !MetaDataFlags.isUploadDisabled(this.context)) {
      initUploader();
    }
  }

  /**
   * Uses the driver id, store and uploader exactly as given and never calls initUploader.
   */
  public UploaderTask(Context context, String driver, DataStore dStore,
                      SqsUploader uploader) {
    this.context = context;
    this.driverId = driver;

    this.dataStore = dStore;
    this.uploader = uploader;

    this.uploadLogger = new DebugDataUploader(context, dataStore.debugDataTable);
    this.sdk = SharedPreferenceStore.getInstance(context);
    logFileUploader = new LogUploader(context, driver);
  }

  private void initUploader() {
    String appId = sdk.getApplicationId();
    // This local shadows the driverId field; createInstance receives both the field value and the
    // configuration's driver id.
    String driverId = sdk.getConfiguration().getDriverId();
    SdkKey sdkKey = SdkUtils.parseSdkKey(sdk.getSdkConfig());
    // Without a parsed key there are no AWS credentials, so the method returns and leaves uploader
    // unset.
    if (sdkKey == null) {
      SdkLogger.logDebug("UploaderTask", "initUploader",
              "Couldn't initialize the uploader. SDK key is NULL.");
      return;
    }
    BasicAWSCredentials credentials = new BasicAWSCredentials(
            sdkKey.awsAccessKey,
            sdkKey.awsSecretKey);
    this.uploader = SqsUploader.createInstance(appId, this.driverId, driverId, sdkKey, credentials);
  }

  public WorkRequest runJob(final Job job) {

    // Trip analysis runs before the upload switches are checked, so it happens even when uploading
    // is disabled.
    new TripAnalyzerTask(this.context, this.dataStore, job).run();

    if (skipUpload || MetaDataFlags.isUploadDisabled(this.context)) {
      return WorkRequest.SUCCESS;
    }

    SdkConfig sdkConfig = SharedPreferenceStore.getInstance(context).getSdkConfig();
    UploadSdkConfig uploadSdkConfig = sdkConfig.upload;

    DeviceState deviceState = DeviceState.capture(context, uploadSdkConfig);

    // Log files and debug data can still go out without the SQS uploader; the job is then asked to
    // run again.
    if (uploader == null) {
      uploadLogFiles(job, sdkConfig, deviceState);

      SdkLogger.logDebug("UploaderTask", "runJob",
              "uploader is NULL. Cannot continue uploader task.");

      return WorkRequest.RETRY;
    }

    SdkLogger.logDebug("UploaderTask", "runJob",
            "uploaderTask running for: " + driverId);

    WorkRequest dataSuccess;
    try {
      dataSuccess = uploadData(sdkConfig, deviceState, job);
    } catch (InterruptedException e) {
      // uploadData throws InterruptedException when the Job is cancelled between batches or types;
      // log upload is then skipped.
      return WorkRequest.FAILURE;
    }
    WorkRequest logSuccess = uploadLogFiles(job, sdkConfig, deviceState);

    if (job.isCancelled()) {
      return WorkRequest.FAILURE;
    } else {
      return SdkUtils.combineResults(dataSuccess, logSuccess);
    }
  }

  public final WorkRequest uploadLogFiles(final Job job, SdkConfig sdkConfig,
                                            final DeviceState deviceState) {
    // Debug data goes through uploadDebugData after the log files, and its outcome does not affect
    // the returned result.
    WorkRequest success = this.logFileUploader.uploadLogForNonNullAndNullDriverID(
      SdkUtils.getLoggingConfig(sdkConfig), deviceState, job);
    this.uploadLogger.uploadDebugData(sdkConfig.upload);
    return success;
  }

  public final WorkRequest uploadData(SdkConfig sdkConfig, DeviceState deviceState, Job job)
          throws InterruptedException {
    UploadSdkConfig uploadConfig = sdkConfig.upload;
    DataPointFetcher dataFetcher = new DataPointFetcher(dataStore, sdkConfig);
    ClientSnapshot snapshot = dataStore.getClientSnapshot();
    long initBytesSent = uploader.bytesSent;

    WorkRequest uploadResult = WorkRequest.SUCCESS;
    //
    // Upload all immediate data types.
    //
    List<DataTypeUploadConfig> uploadConfigs = uploadConfig.enabledTypesUploadConfig;

    if (uploadConfigs != null && !uploadConfigs.isEmpty()) {
      for (DataTypeUploadConfig fullConfig : uploadConfigs) {
        if (job.isCancelled()) {
          throw new InterruptedException();
        }
        if (!uploadableTypes.contains(fullConfig.dataType)) {
          // skip data types this SDK does not upload
          continue;
        }
        DataType dataType = fullConfig.dataType;
        // ClientSnapshot is handled after the data and event uploads, further below, rather than
        // in this loop.
        if (dataType == null || dataType == DataType.ClientSnapshot) {
          continue;
        }
        // The resolved timestamp reaches fetchData as uploadStartTime, alongside the type's
        // watermark.
        long uploadStartTime = DataTimestamps.resolveTimestamp(fullConfig, deviceState);
        if (uploadStartTime <= 0) {
          // nothing to upload for this type
          continue;
        }
        uploadResult = uploadDataType(dataType, dataFetcher, snapshot, uploadStartTime,
                deviceState, null, job, false);
        // The first type that does not succeed stops the loop; batches already uploaded keep their
        // saved watermarks.
        if (uploadResult != WorkRequest.SUCCESS) {
          break;
        }
      }
    }

    // A failed or retried regular upload returns before event data and the snapshot are handled.
    if (uploadResult != WorkRequest.SUCCESS) {
      return uploadResult;
    }

    WorkRequest eventUploadResult = WorkRequest.SUCCESS;
    EventDataUploadConfig eventDataUploadConfig = uploadConfig.eventDataUploadConfig;
    if (eventDataUploadConfig != null) {
      List<String> eventDetectorIds = eventDataUploadConfig.eventDetectorIds;
      List<DataTypeUploadConfig> configs = eventDataUploadConfig.enabledUploadTypes;
      if (configs != null && eventDetectorIds != null &&
              !configs.isEmpty() && !eventDetectorIds.isEmpty()) {
        // equivalent to the minimum timestamp in snapshot.eventDataUploadWatermarks
        long lastEventUploadTimestamp = Long.MAX_VALUE;
        for (DataTypeUploadConfig config : configs) {
          if (config.dataType == null) {
            continue;
          }
          long tempTimestamp = snapshot.getEventDataUploadWatermark(config.dataType);
          if (lastEventUploadTimestamp > tempTimestamp) {
            lastEventUploadTimestamp = tempTimestamp;
          }
        }
        List<TimeRange> uploadRanges = new ArrayList<>();
        long currentTimestamp = TimeProvider.getTimestamp();
        // Only the first trip returned for the window is used; its end caps the event scan, so
        // events after that trip wait for a later cycle.
        List<Trip> earliestTrips = dataStore.getTrips(lastEventUploadTimestamp, currentTimestamp, 1);
        Trip earliestTrip = earliestTrips.isEmpty() ? null : earliestTrips.get(0);
        if (earliestTrip != null) {
          DataStoreIterator<Event> eventIterator = new DataStoreIterator<>(dataStore, Event.class,
                  lastEventUploadTimestamp, earliestTrip.timestampEnd, 2000);
          TimeRange currentTimeRange = null;
          while (eventIterator.hasNext()) {
            Event event = eventIterator.next();
            String eventDetectorId = event.eventDetectorId;
            if (!eventDetectorIds.contains(eventDetectorId)) {
              continue;
            }
            // Example with 12,000 ms padding: events 100,000 to 105,000 and 110,000 to 120,000
            // give 88,000 to 117,000 and 98,000 to 132,000, which merge into 88,000 to 132,000. An
            // event at 150,000 starts at 138,000, so the merged range is stored and a new one
            // begins. A padded range wholly inside the current one is dropped as already covered.
            // Merging relies on events arriving in ascending time order.
            long eventBeginTimestamp = event.timestamp - retryDelayMillis;
            long eventEndTimestamp = event.timestampEnd + retryDelayMillis;
            if (currentTimeRange == null) {
              currentTimeRange = new TimeRange(eventBeginTimestamp, eventEndTimestamp);
            } else if (eventBeginTimestamp < currentTimeRange.end &&
                    eventEndTimestamp > currentTimeRange.end) {
              // if new range intersects the prev range, merge it
              TimeRange newRange = new TimeRange(currentTimeRange.start, eventEndTimestamp);
              currentTimeRange = newRange;
            } else if (eventBeginTimestamp > currentTimeRange.end) {
              uploadRanges.add(currentTimeRange);
              currentTimeRange = new TimeRange(eventBeginTimestamp, eventEndTimestamp);
            }
          }
          if (currentTimeRange != null) {
            uploadRanges.add(currentTimeRange);
          }
        }
        if (uploadRanges.isEmpty()) {
          eventUploadResult = WorkRequest.SUCCESS;
        } else {
          for (DataTypeUploadConfig config : configs) {
            // A type is skipped without network or when its Wi-Fi or charging requirement fails
            // shouldEmit; event mode fetches by ranges, so the start time is -1.
            if (config.dataType == null || !deviceState.networkConnected ||
                    !DataTimestamps.shouldEmit(Boolean.TRUE.equals(config.onlyOnWifi),
                            Boolean.TRUE.equals(config.onlyWhenCharging),
                            deviceState)) {
              continue;
            }
            eventUploadResult = uploadDataType(config.dataType, dataFetcher, snapshot,
                    -1, deviceState, uploadRanges, job, true);
            if (eventUploadResult != WorkRequest.SUCCESS) {
              break;
            }
          }
        }
      }
    }

    if (eventUploadResult != WorkRequest.SUCCESS) {
      return eventUploadResult;
    }

    // The snapshot time is refreshed before the optional upload and the local save, so both carry
    // this cycle's time.
    snapshot.timestamp = TimeProvider.getTimestamp();

    if (job.isCancelled()) {
      throw new InterruptedException();
    }
    // The snapshot is sent only when ClientSnapshot is among the enabled types, and its returned
    // watermark is unused; it is saved locally either way.
    if (uploadConfigs != null) {
      boolean shouldUploadSnapshot = false;
      for (DataTypeUploadConfig config : uploadConfigs) {
        if (config.dataType == DataType.ClientSnapshot) {
          shouldUploadSnapshot = true;
          break;
        }
      }
      if (shouldUploadSnapshot) {
        uploader.uploadDataPoints(Collections.singletonList((DataPoint) snapshot), job);
      }
    }
    dataStore.savePoint(snapshot);
    dataStore.maybeFlush(true);
    long bytesSentInCurrentCycle = uploader.bytesSent - initBytesSent;
    SdkLogger.logDebug("UploaderTask", "uploadData",
            "Uploaded bytes in this cycle: %d", bytesSentInCurrentCycle);

    return WorkRequest.SUCCESS;
  }

  public final WorkRequest uploadDataType(DataType dataType, DataPointFetcher dataFetcher,
                                     ClientSnapshot snapshot, long uploadStartTime,
                                     DeviceState deviceState, List<TimeRange> eventTimeRanges,
                                     Job job, boolean eventData) {

    // Each pass uploads one batch, and the saved watermark moves the next fetch past it. The loop
    // ends on an empty fetch or at three failures in total; cancellation returns RETRY.
    while (retryCount < 3) {

      if (job.isCancelled()) {
        return WorkRequest.RETRY;
      }

      List<? extends DataPoint> data;
      if (eventData) {
        // Example: ranges 0 to 50, 60 to 100 and 120 to 150 with watermark 70 skip the first
        // range, trim the second to 71 to 100 and keep the third whole.
        long watermark = snapshot.getEventDataUploadWatermark(dataType);
        List<TimeRange> fetchEventRanges = new ArrayList<>();
        int i;
        for (i = 0; i < eventTimeRanges.size(); i++) {
          TimeRange timeRange = eventTimeRanges.get(i);
          if (timeRange.end > watermark) {
            break;
          }
        }
        if (i < eventTimeRanges.size()) {
          TimeRange firstNonWatermarkedRange = eventTimeRanges.get(i);
          TimeRange after = new TimeRange(Math.max(watermark + 1, firstNonWatermarkedRange.start),
                  firstNonWatermarkedRange.end);
          fetchEventRanges.add(after);
          i++;
          if (i < eventTimeRanges.size()) {
            fetchEventRanges.addAll(eventTimeRanges.subList(i, eventTimeRanges.size()));
          }
        }
        data = dataFetcher.fetchPointsForRanges(dataType, fetchEventRanges);
      } else {
        // Adding 1 keeps the point at the watermark itself from being sent again.
        long lastTimestamp = snapshot.getUploadWatermark(dataType) + 1;
        data = dataFetcher.fetchData(dataType, lastTimestamp, uploadStartTime, 10000);
      }
      if (data.isEmpty()) {
        break;
      }

      long startTime = TimeProvider.getTimestamp();
      long initialSentByteCount = uploader.bytesSent;
      // A non-positive returned watermark marks the batch as failed; the watermark is then
      // unchanged, so the next pass refetches the same points.
      long newWatermark = uploader.uploadDataPoints(data, job);
      long duration = TimeProvider.getTimestamp() - startTime;
      // count the failure and try again
      if (newWatermark <= 0) {
        retryCount++;
        sendNetworkEvent(false, duration, deviceState, 0);
        continue;
      }
      long length = uploader.bytesSent - initialSentByteCount;
      sendNetworkEvent(true, duration, deviceState, length);
      SdkLogger.logDebug("UploaderTask", "uploadDataAndSaveSnapshot",
              "Uploader Task: length="+length + " dataType= upload");
      // Upload latency is recorded per trip only for regular trip uploads, measured from each
      // trip's end time to now.
      if (dataType == DataType.Trip && !eventData) {
        TripInternalDataLogger tripInternalDataLogger =
          GallevoImpl.sInstance.getInternalDataLogger();
        for (DataPoint trip : data) {
          long latency = TimeProvider.getTimestamp() - ((Trip) trip).timestampEnd;
          tripInternalDataLogger.recordInternalData("tripUploadLatency", latency);
        }
      }

      // Regular uploads store the last fetched point's timestamp and the returned watermark; event
      // uploads move only the per-type event watermark that uploadData reads for its scan start.
      long lastDataPointTimestamp = data.get(data.size() - 1).timestamp;
      if (eventData) {
        snapshot.setEventDataUploadWatermark(dataType, newWatermark);
      } else {
        snapshot.setMaxSavedTimestamp(dataType, lastDataPointTimestamp);
        snapshot.setUploadWatermark(dataType, newWatermark);
      }
      // The snapshot is saved and flushed after every batch so later passes and later runs start
      // from the new watermarks.
      snapshot.timestamp = TimeProvider.getTimestamp();
      dataStore.savePoint(snapshot);
      dataStore.maybeFlush(true);
      SdkLogger.logDebug("UploaderTask", "uploadDataAndSaveSnapshot",
          "Updated watermark: " + newWatermark);
    }
    // Reached when retries ran out; an empty fetch with fewer than three failures counts as
    // success.
    if (retryCount >= 3) {
      return WorkRequest.RETRY;
    }
    return WorkRequest.SUCCESS;
  }
  /**
   * Broadcasts action network_event locally with a DetectorState holding success, Wi-Fi state,
   * bytes sent and duration; failures report zero bytes.
   */
  public final void sendNetworkEvent(boolean success, long duration, DeviceState deviceState,
                                long length) {
    SdkLocalBroadcastManager localBroadcastManager =
            SdkLocalBroadcastManager.getInstance(context);
    DetectorState detectorState =
            new DetectorState("upload",
                    success,
                    deviceState.wifiConnected,
                    length,
                    duration);
    Intent intent = new Intent();
    intent.setAction("network_event");
    intent.putExtra("network_event", detectorState);
    localBroadcastManager.sendBroadcast(intent);
  }
}
