/*
 * Immutable thrifty struct holding the SDK configuration: an SDK key, an experiment id, a schema
 * version and six nested config structs, each of them optional. Instances come only from
 * SdkConfigBuilder, which the adapter fills while reading fields from a Protocol and which callers
 * may also fill by hand. The shared ADAPTER writes the struct back out, emitting only non-null
 * fields under fixed ids 1 to 9 followed by a stop marker. equals compares every field with
 * null-aware equality, while hashCode folds each top-level value and the listed members of each
 * nested struct into one int.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * All nine fields are final and nullable. A null field means the value was absent when the builder
 * was built, and such a field is left out when the struct is written.
 */
public final class SdkConfig implements Struct {
  /**
   * One stateless adapter serves every SdkConfig instance for both reading and writing.
   */
  public static final Adapter<SdkConfig, SdkConfigBuilder> ADAPTER = new SdkConfigAdapter();

  /**
   * SDK key
   */
  public final @Nullable String sdkKey;

  /**
   * Wire field 2, a nested struct read and written through TripDetectionSdkConfig.ADAPTER.
   */
  public final @Nullable TripDetectionSdkConfig tripDetection;

  /**
   * Wire field 3, a nested struct handled by EventDetectionConfig.ADAPTER.
   */
  public final @Nullable EventDetectionConfig eventDetection;

  /**
   * Wire field 4, a nested struct handled by UploadSdkConfig.ADAPTER.
   */
  public final @Nullable UploadSdkConfig upload;

  /**
   * Wire field 5, a nested struct handled by MiscSdkConfig.ADAPTER.
   */
  public final @Nullable MiscSdkConfig misc;

  /**
   * Wire field 6, a string carried the same way as the SDK key in field 1.
   */
  public final @Nullable String experimentId;

  /**
   * Wire field 7, a 32-bit integer. It is boxed so that an absent version stays null instead of
   * reading as 0.
   */
  public final @Nullable Integer schemaVersion;

  /**
   * Wire field 8, a nested struct handled by SdkLogConfig.ADAPTER.
   */
  public final @Nullable SdkLogConfig sdkLogConfig;

  /**
   * Wire field 9, the last field written before the stop marker.
   */
  public final @Nullable DatastoreConfig datastoreConfig;

