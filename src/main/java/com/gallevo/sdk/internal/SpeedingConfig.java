/*
 * Thrift struct holding a single optional boolean flag, with value equality, hashing, a readable
 * string form and a binary codec. The nested adapter reads fields until STOP, accepts field id 1
 * only when its type is BOOL and skips everything else. It writes field 1 only when the value is
 * non-null. Reading goes through the builder, whose reset sets the flag to false, so a stream
 * lacking field 1 yields false rather than null.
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

public final class SpeedingConfig implements Struct {
  public static final Adapter<SpeedingConfig, SpeedingConfig.SpeedingConfigBuilder> ADAPTER =
      new SpeedingConfigAdapter();

  @Nullable public final Boolean usePostedSpeedLimit;

  public SpeedingConfig(SpeedingConfig.SpeedingConfigBuilder builder) {
    this.usePostedSpeedLimit = builder.usePostedSpeedLimit;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof SpeedingConfig)) return false;
    SpeedingConfig that = (SpeedingConfig) other;
    // Two instances are equal when both hold the same reference, including both null, or when
    // equals holds between the non-null values.
    return (this.usePostedSpeedLimit == that.usePostedSpeedLimit
        || (this.usePostedSpeedLimit != null
            && this.usePostedSpeedLimit.equals(that.usePostedSpeedLimit)));
  }

  @Override
  public int hashCode() {
    int hashCode = 16777619;
    // A null flag contributes 0, which matches equals treating two nulls as equal.
    hashCode ^= (this.usePostedSpeedLimit == null ? 0 : this.usePostedSpeedLimit.hashCode());
    hashCode *= -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("SpeedingConfig{");
    builder.append("use_posted_speed_limit=").append(this.usePostedSpeedLimit);
    builder.append("}");
    return builder.toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class SpeedingConfigAdapter implements Adapter<SpeedingConfig, SpeedingConfig.SpeedingConfigBuilder> {

    @Override
    public SpeedingConfig read(Protocol protocol, SpeedingConfig.SpeedingConfigBuilder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // A STOP field marks the end of the struct.
        if (field.typeId == TType.STOP) {
          break;
        }

        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.BOOL) {
              Boolean usePostedSpeedLimit = protocol.readBool();
              builder.usePostedSpeedLimit = usePostedSpeedLimit;
            } else {
              // A field 1 with an unexpected type is skipped, and the builder keeps its current
              // value.
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Fields with any other id are skipped, so the reader consumes them without failing.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public SpeedingConfig read(Protocol protocol) throws IOException {
      return read(protocol, new SpeedingConfigBuilder());
    }

    @Override
    public void write(Protocol protocol, SpeedingConfig struct) throws IOException {
      protocol.writeStructBegin("SpeedingConfig");
      // A null flag writes no field at all, and reading it back gives false from the builder
      // default.
      if (struct.usePostedSpeedLimit != null) {
        protocol.writeFieldBegin("use_posted_speed_limit", 1, TType.BOOL);
        protocol.writeBool(struct.usePostedSpeedLimit);
        protocol.writeFieldEnd();
      }

      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  public static final class SpeedingConfigBuilder implements StructBuilder<SpeedingConfig> {
    @Nullable public Boolean usePostedSpeedLimit;

    public SpeedingConfigBuilder() {
      reset();
    }

    @Override
    public void reset() {
      this.usePostedSpeedLimit = false;
    }

    @Override
    public SpeedingConfig build() {
      return new SpeedingConfig(this);
    }
  }
}
