/*
 * An immutable Thrift struct holding two optional lists of DataTypeCleanupConfig (field ids 1 and
 * 2) and two optional short retention values (ids 3 and 4). Instances are made only through
 * DatastoreConfigBuilder, whose build() hands itself to the private constructor. The nested
 * adapter reads by filling a builder field by field until a STOP marker, then builds. It writes
 * only the non-null fields, followed by a field stop. A value absent from the input keeps the
 * builder's value, which for a fresh builder is 3 and 30 for the two shorts and null for the
 * lists.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class DatastoreConfig implements Struct {
  /**
   * A single shared codec instance, used by write() here and by callers that need to decode a
   * DatastoreConfig from a Protocol.
   */
  public static final Adapter<DatastoreConfig, DatastoreConfigBuilder> ADAPTER = new DatastoreConfigAdapter();

  @Nullable
  public final List<DataTypeCleanupConfig> customDataTypesCleanupConfigAndroid;

  @Nullable
  public final List<DataTypeCleanupConfig> customDataTypesCleanupConfigIos;

  @Nullable
  public final Short maxDefaultNonTripRetentionDays;

  @Nullable
  public final Short maxDefaultTripDataRetentionHours;

  private DatastoreConfig(DatastoreConfigBuilder builder) {
    // The lists are wrapped, not copied, so later changes to the same list object through the
    // builder field stay visible through this struct.
    this.customDataTypesCleanupConfigAndroid = builder.customDataTypesCleanupConfigAndroid == null ? null : Collections.unmodifiableList(builder.customDataTypesCleanupConfigAndroid);
    this.customDataTypesCleanupConfigIos = builder.customDataTypesCleanupConfigIos == null ? null : Collections.unmodifiableList(builder.customDataTypesCleanupConfigIos);
    this.maxDefaultNonTripRetentionDays = builder.maxDefaultNonTripRetentionDays;
    this.maxDefaultTripDataRetentionHours = builder.maxDefaultTripDataRetentionHours;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DatastoreConfig)) return false;
    DatastoreConfig o = (DatastoreConfig) other;
    // Each field matches when both sides are the same reference (including both null) or when
    // equals holds, so a null list never equals an empty one.
    return (this.customDataTypesCleanupConfigAndroid == o.customDataTypesCleanupConfigAndroid || (this.customDataTypesCleanupConfigAndroid != null && this.customDataTypesCleanupConfigAndroid.equals(o.customDataTypesCleanupConfigAndroid)))
        && (this.customDataTypesCleanupConfigIos == o.customDataTypesCleanupConfigIos || (this.customDataTypesCleanupConfigIos != null && this.customDataTypesCleanupConfigIos.equals(o.customDataTypesCleanupConfigIos)))
        && (this.maxDefaultNonTripRetentionDays == o.maxDefaultNonTripRetentionDays || (this.maxDefaultNonTripRetentionDays != null && this.maxDefaultNonTripRetentionDays.equals(o.maxDefaultNonTripRetentionDays)))
        && (this.maxDefaultTripDataRetentionHours == o.maxDefaultTripDataRetentionHours || (this.maxDefaultTripDataRetentionHours != null && this.maxDefaultTripDataRetentionHours.equals(o.maxDefaultTripDataRetentionHours)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, then for each field in declaration order XORs in its hash (0 for
    // null) and multiplies by a constant, so field order affects the result.
    int hashCode = 16777619;
    hashCode ^= (this.customDataTypesCleanupConfigAndroid == null ? 0 : this.customDataTypesCleanupConfigAndroid.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.customDataTypesCleanupConfigIos == null ? 0 : this.customDataTypesCleanupConfigIos.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.maxDefaultNonTripRetentionDays == null ? 0 : this.maxDefaultNonTripRetentionDays.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (this.maxDefaultTripDataRetentionHours == null ? 0 : this.maxDefaultTripDataRetentionHours.hashCode());
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("DatastoreConfig{");
    // Labels use the Thrift field names rather than the Java names; null fields print as "null".
    builder.append("custom_data_types_cleanup_config_android=");
    builder.append(this.customDataTypesCleanupConfigAndroid);
    builder.append(", ");
    builder.append("custom_data_types_cleanup_config_ios=");
    builder.append(this.customDataTypesCleanupConfigIos);
    builder.append(", ");
    builder.append("max_default_non_trip_retention_days=");
    builder.append(this.maxDefaultNonTripRetentionDays);
    builder.append(", ");
    builder.append("max_default_trip_data_retention_hours=");
    builder.append(this.maxDefaultTripDataRetentionHours);
    builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class DatastoreConfigAdapter implements Adapter<DatastoreConfig, DatastoreConfigBuilder> {
    @Override
    public DatastoreConfig read(Protocol protocol) throws IOException {
      return read(protocol, new DatastoreConfigBuilder());
    }

    /**
     * Fields missing from the input keep whatever the passed builder holds, so a reused builder
     * can carry values from an earlier read unless reset() is called.
     */
    @Override
    public DatastoreConfig read(Protocol protocol, DatastoreConfigBuilder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // A STOP type id marks the end of the struct's fields; no field id follows it.
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A field whose id matches but whose wire type differs is skipped and leaves the
            // builder value unchanged, so a malformed field falls back to the default instead of
            // failing the read.
            if (field.typeId == TType.LIST) {
              ListMetadata metadata = protocol.readListBegin();
              // Capacity comes from the size declared on the wire, and exactly that many elements
              // are then decoded.
              List<DataTypeCleanupConfig> _list = new ArrayList<>(metadata.size);
              for (int _i = 0; _i < metadata.size; _i++) {
                _list.add(DataTypeCleanupConfig.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.customDataTypesCleanupConfigAndroid = _list;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.LIST) {
              ListMetadata metadata = protocol.readListBegin();
              List<DataTypeCleanupConfig> _list = new ArrayList<>(metadata.size);
              for (int _i = 0; _i < metadata.size; _i++) {
                _list.add(DataTypeCleanupConfig.ADAPTER.read(protocol));
              }
              protocol.readListEnd();
              builder.customDataTypesCleanupConfigIos = _list;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.I16) {
              builder.maxDefaultNonTripRetentionDays = protocol.readI16();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.I16) {
              builder.maxDefaultTripDataRetentionHours = protocol.readI16();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are consumed and ignored, so data carrying extra fields still
            // decodes.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, DatastoreConfig struct) throws IOException {
      protocol.writeStructBegin("DatastoreConfig");
      if (struct.customDataTypesCleanupConfigAndroid != null) {
        protocol.writeFieldBegin("custom_data_types_cleanup_config_android", 1, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.customDataTypesCleanupConfigAndroid.size());
        for (DataTypeCleanupConfig _iter0 : struct.customDataTypesCleanupConfigAndroid) {
          DataTypeCleanupConfig.ADAPTER.write(protocol, _iter0);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.customDataTypesCleanupConfigIos != null) {
        protocol.writeFieldBegin("custom_data_types_cleanup_config_ios", 2, TType.LIST);
        protocol.writeListBegin(TType.STRUCT, struct.customDataTypesCleanupConfigIos.size());
        for (DataTypeCleanupConfig _iter0 : struct.customDataTypesCleanupConfigIos) {
          DataTypeCleanupConfig.ADAPTER.write(protocol, _iter0);
        }
        protocol.writeListEnd();
        protocol.writeFieldEnd();
      }
      if (struct.maxDefaultNonTripRetentionDays != null) {
        protocol.writeFieldBegin("max_default_non_trip_retention_days", 3, TType.I16);
        protocol.writeI16(struct.maxDefaultNonTripRetentionDays);
        protocol.writeFieldEnd();
      }
      if (struct.maxDefaultTripDataRetentionHours != null) {
        protocol.writeFieldBegin("max_default_trip_data_retention_hours", 4, TType.I16);
        protocol.writeI16(struct.maxDefaultTripDataRetentionHours);
        protocol.writeFieldEnd();
      }
      // The field stop must come before writeStructEnd, because it is what ends the reader's loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * A mutable staging object with public fields. build() can be called repeatedly, each time
   * making a struct from the current values.
   */
  public static final class DatastoreConfigBuilder implements StructBuilder<DatastoreConfig> {
    @Nullable
    public List<DataTypeCleanupConfig> customDataTypesCleanupConfigAndroid;

    @Nullable
    public List<DataTypeCleanupConfig> customDataTypesCleanupConfigIos;

    @Nullable
    public Short maxDefaultNonTripRetentionDays = (short)3;

    @Nullable
    public Short maxDefaultTripDataRetentionHours = (short)30;

    public DatastoreConfigBuilder() {
    }

    @Override
    public void reset() {
      this.customDataTypesCleanupConfigAndroid = null;
      this.customDataTypesCleanupConfigIos = null;
      this.maxDefaultNonTripRetentionDays = (short)3;
      this.maxDefaultTripDataRetentionHours = (short)30;
    }

    @Override
    public DatastoreConfig build() {
      return new DatastoreConfig(this);
    }
  }
}
