/*
 * Immutable Thrift struct, read and written through the Thrifty library, that pairs a data type
 * with three upload conditions: WiFi only, charging only and debug upload only. Instances come
 * only from the builder, whose flags start at false while dataType starts at null. The static
 * ADAPTER reads a Protocol stream into a builder and then a struct, and write() sends a struct
 * back through the same adapter. On the wire the flags use field ids 1 to 3 and dataType uses id
 * 4.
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
 * Configuration to specify if a specific Data type can be uploaded
 */
public final class DataTypeUploadConfig implements Struct {
  /**
   * write() delegates to this codec, and ADAPTER.read(protocol) builds a struct from a stream.
   */
  public static final Adapter<DataTypeUploadConfig, DataTypeUploadConfigBuilder> ADAPTER = new DataTypeUploadConfigAdapter();

  /**
   * Type of Data source.
   */
  @Nullable
  public final DataType dataType;

  /**
   * If true then the data will be uploaded only when the connected to WiFi. By default this is set to false
   */
  @Nullable
  public final Boolean onlyOnWifi;

  /**
   * If true then the data will be uploaded only when the device is charging. By default this is set to false
   */
  @Nullable
  public final Boolean onlyWhenCharging;

  /**
   * If true then the data will be only be uploaded when device has debug upload mode on.
   */
  @Nullable
  public final Boolean onlyOnDebugUpload;

  /**
   * Only the builder's values at this moment are copied, so later changes to the builder leave
   * this instance unchanged.
   */
  private DataTypeUploadConfig(DataTypeUploadConfigBuilder builder) {
    this.dataType = builder.dataType;
    this.onlyOnWifi = builder.onlyOnWifi;
    this.onlyWhenCharging = builder.onlyWhenCharging;
    this.onlyOnDebugUpload = builder.onlyOnDebugUpload;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof DataTypeUploadConfig)) {
      return false;
    }
    DataTypeUploadConfig that = (DataTypeUploadConfig) other;
    // A field matches when both sides hold the same reference or both are non-null and equal. Two
    // nulls therefore match, while null never matches a set value.
    return (this.dataType == that.dataType || (this.dataType != null && this.dataType.equals(that.dataType)))
        && (this.onlyOnWifi == that.onlyOnWifi || (this.onlyOnWifi != null && this.onlyOnWifi.equals(that.onlyOnWifi)))
        && (this.onlyWhenCharging == that.onlyWhenCharging || (this.onlyWhenCharging != null && this.onlyWhenCharging.equals(that.onlyWhenCharging)))
        && (this.onlyOnDebugUpload == that.onlyOnDebugUpload || (this.onlyOnDebugUpload != null && this.onlyOnDebugUpload.equals(that.onlyOnDebugUpload)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, then for each field XORs in its hash (0 when null) and multiplies
    // by a fixed constant, letting int overflow wrap. Because the fields are mixed in a set order,
    // swapping two flag values changes the result.
    int hashCode = 16777619;

    hashCode ^= (dataType == null) ? 0 : dataType.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (onlyOnWifi == null) ? 0 : onlyOnWifi.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (onlyWhenCharging == null) ? 0 : onlyWhenCharging.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (onlyOnDebugUpload == null) ? 0 : onlyOnDebugUpload.hashCode();
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    // Labels the flags with their wire field names rather than their Java names.
    StringBuilder b = new StringBuilder().append("DataTypeUploadConfig{dataType=").append(dataType).append(", only_on_wifi=").append(onlyOnWifi).append(", only_when_charging=").append(onlyWhenCharging).append(", only_on_debug_upload=").append(onlyOnDebugUpload).append("}");
    return b.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  /**
   * Because the flags default to false, a struct built without setting them holds an explicit
   * false and writes it. An unset dataType stays null and is not written.
   */
  public static final class DataTypeUploadConfigBuilder implements StructBuilder<DataTypeUploadConfig> {
    @Nullable
    public DataType dataType;
    @Nullable
    public Boolean onlyOnWifi = false;
    @Nullable
    public Boolean onlyWhenCharging = false;
    @Nullable
    public Boolean onlyOnDebugUpload = false;

    /**
     * Puts the builder back into the same state as a freshly created one.
     */
    @Override
    public void reset() {
      this.dataType = null;
      this.onlyOnWifi = false;
      this.onlyWhenCharging = false;
      this.onlyOnDebugUpload = false;
    }

    @Override
    public DataTypeUploadConfig build() {
      return new DataTypeUploadConfig(this);
    }
  }

  private static final class DataTypeUploadConfigAdapter implements Adapter<DataTypeUploadConfig, DataTypeUploadConfigBuilder> {
    @Override
    public DataTypeUploadConfig read(Protocol protocol, DataTypeUploadConfigBuilder builder) throws IOException {
      FieldMetadata field;
      protocol.readStructBegin();

      while (true) {
        field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 4: {
            if (field.typeId == TType.I32) {
              int value = protocol.readI32();
              builder.dataType = DataType.findByValue(value);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 1: {
            if (field.typeId == TType.BOOL) {
              builder.onlyOnWifi = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.BOOL) {
              builder.onlyWhenCharging = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.BOOL) {
              builder.onlyOnDebugUpload = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          default: {
            ProtocolUtil.skip(protocol, field.typeId);
            break;
          }
        }
        // Each field is closed, skipped ones included, before the next header is read.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, DataTypeUploadConfig struct) throws IOException {
      protocol.writeStructBegin("DataTypeUploadConfig");
      if(struct.dataType != null) {
        protocol.writeFieldBegin("dataType", 4, TType.I32);
        protocol.writeI32(struct.dataType.value);
        protocol.writeFieldEnd();
      }
      if(struct.onlyOnWifi != null) {
        protocol.writeFieldBegin("only_on_wifi", 1, TType.BOOL);
        MessageUtils.writeBoolField(struct.onlyOnWifi, protocol);

      }
      if(struct.onlyWhenCharging != null) {
        protocol.writeFieldBegin("only_when_charging", 2, TType.BOOL);
        MessageUtils.writeBoolField(struct.onlyWhenCharging, protocol);

      }
      if(struct.onlyOnDebugUpload != null) {
        protocol.writeFieldBegin("only_on_debug_upload", 3, TType.BOOL);
        MessageUtils.writeBoolField(struct.onlyOnDebugUpload, protocol);

      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }

    @Override
    public DataTypeUploadConfig read(Protocol protocol) throws IOException {
      return read(protocol, new DataTypeUploadConfigBuilder());
    }
  }


}
