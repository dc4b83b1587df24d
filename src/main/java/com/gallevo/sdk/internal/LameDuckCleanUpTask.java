package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;

import com.amazonaws.auth.BasicAWSCredentials;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.services.GallevoWorker;

import java.io.File;
import java.util.EnumSet;
import java.util.List;

import kotlinx.coroutines.Job;

/**
 * Cleans up drivers that are no longer logged in on this installation. Pending data of such a
 * driver is uploaded first; once nothing is left to upload (or uploads are disabled), the
 * driver's database and log folder are deleted.
 */
public class LameDuckCleanUpTask implements SensorListener {
	/**
	 * Constraints are a copy, so changes here do not affect the job type's own constraints.
	 */
	public static final Constraints constraints = PreferentialJobScheduler.JobType
			.LAME_DUCK_WATERMARK.getRequiredConstraintsCopy();
	/**
	 * Only these data types can keep a driver's installation from being deleted.
	 */
	public static final EnumSet<DataType> allowedDataTypes = EnumSet.copyOf(EventTypeMapper.dataKinds);
	public Context context;
	public String driverId;

	public LameDuckCleanUpTask(Context context, String driverId) {
		this.context = context;
		this.driverId = driverId;
	}

	public static GallevoWorker.WorkRequest runCleanUpFromData(Context context, Data inputData, Job job) {
		// Driver ids travel as one comma-separated string. Missing input data gives FAILURE.
		String[] driverLameDuckIds = inputData != null ? TextUtils.split(inputData.getString(BUNDLE_DRIVER_IDS_KEY), ",") : null;
		return runCleanUpTask(context, driverLameDuckIds, job);
	}

	public static GallevoWorker.WorkRequest runCleanUpTask(Context context, String[] driverLameDuckIds, Job job) {
		if (driverLameDuckIds == null) {
			SdkLogger.logDebug("LameDuckCleanUpTask", "runCleanUpTask", "Couldn't fetch the driver id for lame duck task.");
			return GallevoWorker.WorkRequest.FAILURE;
		}
		// Stops at the first driver that does not succeed, so later ids are not processed in this
		// run.
		for (String driverId: driverLameDuckIds) {
			LameDuckCleanUpTask cleanUpTask = new LameDuckCleanUpTask(context, driverId);
			GallevoWorker.WorkRequest request = cleanUpTask.runJob(job);
			if (!GallevoWorker.WorkRequest.SUCCESS.equals(request)) {
				return request;
			}
		}
		return GallevoWorker.WorkRequest.SUCCESS;
	}

