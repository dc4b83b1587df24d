/*
 * Immutable Thrift struct holding miscellaneous SDK settings, built through MiscSdkConfigBuilder
 * and serialized by the shared MiscSdkConfigAdapter. Reading starts from a fresh builder whose
 * constructor sets defaults, and each field found on the wire overwrites the matching builder
 * field, so absent fields keep their defaults. Writing emits only non-null fields, in field-id
 * order from 1 to 8, and then a stop marker. equals, hashCode and toString each cover all eight
 * fields, so a new field must be added to each of them as well as to the builder, its reset and
 * both adapter methods.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Type wrapping all miscellaneous SDK config.
 */
public final class MiscSdkConfig implements Struct {
  /**
   * One stateless adapter, shared by write() and by callers that read configs from a Protocol.
   */
  public static final Adapter<MiscSdkConfig, MiscSdkConfigBuilder> ADAPTER = new MiscSdkConfigAdapter();
  /**
   * Every field may be null, and a null field is left out when writing. The builder's defaults are
   * non-null except for the list, so nulls appear only when set explicitly or when the list is
   * never given.
   */
  @Nullable
  public final Boolean stopSignificantLocationUpdatesOnTeardown;

  @Nullable
  public final LogSeverity clientLogLevel;

  @Nullable
  public final List<DataTypeStruct> additionalDataTypesToGenerate;

  @Nullable
  public final Boolean collectMotionDataOnIpad;

  @Nullable
  public final Boolean enableWakeLockOnAndroid;

  @Nullable
  public final Boolean computePgrDistance;

  @Nullable
  public final Boolean enableHighFreqGpsAndroid;

  @Nullable
  public final Boolean computeMountFraction;


