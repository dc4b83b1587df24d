/*
 * Holds an immutable logging configuration and converts it to and from the Thrift wire format
 * through the thrifty library. Instances come only from SdkLogConfigBuilder.build, which copies
 * the builder's seven fields. ADAPTER.read fills a builder from a Protocol and builds it, while
 * write emits only the non-null fields. The builder starts with fixed defaults for the wifi,
 * charging and retention fields, so a decoded config carries those values for any field absent
 * from the input, while both severity levels stay null.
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

public final class SdkLogConfig implements Struct {
  /**
   * Any field may be null, and write leaves a null field out of the encoded output.
   */
  @Nullable
  public final LogSeverity saveLevel;

  @Nullable
  public final LogSeverity uploadLevel;

  @Nullable
  public final ThreeStateMode wifiStateCheck;

  @Nullable
  public final ThreeStateMode chargingStateCheck;

  @Nullable
  public final Short maxRetentionDays;

  @Nullable
  public final Short maxRetentionFiles;

  @Nullable
  public final Integer maxDirectorySize;

  /**
   * Two configs are equal when each pair of fields is either the same reference (which covers both
   * being null) or non-null and equal by equals. Because the class is final, the instanceof check
   * also demands the exact class.
   */
  @Override
  public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      else if ((o == null)) {
        return false;
      }
      else   if ((o instanceof SdkLogConfig) == false) {
        return false;
      }
      SdkLogConfig other = (SdkLogConfig)o;

      return (this.saveLevel == other.saveLevel || (this.saveLevel != null && this.saveLevel.equals(other.saveLevel)))
           && (this.uploadLevel == other.uploadLevel || (this.uploadLevel != null && this.uploadLevel.equals(other.uploadLevel)))
           && (this.wifiStateCheck == other.wifiStateCheck || (this.wifiStateCheck != null && this.wifiStateCheck.equals(other.wifiStateCheck)))
           && (this.chargingStateCheck == other.chargingStateCheck || (this.chargingStateCheck != null && this.chargingStateCheck.equals(other.chargingStateCheck)))
           && (this.maxRetentionDays == other.maxRetentionDays || (this.maxRetentionDays != null && this.maxRetentionDays.equals(other.maxRetentionDays)))
           && (this.maxRetentionFiles == other.maxRetentionFiles || (this.maxRetentionFiles != null && this.maxRetentionFiles.equals(other.maxRetentionFiles)))
           && (this.maxDirectorySize == other.maxDirectorySize || (this.maxDirectorySize != null && this.maxDirectorySize.equals(other.maxDirectorySize)));
  }

  @Override
  public int hashCode() {
      // Starting from a fixed seed, each field's hash (0 when null) is XORed in and the result
      // multiplied by a fixed constant, with int overflow wrapping. Field order therefore changes
      // the result, and equal configs hash equal because equals compares the same fields.
      int hashCode = 0x01000193;
      hashCode ^= (saveLevel == null ? 0 : saveLevel.hashCode());
      hashCode *= 0x811c9dc5;
      hashCode ^= (uploadLevel == null ? 0 : uploadLevel.hashCode());
      hashCode *= 0x811c9dc5;
      hashCode ^= (wifiStateCheck == null ? 0 : wifiStateCheck.hashCode());
      hashCode *= 0x811c9dc5;
      hashCode ^= (chargingStateCheck == null ? 0 : chargingStateCheck.hashCode());
      hashCode *= 0x811c9dc5;
      hashCode ^= (maxRetentionDays == null ? 0 : maxRetentionDays.hashCode());
      hashCode *= 0x811c9dc5;
      hashCode ^= (maxRetentionFiles == null ? 0 : maxRetentionFiles.hashCode());
      hashCode *= 0x811c9dc5;
      hashCode ^= (maxDirectorySize == null ? 0 : maxDirectorySize.hashCode());
      hashCode *= 0x811c9dc5;
      return hashCode;
  }

  @Override
  public String toString() {
      // Labels use the snake_case names the adapter writes on the wire, and null fields print as
      // the text null through String.valueOf.
      return MessageUtils.newStringBuilder("SdkLogConfig{")
          .append("save_level=").append(String.valueOf(saveLevel))
          .append(", upload_level=").append(String.valueOf(uploadLevel))
          .append(", wifi_state_check=").append(String.valueOf(wifiStateCheck))
          .append(", charging_state_check=").append(String.valueOf(chargingStateCheck))
          .append(", max_retention_days=").append(String.valueOf(maxRetentionDays))
          .append(", max_retention_files=").append(String.valueOf(maxRetentionFiles))
          .append(", max_directory_size=").append(String.valueOf(maxDirectorySize))
          .append("}").toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Only build reaches this constructor. It copies the builder's current references, so later
   * assignments on the builder do not alter this instance.
   */
  private SdkLogConfig(SdkLogConfigBuilder builder) {
      this.saveLevel = builder.saveLevel;
      this.uploadLevel = builder.uploadLevel;
      this.wifiStateCheck = builder.wifiStateCheck;
      this.chargingStateCheck = builder.chargingStateCheck;
      this.maxRetentionDays = builder.maxRetentionDays;
      this.maxRetentionFiles = builder.maxRetentionFiles;
      this.maxDirectorySize = builder.maxDirectorySize;
  }

  /**
   * A single adapter instance shared by all callers; it has no fields, so callers share no mutable
   * state through it.
   */
  public static final Adapter<SdkLogConfig, SdkLogConfigBuilder> ADAPTER = new SdkLogConfigAdapter();

  private static final class SdkLogConfigAdapter implements Adapter<SdkLogConfig, SdkLogConfigBuilder> {
    @Override
    public SdkLogConfig read(Protocol protocol) throws IOException {
        // With a fresh builder, any field absent from the input keeps the builder default. For
        // example, input holding only field 1 yields wifiStateCheck Never and maxRetentionDays 30.
        return read(protocol, new SdkLogConfigBuilder());
    }

    @Override
    public SdkLogConfig read(Protocol protocol, SdkLogConfigBuilder builder) throws IOException {
        protocol.readStructBegin();
        // Fields are read in any order until a STOP marker. A field repeated in the input
        // overwrites its earlier value, and with a caller-supplied builder, fields absent from the
        // input keep whatever that builder already held.
        while (true) {
          FieldMetadata field = protocol.readFieldBegin();
          if (field.typeId == TType.STOP) {
            break;
          }
          // Ids 1 and 2 decode severities and ids 4 and 5 decode three-state modes, all from I32
          // through findByValue; ids 6 and 7 are I16 and id 8 is I32. A known id with the wrong
          // type, and every other id including 3, is skipped so the stream stays aligned.
          switch (field.fieldId) {
            case 1:
              if (field.typeId == TType.I32) {
                builder.saveLevel = LogSeverity.findByValue(protocol.readI32());
              } else {
                ProtocolUtil.skip(protocol, field.typeId);
              }
              break;
            case 2:
              if (field.typeId == TType.I32) {
                builder.uploadLevel = LogSeverity.findByValue(protocol.readI32());
              } else {
                ProtocolUtil.skip(protocol, field.typeId);
              }
              break;
            case 4:
              if (field.typeId == TType.I32) {
                builder.wifiStateCheck = ThreeStateMode.findByValue(protocol.readI32());
              } else {
                ProtocolUtil.skip(protocol, field.typeId);
              }
              break;
            case 5:
              if (field.typeId == TType.I32) {
                builder.chargingStateCheck = ThreeStateMode.findByValue(protocol.readI32());
              } else {
                ProtocolUtil.skip(protocol, field.typeId);
              }
              break;
            case 6:
              if (field.typeId == TType.I16) {
                builder.maxRetentionDays = protocol.readI16();
              } else {
                ProtocolUtil.skip(protocol, field.typeId);
              }
              break;
            case 7:
              if (field.typeId == TType.I16) {
                builder.maxRetentionFiles = protocol.readI16();
              } else {
                ProtocolUtil.skip(protocol, field.typeId);
              }
              break;
            case 8:
              if (field.typeId == TType.I32) {
                builder.maxDirectorySize = protocol.readI32();
              } else {
                ProtocolUtil.skip(protocol, field.typeId);
              }
              break;
            default:
              ProtocolUtil.skip(protocol, field.typeId);
          }
          // Runs after every field, skipped ones included, so begin and end calls stay paired.
          protocol.readFieldEnd();
        }
        protocol.readStructEnd();
        return builder.build();
    }

    @Override
    public void write(Protocol protocol, SdkLogConfig struct) throws IOException {
        protocol.writeStructBegin("SdkLogConfig");
        // Fields are written in ascending id order and only when non-null. A config built with a
        // null wifiStateCheck is therefore decoded back as Never, the builder default, rather than
        // null.
        if (struct.saveLevel != null) {
          protocol.writeFieldBegin("save_level", 1, TType.I32);
          protocol.writeI32(struct.saveLevel.value);
          protocol.writeFieldEnd();
        }
        if (struct.uploadLevel != null) {
          protocol.writeFieldBegin("upload_level", 2, TType.I32);
          protocol.writeI32(struct.uploadLevel.value);
          protocol.writeFieldEnd();
        }
        if (struct.wifiStateCheck != null) {
          protocol.writeFieldBegin("wifi_state_check", 4, TType.I32);
          protocol.writeI32(struct.wifiStateCheck.value);
          protocol.writeFieldEnd();
        }
        if (struct.chargingStateCheck != null) {
          protocol.writeFieldBegin("charging_state_check", 5, TType.I32);
          protocol.writeI32(struct.chargingStateCheck.value);
          protocol.writeFieldEnd();
        }
        if (struct.maxRetentionDays != null) {
          protocol.writeFieldBegin("max_retention_days", 6, TType.I16);
          protocol.writeI16(struct.maxRetentionDays);
          protocol.writeFieldEnd();
        }
        if (struct.maxRetentionFiles != null) {
          protocol.writeFieldBegin("max_retention_files", 7, TType.I16);
          protocol.writeI16(struct.maxRetentionFiles);
          protocol.writeFieldEnd();
        }
        if (struct.maxDirectorySize != null) {
          protocol.writeFieldBegin("max_directory_size", 8, TType.I32);
          protocol.writeI32(struct.maxDirectorySize);
          protocol.writeFieldEnd();
        }
        // The stop marker is what ends the read loop above.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
  }

  /**
   * Mutable staging area for a config. build may be called repeatedly, and each call yields a new
   * instance from the current values.
   */
  public static final class SdkLogConfigBuilder implements StructBuilder<SdkLogConfig> {
    @Nullable
    public LogSeverity saveLevel;

    @Nullable

          public LogSeverity uploadLevel;

          /**
           * This field and the four below start with fixed defaults that reset restores, while the
           * two severities start as null.
           */
          @Nullable
          public ThreeStateMode wifiStateCheck = ThreeStateMode.Never;

          @Nullable
          public ThreeStateMode chargingStateCheck = ThreeStateMode.Never;

          @Nullable
          public Short maxRetentionDays = 30;

          @Nullable
          public Short maxRetentionFiles = 1000;

          @Nullable
          public Integer maxDirectorySize = 5242880;

          @Override
          public void reset() {
        	// reset must match the field initialisers above, or a reused builder would decode
        	// absent fields differently from a fresh one.
        	this.saveLevel = null;
            this.uploadLevel = null;
            this.wifiStateCheck = ThreeStateMode.Never;
            this.chargingStateCheck = ThreeStateMode.Never;
            this.maxRetentionDays = 30;
            this.maxRetentionFiles = 1000;
            this.maxDirectorySize = 5242880;
          }

          @Override
          public SdkLogConfig build() {
              return new SdkLogConfig(this);
          }
        }

}
