/*
 * Immutable Thrift struct carrying a data type and two optional retention limits, one in days for
 * non-trip data and one in hours for trip data. Instances are made only through the builder, whose
 * current values the private constructor copies. The nested adapter decodes fields by id into a
 * builder and encodes only the non-null fields through a thrifty Protocol. Any of the three fields
 * may be null, and equals, hashCode and toString all treat null as an ordinary value.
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

public final class DataTypeCleanupConfig implements Struct {
  /**
   * One shared adapter instance serves write(); read(Protocol) makes a fresh builder on each call,
   * so the adapter keeps no state between calls.
   */
  public static final Adapter<DataTypeCleanupConfig, DataTypeCleanupConfigBuilder> ADAPTER = new DataTypeCleanupConfigAdapter();

  @Nullable
  public final DataType dataType;

  @Nullable
  public final Short maxNonTripRetentionDays;

  @Nullable
  public final Short maxTripDataRetentionHours;

  private DataTypeCleanupConfig(DataTypeCleanupConfigBuilder builder) {
    this.dataType = builder.dataType;
    this.maxNonTripRetentionDays = builder.maxNonTripRetentionDays;
    this.maxTripDataRetentionHours = builder.maxTripDataRetentionHours;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DataTypeCleanupConfig)) return false;
    DataTypeCleanupConfig that = (DataTypeCleanupConfig) other;
    // Each field matches when both references are the same, which covers two nulls, or when equals
    // agrees; a null on one side only never matches.
    return (this.dataType == that.dataType || (this.dataType != null && this.dataType.equals(that.dataType)))
        && (this.maxNonTripRetentionDays == that.maxNonTripRetentionDays || (this.maxNonTripRetentionDays != null && this.maxNonTripRetentionDays.equals(that.maxNonTripRetentionDays)))
        && (this.maxTripDataRetentionHours == that.maxTripDataRetentionHours || (this.maxTripDataRetentionHours != null && this.maxTripDataRetentionHours.equals(that.maxTripDataRetentionHours)));
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed in and then multiplied by a constant, so field order affects the
    // result; a null field contributes 0 before its multiply.
    int hashCode = 16777619;
    hashCode ^= (dataType == null) ? 0 : this.dataType.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (maxNonTripRetentionDays == null) ? 0 : this.maxNonTripRetentionDays.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (maxTripDataRetentionHours == null) ? 0 : this.maxTripDataRetentionHours.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    return MessageUtils.newStringBuilder("DataTypeCleanupConfig").append("{").append("data_type=").append(this.dataType).append(", ").append("max_non_trip_retention_days=").append(this.maxNonTripRetentionDays).append(", ").append("max_trip_data_retention_hours=").append(this.maxTripDataRetentionHours).append("}").toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class DataTypeCleanupConfigAdapter implements Adapter<DataTypeCleanupConfig, DataTypeCleanupConfigBuilder> {
    @Override
    @SuppressWarnings("unchecked")
    public DataTypeCleanupConfig read(Protocol protocol, DataTypeCleanupConfigBuilder builder) throws IOException {
      protocol.readStructBegin();
      // Fields are read until the STOP marker; an unknown id or an unexpected type is skipped, so
      // extra or retyped fields in the stream do not break decoding.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              final int temp1 = protocol.readI32();
              // The raw int is stored as whatever DataType.findByValue returns for it.
              builder.dataType = DataType.findByValue(temp1);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.I16) {
              builder.maxNonTripRetentionDays = protocol.readI16();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.I16) {
              builder.maxTripDataRetentionHours = protocol.readI16();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // readFieldEnd is called after every field, including skipped ones, to keep the protocol
        // in step.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // A field absent from the stream keeps the builder's prior value: null with a fresh builder,
      // but a reused builder keeps old values unless reset() was called.
      return builder.build();
    }

    @Override
    public DataTypeCleanupConfig read(Protocol protocol) throws IOException {
      return read(protocol, new DataTypeCleanupConfigBuilder());
    }

    @Override
    public void write(Protocol protocol, DataTypeCleanupConfig struct) throws IOException {
      protocol.writeStructBegin("DataTypeCleanupConfig");
      // Null fields are left out of the stream entirely, so reading the bytes back leaves them
      // null and nulls survive a round trip.
      if (struct.dataType != null) {
        protocol.writeFieldBegin("data_type", 1, TType.I32);
        protocol.writeI32(struct.dataType.value);
        protocol.writeFieldEnd();
      }
      if (struct.maxNonTripRetentionDays != null) {
        protocol.writeFieldBegin("max_non_trip_retention_days", 2, TType.I16);
        protocol.writeI16(struct.maxNonTripRetentionDays);
        protocol.writeFieldEnd();
      }
      if (struct.maxTripDataRetentionHours != null) {
        protocol.writeFieldBegin("max_trip_data_retention_hours", 3, TType.I16);
        protocol.writeI16(struct.maxTripDataRetentionHours);
        protocol.writeFieldEnd();
      }
      // The stop marker is what ends the reader's field loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Mutable builder with public fields; build() copies the current values, so one builder can
   * produce several structs, and reset() sets all three to null.
   */
  public static final class DataTypeCleanupConfigBuilder implements StructBuilder<DataTypeCleanupConfig> {
    @Nullable
    public DataType dataType;

    @Nullable
    public Short maxNonTripRetentionDays;

    @Nullable
    public Short maxTripDataRetentionHours;

    @Override
    public void reset() {
      this.dataType = null;
      this.maxNonTripRetentionDays = null;
      this.maxTripDataRetentionHours = null;
    }

    @Override
    public DataTypeCleanupConfig build() {
      return new DataTypeCleanupConfig(this);
    }
  }
}