  /**
   * The list is wrapped in an unmodifiable view rather than copied, so later changes to the
   * builder's list still show through this config.
   */
  private MiscSdkConfig(MiscSdkConfigBuilder builder) {
    this.stopSignificantLocationUpdatesOnTeardown = builder.stopSignificantLocationUpdatesOnTeardown;
    this.clientLogLevel = builder.clientLogLevel;
    this.additionalDataTypesToGenerate = builder.additionalDataTypesToGenerate == null ? null : Collections.unmodifiableList(builder.additionalDataTypesToGenerate);
    this.collectMotionDataOnIpad = builder.collectMotionDataOnIpad;
    this.enableWakeLockOnAndroid = builder.enableWakeLockOnAndroid;
    this.computePgrDistance = builder.computePgrDistance;
    this.enableHighFreqGpsAndroid = builder.enableHighFreqGpsAndroid;
    this.computeMountFraction = builder.computeMountFraction;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof MiscSdkConfig)) {
      return false;
    }

    MiscSdkConfig o = (MiscSdkConfig)other;
    // Two fields count as equal when both references match, which includes both being null, or
    // when the non-null left value equals the right one.
    return (this.stopSignificantLocationUpdatesOnTeardown == o.stopSignificantLocationUpdatesOnTeardown || (this.stopSignificantLocationUpdatesOnTeardown != null && this.stopSignificantLocationUpdatesOnTeardown.equals(o.stopSignificantLocationUpdatesOnTeardown))) && (this.clientLogLevel == o.clientLogLevel || (this.clientLogLevel != null && this.clientLogLevel.equals(o.clientLogLevel))) && (this.additionalDataTypesToGenerate == o.additionalDataTypesToGenerate || (this.additionalDataTypesToGenerate != null && this.additionalDataTypesToGenerate.equals(o.additionalDataTypesToGenerate))) && (this.collectMotionDataOnIpad == o.collectMotionDataOnIpad || (this.collectMotionDataOnIpad != null && this.collectMotionDataOnIpad.equals(o.collectMotionDataOnIpad))) && (this.enableWakeLockOnAndroid == o.enableWakeLockOnAndroid || (this.enableWakeLockOnAndroid != null && this.enableWakeLockOnAndroid.equals(o.enableWakeLockOnAndroid))) && (this.computePgrDistance == o.computePgrDistance || (this.computePgrDistance != null && this.computePgrDistance.equals(o.computePgrDistance))) && (this.enableHighFreqGpsAndroid == o.enableHighFreqGpsAndroid || (this.enableHighFreqGpsAndroid != null && this.enableHighFreqGpsAndroid.equals(o.enableHighFreqGpsAndroid))) && (this.computeMountFraction == o.computeMountFraction || (this.computeMountFraction != null && this.computeMountFraction.equals(o.computeMountFraction)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed and, for each field in declaration order, XORs in the field's hash
    // (0 when null) and multiplies by a fixed constant, letting int overflow wrap. It uses the
    // same fields as equals, so equal configs hash alike.
    int hashCode = 16777619;
    hashCode = (hashCode ^ (this.stopSignificantLocationUpdatesOnTeardown == null ? 0 : this.stopSignificantLocationUpdatesOnTeardown.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.clientLogLevel == null ? 0 : this.clientLogLevel.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.additionalDataTypesToGenerate == null ? 0 : this.additionalDataTypesToGenerate.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.collectMotionDataOnIpad == null ? 0 : this.collectMotionDataOnIpad.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.enableWakeLockOnAndroid == null ? 0 : this.enableWakeLockOnAndroid.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.computePgrDistance == null ? 0 : this.computePgrDistance.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.enableHighFreqGpsAndroid == null ? 0 : this.enableHighFreqGpsAndroid.hashCode())) * -2128831035;
    hashCode = (hashCode ^ (this.computeMountFraction == null ? 0 : this.computeMountFraction.hashCode())) * -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    // Labels use the snake_case names that the adapter writes on the wire, and null fields print
    // as null.
    StringBuilder builder = MessageUtils.newStringBuilder("MiscSdkConfig{");
    builder.append("stop_significant_location_updates_on_teardown=");
    builder.append(this.stopSignificantLocationUpdatesOnTeardown);
    builder.append(", ");
    builder.append("client_log_level=");
    builder.append(this.clientLogLevel);
    builder.append(", ");
    builder.append("additional_data_types_to_generate=");
    builder.append(this.additionalDataTypesToGenerate);
    builder.append(", ");
    builder.append("collect_motion_data_on_ipad=");
    builder.append(this.collectMotionDataOnIpad);
    builder.append(", ");
    builder.append("enable_wake_lock_on_android=");
    builder.append(this.enableWakeLockOnAndroid);
    builder.append(", ");
    builder.append("compute_pgr_distance=");
    builder.append(this.computePgrDistance);
    builder.append(", ");
    builder.append("enable_high_freq_gps_android=");
    builder.append(this.enableHighFreqGpsAndroid);
    builder.append(", ");
    builder.append("compute_mount_fraction=");
    builder.append(this.computeMountFraction);
    builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Mutable public fields collect values before build(), and a builder can be reused after
   * reset().
   */
  public static final class MiscSdkConfigBuilder implements StructBuilder<MiscSdkConfig> {
    @Nullable
    public Boolean stopSignificantLocationUpdatesOnTeardown;

    @Nullable
    public LogSeverity clientLogLevel;

    @Nullable
    public List<DataTypeStruct> additionalDataTypesToGenerate;

    @Nullable
    public Boolean collectMotionDataOnIpad;

    @Nullable
    public Boolean enableWakeLockOnAndroid;

    @Nullable
    public Boolean computePgrDistance;

    @Nullable
    public Boolean enableHighFreqGpsAndroid;

    @Nullable
    public Boolean computeMountFraction;

    /**
     * Defaults: stopping updates on teardown and collecting motion data are on, the log level is
     * Info, the other four flags are off and the list is null.
     */
    public MiscSdkConfigBuilder() {
      this.stopSignificantLocationUpdatesOnTeardown = true;
      this.clientLogLevel = LogSeverity.Info;
      this.collectMotionDataOnIpad = true;
      this.enableWakeLockOnAndroid = false;
      this.computePgrDistance = false;
      this.enableHighFreqGpsAndroid = false;
      this.computeMountFraction = false;
    }

    /**
     * Restores exactly the constructor's defaults and clears the list explicitly; the two sets of
     * defaults must stay in step.
     */
    @Override
    public void reset() {
      this.stopSignificantLocationUpdatesOnTeardown = true;
      this.clientLogLevel = LogSeverity.Info;
      this.additionalDataTypesToGenerate = null;
      this.collectMotionDataOnIpad = true;
      this.enableWakeLockOnAndroid = false;
      this.computePgrDistance = false;
      this.enableHighFreqGpsAndroid = false;
      this.computeMountFraction = false;
    }

    @Override
    public MiscSdkConfig build() {
      // No validation happens here, so any field may still be null.
      return new MiscSdkConfig(this);
    }
  }

  private static final class MiscSdkConfigAdapter implements Adapter<MiscSdkConfig, MiscSdkConfigBuilder> {
    /**
     * Reads fields until one arrives with type id 0, the stop marker. Each known field id is
     * accepted only with its expected Thrift type (2 for bool, 8 for i32, 15 for list). A wrong
     * type or an unknown id is skipped, leaving the value as the builder had it. For example, a
     * struct holding only field 5 set to true yields enableWakeLockOnAndroid true and every other
     * field at its default.
     */
    @Override
    public MiscSdkConfig read(Protocol protocol, MiscSdkConfigBuilder builder) throws IOException {
      FieldMetadata field;
      protocol.readStructBegin();
      while (true) {
        field = protocol.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }

        switch (field.fieldId) {
          // Field 1 expects type 2 (bool), and the same check, then read or skip, repeats for
          // every case below.
          case 1:
            if (field.typeId == 2) {
              builder.stopSignificantLocationUpdatesOnTeardown = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == 8) {
              // The wire carries the enum's integer value, the same value that write emits from
              // clientLogLevel.value.
              builder.clientLogLevel = LogSeverity.findByValue(protocol.readI32());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == 15) {
              // The list's capacity comes from the declared size. Each element is read as a
              // DataTypeStruct, and the finished list replaces any earlier value for field 3.
              ListMetadata l = protocol.readListBegin();
              List<DataTypeStruct> tmp = new ArrayList<>(l.size);

              for (int i = 0; i < l.size; i++) {
                DataTypeStruct item = DataTypeStruct.ADAPTER.read(protocol);
                tmp.add(item);
              }

              protocol.readListEnd();
              builder.additionalDataTypesToGenerate = tmp;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == 2) {
              builder.collectMotionDataOnIpad = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == 2) {
              builder.enableWakeLockOnAndroid = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == 2) {
              builder.computePgrDistance = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == 2) {
              builder.enableHighFreqGpsAndroid = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == 2) {
              builder.computeMountFraction = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are consumed by their type, so later fields still parse.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }

        // Called after every field, including skipped ones, to keep the protocol's field framing
        // balanced.
        protocol.readFieldEnd();
      }

      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public MiscSdkConfig read(Protocol protocol) throws IOException {
      // A fresh builder means that absent fields take the constructor defaults.
      return read(protocol, new MiscSdkConfigBuilder());
    }

    @Override
    public void write(Protocol protocol, MiscSdkConfig struct) throws IOException {
      // Fields go out in id order from 1 to 8, each one only when it is non-null.
      protocol.writeStructBegin("MiscSdkConfig");
      if (struct.stopSignificantLocationUpdatesOnTeardown != null) {
        protocol.writeFieldBegin("stop_significant_location_updates_on_teardown", 1, (byte)2);
        MessageUtils.writeBoolField(struct.stopSignificantLocationUpdatesOnTeardown, protocol);
      }

      if (struct.clientLogLevel != null) {
        protocol.writeFieldBegin("client_log_level", 2, (byte)8);
        protocol.writeI32(struct.clientLogLevel.value);
        protocol.writeFieldEnd();
      }

      if (struct.additionalDataTypesToGenerate != null) {
        protocol.writeFieldBegin("additional_data_types_to_generate", 3, (byte)15);
        // Element type 12 is Thrift's struct type, which matches the DataTypeStruct items written
        // below, and the count is the list size.
        protocol.writeListBegin((byte)12, struct.additionalDataTypesToGenerate.size());

        for (DataTypeStruct item : struct.additionalDataTypesToGenerate) {
          DataTypeStruct.ADAPTER.write(protocol, item);
        }

        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }

      if (struct.collectMotionDataOnIpad != null) {
        protocol.writeFieldBegin("collect_motion_data_on_ipad", 4, (byte)2);
        MessageUtils.writeBoolField(struct.collectMotionDataOnIpad, protocol);
      }

      if (struct.enableWakeLockOnAndroid != null) {
        protocol.writeFieldBegin("enable_wake_lock_on_android", 5, (byte)2);
        MessageUtils.writeBoolField(struct.enableWakeLockOnAndroid, protocol);
      }

      if (struct.computePgrDistance != null) {
        protocol.writeFieldBegin("compute_pgr_distance", 6, (byte)2);
        MessageUtils.writeBoolField(struct.computePgrDistance, protocol);
      }

      if (struct.enableHighFreqGpsAndroid != null) {
        protocol.writeFieldBegin("enable_high_freq_gps_android", 7, (byte)2);
        MessageUtils.writeBoolField(struct.enableHighFreqGpsAndroid, protocol);
      }

      if (struct.computeMountFraction != null) {
        protocol.writeFieldBegin("compute_mount_fraction", 8, (byte)2);
        MessageUtils.writeBoolField(struct.computeMountFraction, protocol);
      }

      // The stop field is what ends the read loop above.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }
}
