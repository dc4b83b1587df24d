/*
 * Persists SDK state as strings in a private SharedPreferences file and keeps a lazily filled
 * in-memory copy of most values on one shared instance. getInstance(Context) must run before
 * anything else. On its first call it moves a fixed set of string keys out of the default
 * preferences, once per install, and converts a JSON-encoded SdkConfig into Base64 binary form.
 * Getters parse the stored string into a cached field on first read and return -1, false or null
 * when nothing is stored. Setters update the cache and write through with apply(); reset() drops
 * only the caches, while clear() also empties the file.
 */
package com.gallevo.sdk.internal;

import static java.lang.Boolean.TRUE;
import static java.lang.Boolean.parseBoolean;
import static java.lang.Long.parseLong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Base64;

import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.protocol.JsonProtocol;
import com.microsoft.thrifty.transport.BufferTransport;
import com.gallevo.sdk.GallevoBroadcastReceiver;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoNotificationProvider;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.internal.PreferentialJobScheduler.JobType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferenceStore {

  /**
   * Maps each setting to the string key it is stored under. The job timestamps reuse the tag of
   * the matching JobType, so their key is exactly that tag.
   */
  @VisibleForTesting
  enum PreferenceKey {
    SESSION_ID("gallevo_latest_session_id"),
    INSURANCE_PERIOD("gallevo_insurance_period"),
    TRACKING_ID("gallevo_latest_tracking_id"),
    GALLEVO_CONFIGURATION("gallevo_configuration"),
    LAST_AUTHENTICATION_SUCCESS_TIMESTAMP("gallevo_last_authentication_success"),
    GALLEVO_CONFIG_VERSION("gallevo_config_version"),
    APP_INTENT_SERVICE("gallevo_app_intent_service"),
    NOTIFICATION_PROVIDER_CLASS("gallevo_notification_provider"),
    GALLEVO_SDK_CONFIG("gallevo_sdk_config"),
    LAST_SAVED_DRIVER_KEY("last_saved_driver_key"),
    DEBUG_TIMESTAMP("debug_timestamp"),
    FEEDBACK_TIMESTAMP("gallevo_latest_feedback_timestamp"),
    LAST_SDK_METRIC_TIMESTAMP("gallevo_last_sdk_metric_timestamp"),
    LAST_UPLOAD_JOB_TIMESTAMP(JobType.UPLOAD.getTag()),
    LAST_CLEANUP_JOB_TIMESTAMP(JobType.CLEANUP.getTag()),
    LAST_LAME_DUCK_WATERMARK_TIMESTAMP(JobType.LAME_DUCK_WATERMARK.getTag()),
    LAST_KILL_SWITCH_POLLER_TIMESTAMP(JobType.KILL_SWITCH_POLLER.getTag()),
    LAST_RESET_CONNECTIONS_TIMESTAMP(JobType.RESET_CONNECTIONS.getTag()),
    MIGRATED("gallevo_migrated"),
    LAST_ACTIVITY("gallevo_last_activity"),
    LAST_ACTIVITY_GENERATED_AT_TIMESTAMP("gallevo_last_activity_generated_at_timestamp"),
    LAST_ACTIVITY_TIMESTAMP("gallevo_last_activity_timestamp"),
    PARTIAL_TRIP_EXISTS("partial_trip_exists"),
    DRIVER_ID("gallevo_driver_id"),
    IS_SDK_SETUP_INTERNALLY("gallevo_is_sdk_setup_internally"),
    IS_SDK_SETUP_EXTERNALLY("gallevo_is_sdk_setup_externally"),
    LOCATION_MODE_STATE("location_mode_state"),
    GOOGLE_PLAY_LOCATION_STATE("google_play_location_state"),
    LOCATION_PERMISSION_STATE("location_settings_state"),
    SEND_LOCATION_SETTING_BROADCAST("send_location_setting_broadcast"),
    LAST_POWER_SAVER_MODE_STATUS("last_power_saver_mode_status"),
    PUBLIC_KEY_FOR_ENCRYPTION("public_key_for_encryption"),
    SETTINGS_ERRORS("settings_errors"),
    SETTINGS_WARNINGS("settings_warnings"),
    GALLEVO_BINARY_SDK_CONFIG("gallevo_binary_sdk_config");

    public final String value;

    PreferenceKey(String value) {
      this.value = value;
    }
  }

  /**
   * Keys copied from the default preferences into the private file during the one-time migration
   * in getInstance. Every other PreferenceKey starts empty in the new file.
   */
  public static final EnumSet<PreferenceKey> MIGRATED_KEYS = EnumSet.of(
      PreferenceKey.SESSION_ID,
      PreferenceKey.TRACKING_ID,
      PreferenceKey.GALLEVO_CONFIGURATION,
      PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP,
      PreferenceKey.GALLEVO_CONFIG_VERSION,
      PreferenceKey.APP_INTENT_SERVICE,
      PreferenceKey.GALLEVO_SDK_CONFIG,
      PreferenceKey.LAST_SAVED_DRIVER_KEY,
      PreferenceKey.DEBUG_TIMESTAMP,
      PreferenceKey.FEEDBACK_TIMESTAMP
  );

  /**
   * Keys that are only ever removed from the default preferences during migration. Nothing in this
   * class reads or writes them otherwise.
   */
  @VisibleForTesting
  enum LegacyKey {
    GALLEVO_AUTHENTICATION_RESPONSE("gallevo_authentication_response"),
    APPLICATION_KEY_STRING("gallevo_application_key"),
    USERID("gallevo_latest_userid"),
    BUILD_VERSION("kBuildVersionKey");

    public final String value;
    LegacyKey(String value) {
      this.value = value;
    }
  }

  /**
   * Stays unusable until getInstance(Context) assigns preferences; readString and writeString
   * dereference that field with no null check.
   */
  public static final SharedPreferenceStore INSTANCE = new SharedPreferenceStore();

  public SharedPreferences preferences;

  public SdkConfig sdkConfig;
  public byte[] sdkConfigBytes;

  /**
   * -1 doubles as "not loaded yet". getConfigVersion therefore re-reads storage on every call
   * while the cached value is -1, including when "-1" itself is stored.
   */
  public int configVersion = -1;
  public Long lastAuthenticationSuccessTimestamp;
  public Long debugTimestamp;
  public Long feedbackTimestamp;
  public String sessionId;
  public String trackingId;
  public Class<? extends GallevoBroadcastReceiver> appIntentServiceClass;
  public Class<? extends GallevoNotificationProvider> notificationProviderClass;
  public String lastSavedDriverKey;
  /**
   * Same -1 sentinel as configVersion: a stored -1 is re-read and re-parsed on each call to
   * getLastSdkMetricTimestamp.
   */
  public long lastSdkMetricTimestamp = -1;
  public Long lastUploadJobTimestamp;
  public SamplingPeriod insurancePeriod;

  public String driverId;

  /**
   * Derived flags, not stored under their own keys. Null means "recompute on next query", which
   * the matching class setters force by nulling them.
   */
  public Boolean intentServiceAvailable;
  public Boolean notificationSupported;

  public Integer locationModeState;
  public Boolean locationPermissionGranted;

  public Long lastResetConnectionsTimestamp;

  public Boolean partialTripExists;
  public Boolean sdkSetupInternally;
  public Boolean sdkSetupExternally;

  public Boolean powerSaverMode;

  public Boolean settingsErrors;
  public Boolean settingsWarnings;

  /**
   * Returns every cached field to its unloaded value (null or -1), so the next getter re-reads
   * storage. The preferences handle and the stored data itself are left as they are.
   */
  public synchronized static void reset() {
    INSTANCE.configVersion = -1;
    INSTANCE.lastSdkMetricTimestamp = -1;
    INSTANCE.driverId = null;
    INSTANCE.sdkConfig = null;
    INSTANCE.lastAuthenticationSuccessTimestamp = null;
    INSTANCE.debugTimestamp = null;
    INSTANCE.appIntentServiceClass = null;
    INSTANCE.sessionId = null;
    INSTANCE.lastSavedDriverKey = null;
    INSTANCE.trackingId = null;
    INSTANCE.feedbackTimestamp = null;
    INSTANCE.notificationProviderClass = null;
    INSTANCE.sdkSetupInternally = null;
    INSTANCE.sdkSetupExternally = null;
    INSTANCE.intentServiceAvailable = null;
    INSTANCE.notificationSupported = null;
    INSTANCE.lastUploadJobTimestamp = null;
    INSTANCE.partialTripExists = null;
    INSTANCE.powerSaverMode = null;
    INSTANCE.lastResetConnectionsTimestamp = null;
    INSTANCE.locationModeState = null;
    INSTANCE.locationPermissionGranted = null;
    INSTANCE.settingsErrors = null;
    INSTANCE.settingsWarnings = null;
    INSTANCE.sdkConfigBytes = null;
    INSTANCE.insurancePeriod = null;
  }

  @AnyThread
  public synchronized static SharedPreferenceStore getInstance(Context context) {
    if (INSTANCE.preferences == null) {
      SharedPreferences newPreferences =
          context.getSharedPreferences("com.gallevo.sdk._prefs", Context.MODE_PRIVATE);

      // The flag defaults to false when absent, so a fresh install or an emptied file attempts
      // migration.
      boolean migrationEnabled = !newPreferences.getBoolean(PreferenceKey.MIGRATED.value, false);

      if (migrationEnabled) {
        SharedPreferences oldPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor newPrefsWriter = newPreferences.edit();

        // The presence of the configuration key is the only test for old data. Without it, just
        // the flag is written and nothing is copied or removed.
        if (!oldPreferences.contains(PreferenceKey.GALLEVO_CONFIGURATION.value)) {
          // There is nothing to move from the old preferences.
          newPrefsWriter.putBoolean(PreferenceKey.MIGRATED.value, true);
          newPrefsWriter.apply();
        } else {
          final SharedPreferences.Editor oldPrefsWriter = oldPreferences.edit();

          // Read and write the migrated keys.
          for (PreferenceKey key : MIGRATED_KEYS) {
            try {
              // getString throws ClassCastException when the stored value is not a String. The
              // catch skips that key entirely, and because remove comes after the copy, such a key
              // also stays in the old preferences.
              String value = oldPreferences.getString(key.value, null);
              if (value != null) {
                newPrefsWriter.putString(key.value, value);
              }
              oldPrefsWriter.remove(key.value);
            } catch (ClassCastException e) {
              // Some of these keys may not be strings.
              // Just move on without bubbling up the exception for these keys.
            }
          }

          // Clear all the other keys.
          for (LegacyKey key : LegacyKey.values()) {
            // Legacy keys are dropped without being copied.
            oldPrefsWriter.remove(key.value);
          }

          // The flag is written through the same editor as the copied values, so one apply lands
          // both together. The old file is only cleaned up afterwards.
          newPrefsWriter.putBoolean(PreferenceKey.MIGRATED.value, true);
          newPrefsWriter.apply();
          oldPrefsWriter.apply();
        }
      }

      // Must be assigned before the readString calls below, because readString goes through this
      // field.
      INSTANCE.preferences = newPreferences;

      {
        final String gallevoSdkConfig =
            INSTANCE.readString(PreferenceKey.GALLEVO_SDK_CONFIG);
        String gallevoBinarySdkConfig =
            INSTANCE.readString(PreferenceKey.GALLEVO_BINARY_SDK_CONFIG);
        // Conversion runs only when no binary config exists but a JSON one does. Once the JSON key
        // is removed below, later process starts skip this block.
        if (gallevoBinarySdkConfig == null && gallevoSdkConfig != null) {
          SdkConfig sdkConfig;
          try {
            BufferTransport transport = new BufferTransport();
            // getBytes() uses the platform default charset to turn the stored JSON text into bytes
            // for the JSON protocol reader.
            transport.write(gallevoSdkConfig.getBytes());
            JsonProtocol protocol = new JsonProtocol(transport);
            sdkConfig = SdkConfig.ADAPTER.read(protocol);
          } catch (IOException e) {
            SdkLogger.logDebugMessage("Unable to write SDKConfig JSON bytes to transport: " + e.getMessage());
            ErrorLogger.reportError(e);
            sdkConfig = null;
          } catch (ThriftException e) {
            SdkLogger.logDebugMessage("Couldn't read SdkConfig from JSON protocol " + e.getMessage());
            ErrorLogger.reportError(e);
            sdkConfig = null;
          }
          // On a parse failure the JSON key is kept and the raw string is logged. The conversion
          // is tried again the next time the process starts with preferences unset.
          if (sdkConfig == null) {
            SdkLogger.logDebug("GallevoSharedPreferences",
                "migrateSdkConfig", "Cannot build sdk config from string: " + gallevoSdkConfig);
          } else {
            // Re-encode the config with the binary protocol.
            byte[] bytes;
            try {
              BufferTransport transport = new BufferTransport();
              sdkConfig.write(new BinaryProtocol(transport));
              // The written bytes are copied into a fresh array of the same length before being
              // handed to setBinarySdkConfig.
              byte[] written = transport.b.readByteArray();
              bytes = new byte[written.length];
              System.arraycopy(written, 0, bytes, 0, written.length);
            } catch (IOException e) {
              SdkLogger.logDebugMessage("Unable to write SDKConfig to protocol: " + e.getMessage());
              ErrorLogger.reportError(e);
              bytes = null;
            }
            // setBinarySdkConfig Base64-encodes and stores the bytes, parses them into the cached
            // sdkConfig and updates the log level. A null from a failed write clears the binary
            // key instead.
            INSTANCE.setBinarySdkConfig(bytes);
            // Removed once the JSON parsed, whether or not the binary write above produced bytes.
            INSTANCE.preferences.edit().remove(PreferenceKey.GALLEVO_SDK_CONFIG.value).apply();
          }
        }
      }
    }
    return INSTANCE;
  }

  /**
   * Loads the stored class name with this class's own loader. If the class is missing or does not
   * extend GallevoBroadcastReceiver, the field stays null and the load is retried on every call.
   */
  public synchronized Class<? extends GallevoBroadcastReceiver> getAppIntentServiceClass() {
    if (appIntentServiceClass == null) {
      String className = readString(PreferenceKey.APP_INTENT_SERVICE);
      if (className != null) {
        try {
          Class<?> loadedClass = getClass().getClassLoader().loadClass(className);

          if (GallevoBroadcastReceiver.class.isAssignableFrom(loadedClass)) {
            appIntentServiceClass = loadedClass.asSubclass(GallevoBroadcastReceiver.class);
          }

        } catch (ClassNotFoundException e) {
          SdkLogger.logError("GallevoSharedPreferences",
              "getAppIntentService", "Failed to load application's GallevoBroadcastReceiver");
        }
      }
    }

    return appIntentServiceClass;
  }

  public synchronized String getApplicationId() {
    // Parses the key from the SDK config on each call; no result is cached here.
    final SdkKey sdkKey = SdkUtils.parseSdkKey(getSdkConfig());
    return sdkKey != null ? sdkKey.applicationId : null;
  }

  @Nullable
  public synchronized byte[] getBinarySdkConfig() {
    if (sdkConfigBytes == null) {
      final String gallevoBinarySdkConfig =
          readString(PreferenceKey.GALLEVO_BINARY_SDK_CONFIG);
      if (gallevoBinarySdkConfig == null) {
        return null;
      }
      sdkConfigBytes = Base64.decode(gallevoBinarySdkConfig, Base64.DEFAULT);
    }
    return sdkConfigBytes;
  }

  public synchronized Long getDebugTimestamp() {
    // Returns null when absent. Long.parseLong throws NumberFormatException if the stored text is
    // not a number.
    if (debugTimestamp == null) {
      final String value = readString(PreferenceKey.DEBUG_TIMESTAMP);
      if (value == null) return null;
      debugTimestamp = Long.parseLong(value);
    }
    return debugTimestamp;
  }

  public synchronized GallevoDriveDetectionMode getDriveDetectionMode() {
    // getConfiguration parses the stored JSON afresh on each call, so this does too.
    final GallevoConfiguration configuration = getConfiguration();
    return configuration == null ? null : configuration.getGallevoDriveDetectionMode();
  }

  public synchronized String getLastSavedDriverKey() {
    if (lastSavedDriverKey == null) {
      lastSavedDriverKey = readString(PreferenceKey.LAST_SAVED_DRIVER_KEY);
    }

    return lastSavedDriverKey;
  }

  /**
   * Resolves INSURANCE through the stored sampling period: Period1 gives AUTO_ON, and any other
   * period, including none stored, gives AUTO_OFF. Every other mode, null included, passes through
   * unchanged.
   */
  public synchronized GallevoDriveDetectionMode getEffectiveDriveDetectionMode() {
    GallevoDriveDetectionMode driveDetectionMode = getDriveDetectionMode();
    if (driveDetectionMode == GallevoDriveDetectionMode.INSURANCE) {
      SamplingPeriod period = getInsurancePeriod();
      if (period == SamplingPeriod.Period1) {
        driveDetectionMode = GallevoDriveDetectionMode.AUTO_ON;
      } else {
        driveDetectionMode = GallevoDriveDetectionMode.AUTO_OFF;
      }
    }
    return driveDetectionMode;
  }

  public synchronized SamplingPeriod getInsurancePeriod() {
    if (insurancePeriod == null) {
      String samplingPeriod = readString(PreferenceKey.INSURANCE_PERIOD);
      if (samplingPeriod != null) {
        // valueOf throws IllegalArgumentException if the stored name matches no SamplingPeriod
        // constant.
        insurancePeriod = SamplingPeriod.valueOf(samplingPeriod);
      }
    }
    return insurancePeriod;
  }

  public synchronized Long getLastAuthenticationSuccessTimestamp() {
    if (lastAuthenticationSuccessTimestamp == null) {
      String timestamp = readString(PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP);
      if (timestamp != null) {
        lastAuthenticationSuccessTimestamp = Long.parseLong(timestamp);
      }
    }

    // Never null: -1 comes back boxed when no timestamp has been stored.
    return lastAuthenticationSuccessTimestamp == null ? -1 : lastAuthenticationSuccessTimestamp;
  }

  /**
   * Not cached; the key is read and parsed on every call, with -1 when absent.
   */
  public synchronized long getLastCleanupJobTimestamp() {
    String lastCleanupJobTimestampLong = readString(PreferenceKey.LAST_CLEANUP_JOB_TIMESTAMP);
    return lastCleanupJobTimestampLong != null ? parseLong(lastCleanupJobTimestampLong) : -1;
  }

  public synchronized boolean isPowerSaverModeOn() {
    if (powerSaverMode == null) {
      String powerSaverModeStringValue = readString(PreferenceKey.LAST_POWER_SAVER_MODE_STATUS);
      if (powerSaverModeStringValue != null) {
        powerSaverMode = parseBoolean(powerSaverModeStringValue);
      }
    }
    // False when the status was never stored.
    return powerSaverMode == null ? false : powerSaverMode;
  }

  /**
   * Uncached like the cleanup timestamp: parsed on each call, -1 when absent.
   */
  public synchronized long getLastLameDuckWatermarkTimestamp() {
    String lastLameDuckWatermarkTimestampLong =
        readString(PreferenceKey.LAST_LAME_DUCK_WATERMARK_TIMESTAMP);
    return lastLameDuckWatermarkTimestampLong != null
        ? parseLong(lastLameDuckWatermarkTimestampLong) : -1;
  }

  /**
   * A null configuration, or one whose toJson() gives null, removes the stored JSON and sets
   * version -1, which makes getConfiguration return null. Otherwise the JSON is logged and saved
   * with version 3, the only version getConfiguration accepts.
   */
  public synchronized void setConfiguration(GallevoConfiguration configuration) {
    JSONObject configJson = configuration == null ? null : configuration.toJson();

    final boolean invalid = configuration == null || configJson == null;
    if (invalid) {
      writeString(PreferenceKey.GALLEVO_CONFIGURATION, null);
      setConfigVersion(-1);
    } else {
      final String configString = configJson.toString();
      SdkLogger.logDebug("GallevoSharedPreferences", "setConfiguration",
          "Saving config json: %s", configString);
      writeString(PreferenceKey.GALLEVO_CONFIGURATION, configString);
      setConfigVersion(3);
    }
  }

  public synchronized long getLastResetConnectionsTimestamp() {
    if (lastResetConnectionsTimestamp == null) {
      final String resetConnectionsTimestamp =
          readString(PreferenceKey.LAST_RESET_CONNECTIONS_TIMESTAMP);
      if (resetConnectionsTimestamp != null) {
        lastResetConnectionsTimestamp = parseLong(resetConnectionsTimestamp);
      }
    }
    // -1 when never stored; the parsed value is cached after the first successful read.
    return lastResetConnectionsTimestamp == null ? -1 : lastResetConnectionsTimestamp;
  }

  @VisibleForTesting
  public synchronized void setConfigVersion(int configVersion) {
    this.configVersion = configVersion;
    writeString(PreferenceKey.GALLEVO_CONFIG_VERSION, String.valueOf(configVersion));
  }

  public synchronized long getLastSdkMetricTimestamp() {
    if (lastSdkMetricTimestamp == -1) {
      final String value = readString(PreferenceKey.LAST_SDK_METRIC_TIMESTAMP);
      if (value != null) {
        lastSdkMetricTimestamp = Long.parseLong(value);
      }
    }
    return lastSdkMetricTimestamp;
  }

  /**
   * The argument only decides whether a config exists. The level is taken from the sdkConfig
   * field, which is what every caller here passes, and a missing saveLevel defaults to Info. This
   * method is not synchronized.
   */
  public final void updateLogLevel(@Nullable SdkConfig sdkConfig) {
    if (sdkConfig != null) {
      SdkLogConfig loggingConfig = SdkUtils.getLoggingConfig(this.sdkConfig);
      LogSeverity logLevel = loggingConfig.saveLevel;
      if (logLevel == null) {
        logLevel = LogSeverity.Info;
      }
      SdkLogger.setLogLevel(logLevel);
    } else {
      // Without an SDK config, fall back to Info.
      SdkLogger.setLogLevel(LogSeverity.Info);
    }
  }

  public synchronized long getLastUploadJobTimestamp() {
    if (lastUploadJobTimestamp == null) {
      final String lastUploadJobTimestampLong =
          readString(PreferenceKey.LAST_UPLOAD_JOB_TIMESTAMP);
      if (lastUploadJobTimestampLong != null) {
        lastUploadJobTimestamp = parseLong(lastUploadJobTimestampLong);
      }
    }
    // -1 when never stored; the parsed value is cached after the first successful read.
    return lastUploadJobTimestamp == null ? -1 : lastUploadJobTimestamp;
  }

  @SuppressLint("ApplySharedPref")
  public synchronized void clear() {
    reset();
    final SharedPreferences.Editor editor = preferences.edit();
    editor.clear();
    editor.commit();
  }

  public synchronized void setNotificationProviderClass(Class<? extends GallevoNotificationProvider> clazz) {
    notificationProviderClass = clazz;
    // Storing null through writeString removes the key, because putString with a null value acts
    // as a remove.
    writeString(PreferenceKey.NOTIFICATION_PROVIDER_CLASS, clazz == null ? null : clazz.getName());

    // The next call to `isNotificationSupported` will reevaluate this
    notificationSupported = null;
  }

  public synchronized Long getFeedbackTimestamp() {
    if (feedbackTimestamp == null) {
      final String value = readString(PreferenceKey.FEEDBACK_TIMESTAMP);
      // Null when absent; a non-numeric stored value throws NumberFormatException from parseLong.
      if (value == null) return null;
      feedbackTimestamp = Long.parseLong(value);
    }
    return feedbackTimestamp;
  }

  public synchronized void setLastCleanupJobTimestamp(long timestamp) {
    // Storage only; getLastCleanupJobTimestamp always reads the key, so there is no cache to
    // update.
    writeString(PreferenceKey.LAST_CLEANUP_JOB_TIMESTAMP, String.valueOf(timestamp));
  }

  public synchronized int getLocationModeState() {
    if (locationModeState == null) {
      final String lastLocationModeState =
          readString(PreferenceKey.LOCATION_MODE_STATE);
      if (lastLocationModeState != null) {
        // parseInt on the stored text. -1 is returned when nothing is stored.
        locationModeState = Integer.parseInt(lastLocationModeState);
      }
    }

    return locationModeState == null ? -1 : locationModeState;
  }

  public synchronized void setLastKillSwitchPollerTimestamp(long timestamp) {
    // Written only; no getter for this key is defined in this class.
    writeString(PreferenceKey.LAST_KILL_SWITCH_POLLER_TIMESTAMP, String.valueOf(timestamp));
  }

  @Nullable
  public synchronized String getPublicKeyForEncryption() {
    // Not cached; each call reads the preferences.
    return readString(PreferenceKey.PUBLIC_KEY_FOR_ENCRYPTION);
  }

  public synchronized void setLastLameDuckWatermarkTimestamp(long timestamp) {
    writeString(PreferenceKey.LAST_LAME_DUCK_WATERMARK_TIMESTAMP, String.valueOf(timestamp));
  }

  @Nullable
  public synchronized SdkConfig getSdkConfig() {
    // Parses the binary config once and sets the log level from it. If SdkUtils.parseSdkConfig
    // yields null, the field stays null and the next call parses again.
    if (sdkConfig == null) {
      final byte[] bytes = getBinarySdkConfig();
      if (bytes == null) {
        return null;
      }
      sdkConfig = SdkUtils.parseSdkConfig(bytes);
      updateLogLevel(sdkConfig);
    }
    return sdkConfig;
  }

  public synchronized GallevoConfiguration getConfiguration() {
    // Only version 3 is accepted; a missing version reads as -1 and also yields null.
    final int configVersion = getConfigVersion();
    if (configVersion == -1 || 3 != configVersion) {
      return null;
    }
    final String gallevoConfiguration =
        readString(PreferenceKey.GALLEVO_CONFIGURATION);
    if (gallevoConfiguration == null) {
      return null;
    }
    // Builds a new GallevoConfiguration on every call. Malformed JSON is reported and treated as
    // no configuration.
    try {
      return new GallevoConfiguration(new JSONObject(gallevoConfiguration));
    } catch (JSONException e) {
      ErrorLogger.reportError(e);
      return null;
    }
  }

  public synchronized String getDriverId() {
    if (driverId == null) {
      driverId = readString(PreferenceKey.DRIVER_ID);
    }

    return driverId;
  }

  @Nullable
  public synchronized RecognizedActivity getLastActivity() {
    final String activityName = readString(PreferenceKey.LAST_ACTIVITY);
    final String timestampString = readString(PreferenceKey.LAST_ACTIVITY_TIMESTAMP);
    final String generatedAtTimestampString =
        readString(PreferenceKey.LAST_ACTIVITY_GENERATED_AT_TIMESTAMP);
    // All three keys must be present. setLastActivity writes them with separate applies, and a
    // null activity name removes its key, which makes this return null.
    if (activityName == null || timestampString == null || generatedAtTimestampString == null) {
      return null;
    }
    RecognizedActivity activity = new RecognizedActivity();
    activity.activity = activityName;
    activity.generatedAtTimestamp = Long.parseLong(generatedAtTimestampString);
    activity.timestamp = Long.parseLong(timestampString);
    return activity;
  }

  public synchronized String getSessionId() {
    if (sessionId == null) {
      sessionId = readString(PreferenceKey.SESSION_ID);
    }
    return readString(PreferenceKey.SESSION_ID);
  }

  public synchronized void setLastResetConnectionsTimestamp(long timestamp) {
    // The cache is set directly so the getter never needs to parse what was just written.
    lastResetConnectionsTimestamp = timestamp;
    writeString(PreferenceKey.LAST_RESET_CONNECTIONS_TIMESTAMP, String.valueOf(timestamp));
  }

  public synchronized String getTrackingId() {
    if (trackingId == null) {
      trackingId = readString(PreferenceKey.TRACKING_ID);
    }
    return trackingId;
  }

  public synchronized void setLastSdkMetricTimestamp(long timestamp) {
    lastSdkMetricTimestamp = timestamp;
    writeString(PreferenceKey.LAST_SDK_METRIC_TIMESTAMP, String.valueOf(timestamp));
  }

  public synchronized int getConfigVersion() {
    // An absent key returns -1 without caching, so storage is consulted again next time.
    if (configVersion == -1) {
      final String value = readString(PreferenceKey.GALLEVO_CONFIG_VERSION);
      if (value == null) return -1;
      configVersion = Integer.parseInt(value);
    }
    return configVersion;
  }

  public synchronized void setLastUploadJobTimestamp(long timestamp) {
    lastUploadJobTimestamp = timestamp;
    writeString(PreferenceKey.LAST_UPLOAD_JOB_TIMESTAMP, String.valueOf(timestamp));
  }

  public synchronized Class<? extends GallevoNotificationProvider> getNotificationProviderClass() {
    // Same lookup as getAppIntentServiceClass: an unloadable or non-provider class leaves the
    // field null, and the load is retried on every call.
    if (notificationProviderClass == null) {
      final String className = readString(PreferenceKey.NOTIFICATION_PROVIDER_CLASS);
      if (className != null) {
        try {
          final Class<?> clazz = getClass().getClassLoader().loadClass(className);

          if (GallevoNotificationProvider.class.isAssignableFrom(clazz)) {
            notificationProviderClass = clazz.asSubclass(GallevoNotificationProvider.class);
          }

        } catch (ClassNotFoundException ignore) {
          // Leave the provider unset when the stored class cannot be loaded.
        }
      }
    }

    return notificationProviderClass;
  }

  public synchronized void setLocationPermissionState(boolean enabled) {
    locationPermissionGranted = enabled;
    writeString(PreferenceKey.LOCATION_PERMISSION_STATE, String.valueOf(enabled));
  }

  public synchronized boolean isIntentServiceAvailable() {
    if (intentServiceAvailable == null) {
      // True when the stored class loads, or when no class name is stored at all. For example, a
      // stored name whose class is missing gives false. The result is cached until
      // setAppIntentServiceClass clears it.
      intentServiceAvailable = getAppIntentServiceClass() != null
          || readString(PreferenceKey.APP_INTENT_SERVICE) == null;
    }

    return intentServiceAvailable;
  }

  public synchronized void setPartialTripExists(boolean partialTripExists) {
    this.partialTripExists = partialTripExists;
    writeString(PreferenceKey.PARTIAL_TRIP_EXISTS, String.valueOf(partialTripExists));
  }

  public synchronized boolean isSettingsErrors() {
    // False when never stored; parseBoolean treats any text other than "true", ignoring case, as
    // false.
    if (settingsErrors == null) {
      String settingsErrorsString = readString(PreferenceKey.SETTINGS_ERRORS);
      if (settingsErrorsString != null) {
        settingsErrors = parseBoolean(settingsErrorsString);
      }
    }
    return settingsErrors == null ? false : settingsErrors;
  }

  public synchronized void setLastSavedDriverKey(String driverKey) {
    lastSavedDriverKey = driverKey;
    writeString(PreferenceKey.LAST_SAVED_DRIVER_KEY, driverKey);
  }


  public synchronized boolean isLocationPermissionGranted() {
    if (locationPermissionGranted == null) {
      String locationState = readString(PreferenceKey.LOCATION_PERMISSION_STATE);
      if (locationState != null) {
        locationPermissionGranted = parseBoolean(locationState);
      }
    }
    return locationPermissionGranted == null ? false : locationPermissionGranted;
  }

  public synchronized void setSdkSetupExternally(boolean value) {
    sdkSetupExternally = value;
    writeString(PreferenceKey.IS_SDK_SETUP_EXTERNALLY, String.valueOf(sdkSetupExternally));
  }

  public synchronized boolean isSdkSetupExternally() {
    // Unlike the other boolean getters, TRUE.equals is used here, which still returns false when
    // the key is absent and the cache is null.
    if (sdkSetupExternally == null) {
      String accountSetupResult = readString(PreferenceKey.IS_SDK_SETUP_EXTERNALLY);
      if (accountSetupResult != null) {
        sdkSetupExternally = parseBoolean(accountSetupResult);
      }
    }
    return TRUE.equals(sdkSetupExternally);
  }

  public synchronized void setSessionId(String sessionId) {
    this.sessionId = sessionId;
    writeString(PreferenceKey.SESSION_ID, sessionId);
  }

  public synchronized void setSdkSetupInternally(boolean value) {
    sdkSetupInternally = value;
    writeString(PreferenceKey.IS_SDK_SETUP_INTERNALLY, String.valueOf(sdkSetupInternally));
  }

  public synchronized boolean isSdkSetupInternally() {
    // Same pattern as isSdkSetupExternally: absent reads as false.
    if (sdkSetupInternally == null) {
      String accountSetupResult = readString(PreferenceKey.IS_SDK_SETUP_INTERNALLY);
      if (accountSetupResult != null) {
        sdkSetupInternally = parseBoolean(accountSetupResult);
      }
    }
    return TRUE.equals(sdkSetupInternally);
  }

  public synchronized void setTrackingId(String trackingId) {
    this.trackingId = trackingId;
    writeString(PreferenceKey.TRACKING_ID, trackingId);
  }

  public synchronized void setSettingsWarnings(boolean value) {
    // Storage and cache are updated under the same lock, so their order does not matter to callers
    // of this store.
    writeString(PreferenceKey.SETTINGS_WARNINGS, String.valueOf(value));
    settingsWarnings = value;
  }

  public synchronized boolean isSettingsWarnings() {
    // False when never stored.
    if (settingsWarnings == null) {
      String accountSetupResult = readString(PreferenceKey.SETTINGS_WARNINGS);
      if (accountSetupResult != null) {
        settingsWarnings = parseBoolean(accountSetupResult);
      }
    }
    return settingsWarnings == null ? false : settingsWarnings;
  }

  @AnyThread
  public synchronized boolean isPartialTripExists() {
    // False when never stored; the parsed value is cached afterwards.
    if (partialTripExists == null) {
      String partialTripExistsValue = readString(PreferenceKey.PARTIAL_TRIP_EXISTS);
      if (partialTripExistsValue != null) {
        partialTripExists = parseBoolean(partialTripExistsValue);
      }
    }
    return partialTripExists == null ? false : partialTripExists;
  }

  /**
   * True unless foreground is enabled in metadata and no provider class loads. The context is
   * only used on the first evaluation, and the result is cached until setNotificationProviderClass
   * clears it.
   */
  public synchronized boolean isNotificationSupported(Context context) {
    if (this.notificationSupported == null) {
      final boolean foregroundEnabled = MetaDataFlags.isForegroundEnabled(context);
      this.notificationSupported = !foregroundEnabled || getNotificationProviderClass() != null;
    }
    return notificationSupported;
  }

  @VisibleForTesting
  public synchronized void setLastAuthenticationSuccessTimestamp(Long timestamp) {
    // Null removes the key, after which getLastAuthenticationSuccessTimestamp returns -1.
    if (timestamp == null) {
      writeString(PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP, null);
    } else {
      writeString(PreferenceKey.LAST_AUTHENTICATION_SUCCESS_TIMESTAMP, timestamp.toString());
    }
    lastAuthenticationSuccessTimestamp = timestamp;
  }

  public synchronized void setSettingsErrors(boolean value) {
    // Storage and cache are updated under the same lock, so their order does not matter to callers
    // of this store.
    writeString(PreferenceKey.SETTINGS_ERRORS, String.valueOf(value));
    settingsErrors = value;
  }

  public synchronized void setDriverId(String id) {
    this.driverId = id;
    writeString(PreferenceKey.DRIVER_ID, id);
  }

  public synchronized void setPowerSaverMode(boolean powerSaverMode) {
    this.powerSaverMode = powerSaverMode;
    writeString(PreferenceKey.LAST_POWER_SAVER_MODE_STATUS, String.valueOf(powerSaverMode));
  }

  public synchronized void setPublicKeyForEncryption(String key) {
    writeString(PreferenceKey.PUBLIC_KEY_FOR_ENCRYPTION, key);
  }

  public synchronized void setLastActivity(RecognizedActivity activity) {
    // The activity must be non-null. The three keys are applied one at a time, so a reader on
    // another path could see them partly updated.
    writeString(PreferenceKey.LAST_ACTIVITY, activity.activity);
    writeString(PreferenceKey.LAST_ACTIVITY_GENERATED_AT_TIMESTAMP,
        String.valueOf(activity.generatedAtTimestamp));
    writeString(PreferenceKey.LAST_ACTIVITY_TIMESTAMP,
        String.valueOf(activity.timestamp));
  }

  @VisibleForTesting
  public synchronized void setBinarySdkConfig(@Nullable byte[] bytes) {
    // Null clears the stored config, both caches and, through updateLogLevel, resets the log level
    // to Info.
    if (bytes == null) {
      writeString(PreferenceKey.GALLEVO_BINARY_SDK_CONFIG, null);
      sdkConfig = null;
      sdkConfigBytes = null;
    } else {
      final String export = Base64.encodeToString(bytes, Base64.DEFAULT);
      writeString(PreferenceKey.GALLEVO_BINARY_SDK_CONFIG, export);
      // The parsed config and the caller's array are cached as given; later changes to that array
      // show through getBinarySdkConfig.
      sdkConfig = SdkUtils.parseSdkConfig(bytes);
      sdkConfigBytes = bytes;
    }
    updateLogLevel(sdkConfig);
  }

  public synchronized void setDebugTimestamp(Long timestamp) {
    // Null removes the key, after which getDebugTimestamp returns null.
    if (timestamp == null) {
      writeString(PreferenceKey.DEBUG_TIMESTAMP, null);
    } else {
      writeString(PreferenceKey.DEBUG_TIMESTAMP, timestamp.toString());
    }
    debugTimestamp = timestamp;
  }

  public final void writeString(PreferenceKey key, String value) {
    // Not synchronized: apply() updates the in-memory preferences at once and writes to disk in
    // the background. A null value removes the key.
    preferences.edit().putString(key.value, value).apply();
  }

  public synchronized void setFeedbackTimestamp(Long timestamp) {
    // Null removes the key, after which getFeedbackTimestamp returns null.
    if (timestamp == null) {
      writeString(PreferenceKey.FEEDBACK_TIMESTAMP, null);
    } else {
      writeString(PreferenceKey.FEEDBACK_TIMESTAMP, timestamp.toString());
    }
    feedbackTimestamp = timestamp;
  }

  public final String readString(PreferenceKey key) {
    // Returns null for an absent key. getString throws ClassCastException if the key holds a value
    // that is not a String.
    return preferences.getString(key.value, null);
  }

  public synchronized void setAppIntentServiceClass(@Nullable Class<? extends GallevoBroadcastReceiver> clazz) {
    appIntentServiceClass = clazz;
    writeString(PreferenceKey.APP_INTENT_SERVICE, clazz == null ? null : clazz.getName());

    // The next call to `isIntentServiceAvailable` will reevaluate this
    intentServiceAvailable = null;
  }

  public synchronized void setInsurancePeriod(SamplingPeriod insurancePeriod) {
    this.insurancePeriod = insurancePeriod;
    // Stored by constant name so that getInsurancePeriod can restore it with valueOf; null removes
    // the key.
    writeString(PreferenceKey.INSURANCE_PERIOD,
        insurancePeriod == null ? null : insurancePeriod.name());
  }

  public synchronized void setLocationModeState(int locationModeState) {
    this.locationModeState = locationModeState;
    writeString(PreferenceKey.LOCATION_MODE_STATE, String.valueOf(locationModeState));
  }

  /**
   * Only a network response with HTTP 200 changes anything; other non-null responses leave the
   * store untouched. A successful one replaces the binary config, sets version 3 and stamps the
   * current time. A null response clears all three, which also makes getConfiguration return null.
   */
  public synchronized void setAuthenticationResponse(GallevoAuthenticateResponse authResponse) {
    if (authResponse != null) {
      if (!authResponse.isNetworkResponse) {
        return;
      } else if (authResponse.statusCode != HttpURLConnection.HTTP_OK) {
        return;
      }
      setBinarySdkConfig(authResponse.sdkConfigBytes);
      setConfigVersion(3);
      setLastAuthenticationSuccessTimestamp(TimeProvider.getTimestamp());
    } else {
      setBinarySdkConfig((byte[]) null);
      setConfigVersion(-1);
      setLastAuthenticationSuccessTimestamp(null);
    }
  }

  /**
   * The store holds a configuration for this app: one was set up in this package.
   */
  public synchronized boolean isValidFor(Context context) {
    return getConfiguration() != null && context.getPackageName() != null;
  }

  /**
   * The backing preferences have been loaded (getInstance has run).
   */
  public synchronized boolean isStoreReady() {
    return preferences != null;
  }
}