  /**
   * Copies the builder's references once. Later changes to the builder's fields do not affect this
   * instance, but nested structs are the same objects the builder held.
   */
  private SdkConfig(SdkConfigBuilder builder) {
    this.sdkKey = builder.sdkKey;
    this.tripDetection = builder.tripDetection;
    this.eventDetection = builder.eventDetection;
    this.upload = builder.upload;
    this.misc = builder.misc;
    this.experimentId = builder.experimentId;
    this.schemaVersion = builder.schemaVersion;
    this.sdkLogConfig = builder.sdkLogConfig;
    this.datastoreConfig = builder.datastoreConfig;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof SdkConfig)) return false;
    SdkConfig o = (SdkConfig) other;
    // Each field matches when both sides hold the same reference, which covers both being null, or
    // when this side is non-null and equals the other. For example, a null sdkKey against "abc"
    // fails both tests, so the result is false. Nested structs are compared through their own
    // equals.
    return (this.sdkKey == o.sdkKey || (this.sdkKey != null && this.sdkKey.equals(o.sdkKey)))
        && (this.tripDetection == o.tripDetection || (this.tripDetection != null && this.tripDetection.equals(o.tripDetection)))
        && (this.eventDetection == o.eventDetection || (this.eventDetection != null && this.eventDetection.equals(o.eventDetection)))
        && (this.upload == o.upload || (this.upload != null && this.upload.equals(o.upload)))
        && (this.misc == o.misc || (this.misc != null && this.misc.equals(o.misc)))
        && (this.experimentId == o.experimentId || (this.experimentId != null && this.experimentId.equals(o.experimentId)))
        && (this.schemaVersion == o.schemaVersion || (this.schemaVersion != null && this.schemaVersion.equals(o.schemaVersion)))
        && (this.sdkLogConfig == o.sdkLogConfig || (this.sdkLogConfig != null && this.sdkLogConfig.equals(o.sdkLogConfig)))
        && (this.datastoreConfig == o.datastoreConfig || (this.datastoreConfig != null && this.datastoreConfig.equals(o.datastoreConfig)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, then for each field XORs in that field's hash and multiplies by a
    // fixed constant. Java int multiplication wraps on overflow without error. A null field XORs
    // in 0, so only the multiplication step changes h for it.
    int h = 16777619;
    h ^= (this.sdkKey == null ? 0 : this.sdkKey.hashCode());
    h *= -2128831035;

    // Nested structs are not hashed through their own hashCode. Their listed members are mixed
    // here with the same seed, XOR and multiply steps, and a null struct contributes 0. A nested
    // member that is not listed in these blocks has no effect on the result.
    int tripDetectionHash = 0;
    if (this.tripDetection != null) {
      tripDetectionHash = 16777619;
      tripDetectionHash ^= (this.tripDetection.transitClassifierEnabled == null ? 0 : this.tripDetection.transitClassifierEnabled.hashCode());
      tripDetectionHash *= -2128831035;
      tripDetectionHash ^= (this.tripDetection.cyclingClassifierEnabled == null ? 0 : this.tripDetection.cyclingClassifierEnabled.hashCode());
      tripDetectionHash *= -2128831035;
      tripDetectionHash ^= (this.tripDetection.driverPassengerDetectionEnabled == null ? 0 : this.tripDetection.driverPassengerDetectionEnabled.hashCode());
      tripDetectionHash *= -2128831035;
      tripDetectionHash ^= (this.tripDetection.inDetectionTimeoutSecsIos == null ? 0 : this.tripDetection.inDetectionTimeoutSecsIos.hashCode());
      tripDetectionHash *= -2128831035;
      tripDetectionHash ^= (this.tripDetection.tripStartDetectionModeAndroid == null ? 0 : this.tripDetection.tripStartDetectionModeAndroid.hashCode());
      tripDetectionHash *= -2128831035;
      tripDetectionHash ^= (this.tripDetection.tripStartDetectionModeIos == null ? 0 : this.tripDetection.tripStartDetectionModeIos.hashCode());
      tripDetectionHash *= -2128831035;
      tripDetectionHash ^= (this.tripDetection.tripStartDetectionModeV2Ios == null ? 0 : this.tripDetection.tripStartDetectionModeV2Ios.hashCode());
      tripDetectionHash *= -2128831035;
      // dvpConfig sits one level deeper and gets its own sub-hash. A null dvpConfig leaves the
      // sub-hash at 0.
      int dvpConfigHash = 0;
      if (this.tripDetection.dvpConfig != null) {
        dvpConfigHash = 16777619;
        dvpConfigHash ^= (this.tripDetection.dvpConfig.enableFeatureGeneration == null ? 0 : this.tripDetection.dvpConfig.enableFeatureGeneration.hashCode());
        dvpConfigHash *= -2128831035;
        dvpConfigHash ^= (this.tripDetection.dvpConfig.isProd == null ? 0 : this.tripDetection.dvpConfig.isProd.hashCode());
        dvpConfigHash *= -2128831035;
      }
      // The finished sub-hash is folded in as one more field step, so values in dvpConfig still
      // reach h through tripDetectionHash.
      tripDetectionHash ^= dvpConfigHash;
      tripDetectionHash *= -2128831035;
    }
    // Folding order matters because each XOR is followed by a multiplication. Moving or reordering
    // a block changes every hash value produced.
    h ^= tripDetectionHash;
    h *= -2128831035;

    // eventDetection mixes two direct values and then three nested sub-hashes for the accident,
    // speeding and v3 configs, in that order.
    int eventDetectionHash = 0;
    if (this.eventDetection != null) {
      eventDetectionHash = 16777619;
      eventDetectionHash ^= (this.eventDetection.enabledEvents == null ? 0 : this.eventDetection.enabledEvents.hashCode());
      eventDetectionHash *= -2128831035;
      eventDetectionHash ^= (this.eventDetection.enabledEventTypes == null ? 0 : this.eventDetection.enabledEventTypes.hashCode());
      eventDetectionHash *= -2128831035;
      int accidentConfigHash = 0;
      if (this.eventDetection.accidentConfig != null) {
        accidentConfigHash = 16777619;
        accidentConfigHash ^= (this.eventDetection.accidentConfig.saveNearAccident == null ? 0 : this.eventDetection.accidentConfig.saveNearAccident.hashCode());
        accidentConfigHash *= -2128831035;
        accidentConfigHash ^= (this.eventDetection.accidentConfig.uploadRawDataOnHighImpulseNearAccident == null ? 0 : this.eventDetection.accidentConfig.uploadRawDataOnHighImpulseNearAccident.hashCode());
        accidentConfigHash *= -2128831035;
      }
      eventDetectionHash ^= accidentConfigHash;
      eventDetectionHash *= -2128831035;
      int speedingConfigHash = 0;
      if (this.eventDetection.speedingConfig != null) {
        speedingConfigHash = 16777619;
        speedingConfigHash ^= (this.eventDetection.speedingConfig.usePostedSpeedLimit == null ? 0 : this.eventDetection.speedingConfig.usePostedSpeedLimit.hashCode());
        speedingConfigHash *= -2128831035;
      }
      eventDetectionHash ^= speedingConfigHash;
      eventDetectionHash *= -2128831035;
      // Each v3Config member is null-checked and mixed like the flat values.
      int v3ConfigHash = 0;
      if (this.eventDetection.v3Config != null) {
        v3ConfigHash = 16777619;
        v3ConfigHash ^= (this.eventDetection.v3Config.enabledDetectorsMap == null ? 0 : this.eventDetection.v3Config.enabledDetectorsMap.hashCode());
        v3ConfigHash *= -2128831035;
        v3ConfigHash ^= (this.eventDetection.v3Config.accidentConfigMap == null ? 0 : this.eventDetection.v3Config.accidentConfigMap.hashCode());
        v3ConfigHash *= -2128831035;
      }
      eventDetectionHash ^= v3ConfigHash;
      eventDetectionHash *= -2128831035;
    }
    h ^= eventDetectionHash;
    h *= -2128831035;

    // upload mixes ten direct values and then one nested sub-hash for eventDataUploadConfig.
    int uploadHash = 0;
    if (this.upload != null) {
      uploadHash = 16777619;
      uploadHash ^= (this.upload.enabledTypes == null ? 0 : this.upload.enabledTypes.hashCode());
      uploadHash *= -2128831035;
      uploadHash ^= (this.upload.uploadAtEndOfTrip == null ? 0 : this.upload.uploadAtEndOfTrip.hashCode());
      uploadHash *= -2128831035;
      uploadHash ^= (this.upload.uploadFrequencyMinutes == null ? 0 : this.upload.uploadFrequencyMinutes.hashCode());
      uploadHash *= -2128831035;
      uploadHash ^= (this.upload.summaryOnly == null ? 0 : this.upload.summaryOnly.hashCode());
      uploadHash *= -2128831035;
      uploadHash ^= (this.upload.fullUploadOnAccident == null ? 0 : this.upload.fullUploadOnAccident.hashCode());
      uploadHash *= -2128831035;
      uploadHash ^= (this.upload.uploadOnlyOnWifi == null ? 0 : this.upload.uploadOnlyOnWifi.hashCode());
      uploadHash *= -2128831035;
      uploadHash ^= (this.upload.enabledTypesConfig == null ? 0 : this.upload.enabledTypesConfig.hashCode());
      uploadHash *= -2128831035;
      uploadHash ^= (this.upload.enabledTypesUploadConfig == null ? 0 : this.upload.enabledTypesUploadConfig.hashCode());
      uploadHash *= -2128831035;
      uploadHash ^= (this.upload.uploadRawDataOnFeedback == null ? 0 : this.upload.uploadRawDataOnFeedback.hashCode());
      uploadHash *= -2128831035;
      uploadHash ^= (this.upload.enabledDebugDataTypesUploadConfig == null ? 0 : this.upload.enabledDebugDataTypesUploadConfig.hashCode());
      uploadHash *= -2128831035;
      // A null eventDataUploadConfig leaves this sub-hash at 0, so only the multiplication applies
      // to uploadHash.
      int eventDataUploadConfigHash = 0;
      if (this.upload.eventDataUploadConfig != null) {
        eventDataUploadConfigHash = 16777619;
        eventDataUploadConfigHash ^= (this.upload.eventDataUploadConfig.enabledUploadTypes == null ? 0 : this.upload.eventDataUploadConfig.enabledUploadTypes.hashCode());
        eventDataUploadConfigHash *= -2128831035;
        eventDataUploadConfigHash ^= (this.upload.eventDataUploadConfig.eventDetectorIds == null ? 0 : this.upload.eventDataUploadConfig.eventDetectorIds.hashCode());
        eventDataUploadConfigHash *= -2128831035;
      }
      uploadHash ^= eventDataUploadConfigHash;
      uploadHash *= -2128831035;
    }
    h ^= uploadHash;
    h *= -2128831035;

    // misc mixes eight direct values and has no nested struct.
    int miscHash = 0;
    if (this.misc != null) {
      miscHash = 16777619;
      miscHash ^= (this.misc.stopSignificantLocationUpdatesOnTeardown == null ? 0 : this.misc.stopSignificantLocationUpdatesOnTeardown.hashCode());
      miscHash *= -2128831035;
      miscHash ^= (this.misc.clientLogLevel == null ? 0 : this.misc.clientLogLevel.hashCode());
      miscHash *= -2128831035;
      miscHash ^= (this.misc.additionalDataTypesToGenerate == null ? 0 : this.misc.additionalDataTypesToGenerate.hashCode());
      miscHash *= -2128831035;
      miscHash ^= (this.misc.collectMotionDataOnIpad == null ? 0 : this.misc.collectMotionDataOnIpad.hashCode());
      miscHash *= -2128831035;
      miscHash ^= (this.misc.enableWakeLockOnAndroid == null ? 0 : this.misc.enableWakeLockOnAndroid.hashCode());
      miscHash *= -2128831035;
      miscHash ^= (this.misc.computePgrDistance == null ? 0 : this.misc.computePgrDistance.hashCode());
      miscHash *= -2128831035;
      miscHash ^= (this.misc.enableHighFreqGpsAndroid == null ? 0 : this.misc.enableHighFreqGpsAndroid.hashCode());
      miscHash *= -2128831035;
      miscHash ^= (this.misc.computeMountFraction == null ? 0 : this.misc.computeMountFraction.hashCode());
      miscHash *= -2128831035;
    }
    h ^= miscHash;
    h *= -2128831035;

    // The two scalar top-level fields use the same direct step as sdkKey.
    h ^= (this.experimentId == null ? 0 : this.experimentId.hashCode());
    h *= -2128831035;
    h ^= (this.schemaVersion == null ? 0 : this.schemaVersion.hashCode());
    h *= -2128831035;

    // sdkLogConfig mixes seven direct values.
    int sdkLogConfigHash = 0;
    if (this.sdkLogConfig != null) {
      sdkLogConfigHash = 16777619;
      sdkLogConfigHash ^= (this.sdkLogConfig.saveLevel == null ? 0 : this.sdkLogConfig.saveLevel.hashCode());
      sdkLogConfigHash *= -2128831035;
      sdkLogConfigHash ^= (this.sdkLogConfig.uploadLevel == null ? 0 : this.sdkLogConfig.uploadLevel.hashCode());
      sdkLogConfigHash *= -2128831035;
      sdkLogConfigHash ^= (this.sdkLogConfig.wifiStateCheck == null ? 0 : this.sdkLogConfig.wifiStateCheck.hashCode());
      sdkLogConfigHash *= -2128831035;
      sdkLogConfigHash ^= (this.sdkLogConfig.chargingStateCheck == null ? 0 : this.sdkLogConfig.chargingStateCheck.hashCode());
      sdkLogConfigHash *= -2128831035;
      sdkLogConfigHash ^= (this.sdkLogConfig.maxRetentionDays == null ? 0 : this.sdkLogConfig.maxRetentionDays.hashCode());
      sdkLogConfigHash *= -2128831035;
      sdkLogConfigHash ^= (this.sdkLogConfig.maxRetentionFiles == null ? 0 : this.sdkLogConfig.maxRetentionFiles.hashCode());
      sdkLogConfigHash *= -2128831035;
      sdkLogConfigHash ^= (this.sdkLogConfig.maxDirectorySize == null ? 0 : this.sdkLogConfig.maxDirectorySize.hashCode());
      sdkLogConfigHash *= -2128831035;
    }
    h ^= sdkLogConfigHash;
    h *= -2128831035;

    // datastoreConfig mixes four direct values.
    int datastoreConfigHash = 0;
    if (this.datastoreConfig != null) {
      datastoreConfigHash = 16777619;
      datastoreConfigHash ^= (this.datastoreConfig.customDataTypesCleanupConfigAndroid == null ? 0 : this.datastoreConfig.customDataTypesCleanupConfigAndroid.hashCode());
      datastoreConfigHash *= -2128831035;
      datastoreConfigHash ^= (this.datastoreConfig.customDataTypesCleanupConfigIos == null ? 0 : this.datastoreConfig.customDataTypesCleanupConfigIos.hashCode());
      datastoreConfigHash *= -2128831035;
      datastoreConfigHash ^= (this.datastoreConfig.maxDefaultNonTripRetentionDays == null ? 0 : this.datastoreConfig.maxDefaultNonTripRetentionDays.hashCode());
      datastoreConfigHash *= -2128831035;
      datastoreConfigHash ^= (this.datastoreConfig.maxDefaultTripDataRetentionHours == null ? 0 : this.datastoreConfig.maxDefaultTripDataRetentionHours.hashCode());
      datastoreConfigHash *= -2128831035;
    }
    h ^= datastoreConfigHash;
    h *= -2128831035;
    // The hash is recomputed on every call. Nothing is cached.
    return h;
  }

  @Override
  public String toString() {
    // Labels fields with their snake_case wire names. Nested structs print through their own
    // toString, and null fields print as "null", as StringBuilder.append does for a null object.
    return new StringBuilder()
        .append("SdkConfig{")
        .append("sdk_key=")
        .append(this.sdkKey)
        .append(", trip_detection=")
        .append(this.tripDetection)
        .append(", event_detection=")
        .append(this.eventDetection)
        .append(", upload=")
        .append(this.upload)
        .append(", misc=")
        .append(this.misc)
        .append(", experiment_id=")
        .append(this.experimentId)
        .append(", schema_version=")
        .append(this.schemaVersion)
        .append(", sdk_log_config=")
        .append(this.sdkLogConfig)
        .append(", datastore_config=")
        .append(this.datastoreConfig)
        .append("}")
        .toString();
  }

  /**
   * Delegates to the shared adapter, so Struct.write and ADAPTER.write produce identical output.
   */
  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Reads and writes SdkConfig against a thrifty Protocol. Unknown field ids and mismatched wire
   * types are skipped rather than treated as errors.
   */
  private static final class SdkConfigAdapter implements Adapter<SdkConfig, SdkConfigBuilder> {
    @Override
    public SdkConfig read(Protocol protocol) throws IOException {
      // Starts from a fresh builder, so every field missing from the input ends up null.
      return read(protocol, new SdkConfigBuilder());
    }

    /**
     * Only fields present in the input are assigned. A caller-supplied builder keeps any values it
     * already held for fields the input lacks, so calling reset on it first gives a clean read.
     */
    @Override
    public SdkConfig read(Protocol protocol, SdkConfigBuilder builder) throws IOException {
      // Consumes the struct header before the field loop. readStructEnd after the loop pairs with
      // it.
      protocol.readStructBegin();
      while (true) {
        // Each iteration reads one field header, which gives the field's id and wire type.
        FieldMetadata field = protocol.readFieldBegin();
        // The STOP marker, which the writer always emits last, is the only way out of the loop.
        if (field.typeId == TType.STOP) {
          break;
        }
        // Dispatches on field id, and each case also checks the wire type. For example, field 7
        // arriving as STRING instead of I32 is skipped, which leaves schemaVersion unset rather
        // than failing the read.
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.STRING) {
              String sdkKey = protocol.readString();
              builder.sdkKey = sdkKey;

            } else {
              // Skipping by type consumes the mismatched value so that the next field header is
              // read from the right position.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.STRUCT) {
              // The nested adapter reads the whole nested body, including its own stop marker,
              // before control returns here.
              TripDetectionSdkConfig tripDetection = TripDetectionSdkConfig.ADAPTER.read(protocol);
              builder.tripDetection = tripDetection;

            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.STRUCT) {
              EventDetectionConfig eventDetection = EventDetectionConfig.ADAPTER.read(protocol);
              builder.eventDetection = eventDetection;

            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.STRUCT) {
              UploadSdkConfig upload = UploadSdkConfig.ADAPTER.read(protocol);
              builder.upload = upload;

            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.STRUCT) {
              MiscSdkConfig misc = MiscSdkConfig.ADAPTER.read(protocol);
              builder.misc = misc;

            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.STRING) {
              String experimentId = protocol.readString();
              builder.experimentId = experimentId;

            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.I32) {
              // readI32 returns a primitive int, which autoboxes into the builder's Integer.
              int schemaVersion = protocol.readI32();
              builder.schemaVersion = schemaVersion;

            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.STRUCT) {
              SdkLogConfig sdkLogConfig = SdkLogConfig.ADAPTER.read(protocol);
              builder.sdkLogConfig = sdkLogConfig;

            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 9:
            if (field.typeId == TType.STRUCT) {
              DatastoreConfig datastoreConfig = DatastoreConfig.ADAPTER.read(protocol);
              builder.datastoreConfig = datastoreConfig;

            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Ids outside 1 to 9 are skipped by type, so extra fields in the input are discarded
          // without error.
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Runs for every field, including skipped ones, which keeps the protocol's field framing
        // balanced.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build does no validation, so any combination of missing fields is accepted.
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, SdkConfig struct) throws IOException {
      // Writes fields in id order 1 to 9 and omits nulls entirely. For example, a config with only
      // schemaVersion set to 3 writes just field 7 as I32 3 and then the stop marker.
      protocol.writeStructBegin("SdkConfig");
      if (struct.sdkKey != null) {
        // The id and type written here must match the case in read, or the value is skipped when
        // it is read back.
        protocol.writeFieldBegin("sdk_key", 1, TType.STRING);
        protocol.writeString(struct.sdkKey);
        protocol.writeFieldEnd();
      }
      if (struct.tripDetection != null) {
        protocol.writeFieldBegin("trip_detection", 2, TType.STRUCT);
        TripDetectionSdkConfig.ADAPTER.write(protocol, struct.tripDetection);
        protocol.writeFieldEnd();
      }
      if (struct.eventDetection != null) {
        protocol.writeFieldBegin("event_detection", 3, TType.STRUCT);
        EventDetectionConfig.ADAPTER.write(protocol, struct.eventDetection);
        protocol.writeFieldEnd();
      }
      if (struct.upload != null) {
        protocol.writeFieldBegin("upload", 4, TType.STRUCT);
        UploadSdkConfig.ADAPTER.write(protocol, struct.upload);
        protocol.writeFieldEnd();
      }
      if (struct.misc != null) {
        protocol.writeFieldBegin("misc", 5, TType.STRUCT);
        MiscSdkConfig.ADAPTER.write(protocol, struct.misc);
        protocol.writeFieldEnd();
      }
      if (struct.experimentId != null) {
        protocol.writeFieldBegin("experiment_id", 6, TType.STRING);
        protocol.writeString(struct.experimentId);
        protocol.writeFieldEnd();
      }
      if (struct.schemaVersion != null) {
        protocol.writeFieldBegin("schema_version", 7, TType.I32);
        protocol.writeI32(struct.schemaVersion);
        protocol.writeFieldEnd();
      }
      if (struct.sdkLogConfig != null) {
        protocol.writeFieldBegin("sdk_log_config", 8, TType.STRUCT);
        SdkLogConfig.ADAPTER.write(protocol, struct.sdkLogConfig);
        protocol.writeFieldEnd();
      }
      if (struct.datastoreConfig != null) {
        protocol.writeFieldBegin("datastore_config", 9, TType.STRUCT);
        DatastoreConfig.ADAPTER.write(protocol, struct.datastoreConfig);
        protocol.writeFieldEnd();
      }
      // The stop marker ends the field list, and read depends on it to leave its loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Builder for the {@link SdkConfig} type.
   */
  public static final class SdkConfigBuilder implements StructBuilder<SdkConfig> {
    /**
     * The builder's fields are public and mutable. Both the adapter and callers assign them
     * directly, and each one maps to the SdkConfig field of the same name.
     */
    public @Nullable String sdkKey;

    public @Nullable TripDetectionSdkConfig tripDetection;

    public @Nullable EventDetectionConfig eventDetection;

    public @Nullable UploadSdkConfig upload;

    public @Nullable MiscSdkConfig misc;

    public @Nullable String experimentId;

    public @Nullable Integer schemaVersion;

    public @Nullable SdkLogConfig sdkLogConfig;

    public @Nullable DatastoreConfig datastoreConfig;

    /**
     * Sets all nine fields back to null, which readies the builder for another read or build.
     */
    @Override
    public void reset() {
      this.sdkKey = null;
      this.tripDetection = null;
      this.eventDetection = null;
      this.upload = null;
      this.misc = null;
      this.experimentId = null;
      this.schemaVersion = null;
      this.sdkLogConfig = null;
      this.datastoreConfig = null;
    }

    /**
     * Each call creates a new instance from the builder's current values, so one builder can
     * produce several configs.
     */
    @Override
    public SdkConfig build() {
      return new SdkConfig(this);
    }
  }
}