	private GallevoWorker.WorkRequest runJob(@NonNull Job job) {
		SdkLogger.logDebug("LameDuckCleanUpTask", "runJob", "lameDuckCleanUpTask running");

		SharedPreferenceStore sharedPreferenceStore = SharedPreferenceStore.getInstance(context);
		String sharedPreferenceDriverId = sharedPreferenceStore.getDriverId();

		// The driver currently logged in is never cleaned up.
		if (sharedPreferenceDriverId.equals(driverId)) {
			return GallevoWorker.WorkRequest.FAILURE;
		}

		DataStore dataStore = DataStore.openStore(context, driverId);
		SqsUploader uploader = getUploader(dataStore, driverId, sharedPreferenceStore.getSdkConfig());

		// Upload pending data first when there is a driver to upload it for.
		if (uploader != null) {
			UploaderTask uploaderTask = new UploaderTask(context, driverId, dataStore, uploader);
			GallevoWorker.WorkRequest uploadWorkRequest = uploaderTask.runJob(job);
			if (!GallevoWorker.WorkRequest.SUCCESS.equals(uploadWorkRequest)) {
				// Just reschedule if something fails, we anyway need to clean up.
				dataStore.close();
				return GallevoWorker.WorkRequest.RETRY;
			}
		}

		SdkConfig sdkConfig = sharedPreferenceStore.getSdkConfig();

		// Check if there is essentially no data for this driver. If it is true, we simply clean
		// up the installation.
		boolean isDeleteDriverInstallation = true;
		UploadSdkConfig uploadSdkConfig = sdkConfig.upload;
		if (uploadSdkConfig != null && uploadSdkConfig.enabledTypesUploadConfig != null) {
			ClientSnapshot clientSnapshot = dataStore.getClientSnapshot();
			// Only points up to the time of this run count as pending.
			long uploadWatermarkThreshold = TimeProvider.getTimestamp();

			DataPointFetcher dataPointFetcher = new DataPointFetcher(dataStore, sdkConfig);
			for (DataTypeUploadConfig dataTypeUploadConfig:
					uploadSdkConfig.enabledTypesUploadConfig) {
				// Cancellation is checked before each data type and leads to a retry, not a
				// deletion.
				if (job.isCancelled()) {
					dataStore.close();
					return GallevoWorker.WorkRequest.RETRY;
				}
				DataType dataType = dataTypeUploadConfig.dataType;
				if (!allowedDataTypes.contains(dataType)) {
					continue;
				}
				// Client snapshots alone never keep an installation alive.
				if (dataType != DataType.ClientSnapshot) {
					long uploadWatermark = clientSnapshot.getUploadWatermark(dataType);
					uploadWatermark += 1; // view the next point
					List<? extends DataPoint> points = dataPointFetcher.fetchData(dataType, uploadWatermark,
							uploadWatermarkThreshold,
							1 /* just check if there is anything to upload. */);
					if (!points.isEmpty()) {
						isDeleteDriverInstallation = false;
						break;
					}
				}
			}
		}

		// We either check isDeleteDriverInstallation condition or if the meta-data flag marked.
		if (isDeleteDriverInstallation || MetaDataFlags.isUploadDisabled(context)) {
			// The path is read before close so it can still be logged after the store is closed.
			String databaseFilePath = dataStore.database.getPath();
			// The store is closed before its database file is deleted.
			dataStore.close();

			SdkLogger.logDebug("LameDuckCleanUpTask", "runJob", "Deleting DB: " +
					databaseFilePath);
			// A failed deletion is only reported. The job still returns SUCCESS.
			if (!context.deleteDatabase(DataStore.getDatabaseFileName(driverId))) {
				ErrorLogger.reportError(new RuntimeException("Could not delete lame-duck DB: "
						+ databaseFilePath + " driverId: " + driverId));
			}
			// delete logs as well.
			File driverFolder =
					LogFileStore.getDriverDirectory(context, driverId);
			if (driverFolder.exists() && !SdkUtils.deleteRecursively(driverFolder)) {
				SdkLogger.logError("LameDuckCleanUpTask", "runJob",
						"Unable to delete Driver Folder " + driverId);
			}
		} else {
			dataStore.close();
		}
		return GallevoWorker.WorkRequest.SUCCESS;
	}

	// Uploader for the driver stored in the given data store, or null if there is none.
	private static SqsUploader getUploader(DataStore dataStore, String driverId, SdkConfig sdkConfig) {
		SdkKey credentialsConfig = SdkUtils.parseSdkKey(sdkConfig);
		List<Driver> drivers = dataStore.getDrivers(0L, TimeProvider.getTimestamp(), 1);
		if (drivers.isEmpty()) {
			SdkLogger.logDebug("LameDuckCleanUpTask", "getUploader",
					"No driver point; skipping upload and cleaning db for: " + driverId);
			return null;
		}
		Driver driver = drivers.get(0);
		BasicAWSCredentials credentials = new BasicAWSCredentials(credentialsConfig.awsAccessKey,
				credentialsConfig.awsSecretKey);
		return SqsUploader.createInstance(driver.applicationId, driverId, driver.userId, credentialsConfig,
				credentials);
	}

	// bundle key for driverId
	private static final String BUNDLE_DRIVER_IDS_KEY = "driver_ids_bundle_key";

	/**
	 * Does nothing for an empty list. Ids must not contain commas, because they are joined and
	 * later split on commas.
	 */
	public static void scheduleCleanUp(@NonNull PreferentialJobScheduler scheduler,
											@NonNull List<String> lameDuckDriverIds) {
		if (!lameDuckDriverIds.isEmpty()) {
			// add a bundle to pass the driver id
			String bundledDriverIds = TextUtils.join(",", lameDuckDriverIds);
			Data bundle = new Data.Builder()
					.putString(BUNDLE_DRIVER_IDS_KEY, bundledDriverIds)
					.build();
			// Schedule a lame duck task.
			scheduler.scheduleWork("gallevo_lame_duck",
					3600, constraints, bundle, false);
		}
	}
}
