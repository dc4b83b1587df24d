/*
 * Immutable Thrift struct holding two optional Boolean accident flags, plus its builder and
 * protocol adapter. Instances come only from AccidentConfigBuilder.build(), which copies the
 * builder's current values; both builder fields default to true. The adapter reads field ids 1 and
 * 2 when they are BOOL-typed, skips anything else, and writes only non-null fields. A null field
 * is therefore omitted on write and comes back as true when read into a fresh builder.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;

public final class AccidentConfig implements Struct {
  /**
   * Shared stateless adapter; write() and the struct readers all go through this one instance.
   */
  public static final Adapter<AccidentConfig, AccidentConfigBuilder> ADAPTER = new AccidentConfigAdapter();



  @Nullable
  public final Boolean saveNearAccident;

  @Nullable
  public final Boolean uploadRawDataOnHighImpulseNearAccident;

  /**
   * The marker parameter is never read, and build() passes null for it. Both values are copied
   * through the builder's static getters, so later builder changes do not affect this instance.
   */
  public AccidentConfig(AccidentConfigBuilder builder, ConstructorMarker unused) {
    this.saveNearAccident = AccidentConfigBuilder.getSaveNearAccident(builder);
    this.uploadRawDataOnHighImpulseNearAccident = AccidentConfigBuilder.getUploadRawDataOnHighImpulseNearAccident(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof AccidentConfig)) return false;
    AccidentConfig that = (AccidentConfig) other;
    // Null-safe per field: two nulls compare equal, while null against a value does not.
    // Boolean.equals compares values, so separately boxed trues are equal.
    return (this.saveNearAccident == that.saveNearAccident || (this.saveNearAccident != null && this.saveNearAccident.equals(that.saveNearAccident))) && (this.uploadRawDataOnHighImpulseNearAccident == that.uploadRawDataOnHighImpulseNearAccident || (this.uploadRawDataOnHighImpulseNearAccident != null && this.uploadRawDataOnHighImpulseNearAccident.equals(that.uploadRawDataOnHighImpulseNearAccident)));
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed in and then multiplied by the same constant, in declaration
    // order, so swapping the two values normally changes the result. A null field contributes 0.
    int hashCode = 16777619;
    hashCode ^= saveNearAccident == null ? 0 : saveNearAccident.hashCode();
    hashCode *= -2128831035;
    hashCode ^= uploadRawDataOnHighImpulseNearAccident == null ? 0 : uploadRawDataOnHighImpulseNearAccident.hashCode();
    hashCode *= -2128831035;
    return hashCode;
  }

  @Override
  public String toString() {
    return MessageUtils.newStringBuilder("AccidentConfig{save_near_accident=")
      .append(saveNearAccident)
      .append(", upload_raw_data_on_high_impulse_near_accident=")
      .append(uploadRawDataOnHighImpulseNearAccident)
      .append("}")
      .toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class AccidentConfigAdapter implements Adapter<AccidentConfig, AccidentConfigBuilder> {
    @Override
    public AccidentConfig read(Protocol protocol) throws IOException {
      // A fresh builder means any field absent from the input keeps the builder default of true,
      // not null.
      return read(protocol, new AccidentConfigBuilder());
    }

    @Override
    public AccidentConfig read(Protocol protocol, AccidentConfigBuilder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        com.microsoft.thrifty.protocol.FieldMetadata field = protocol.readFieldBegin();
        // A STOP field marks the end of the struct and is the loop's only exit.
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A field 1 that is not BOOL-typed is skipped, leaving the builder value unchanged.
            if (field.typeId == TType.BOOL) {
              builder.saveNearAccident = protocol.readBool();
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.BOOL) {
              builder.uploadRawDataOnHighImpulseNearAccident = protocol.readBool();
            } else {
              com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          // Unknown field ids are skipped rather than rejected, so extra fields in the input are
          // tolerated.
          default:
            com.microsoft.thrifty.util.ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        // Called for every field, including skipped ones, to keep the protocol's field framing
        // balanced.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, AccidentConfig struct) throws IOException {
      protocol.writeStructBegin("AccidentConfig");
      // Null fields are left out entirely rather than written as false.
      if (struct.saveNearAccident != null) {
        protocol.writeFieldBegin("save_near_accident", 1, TType.BOOL);
        com.gallevo.sdk.internal.MessageUtils.writeBoolField(struct.saveNearAccident, protocol);
      }
      if (struct.uploadRawDataOnHighImpulseNearAccident != null) {
        protocol.writeFieldBegin("upload_raw_data_on_high_impulse_near_accident", 2, TType.BOOL);
        com.gallevo.sdk.internal.MessageUtils.writeBoolField(struct.uploadRawDataOnHighImpulseNearAccident, protocol);
      }
      // The STOP marker is required: the reader's loop only ends when it sees one.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  public static final class AccidentConfigBuilder implements StructBuilder<AccidentConfig> {
    @Nullable
    public Boolean saveNearAccident = true;

    @Nullable
    public Boolean uploadRawDataOnHighImpulseNearAccident = true;

    public AccidentConfigBuilder() {
    }

    @Override
    public void reset() {
      // Restores the true defaults, not null, matching a freshly constructed builder.
      this.saveNearAccident = true;
      this.uploadRawDataOnHighImpulseNearAccident = true;
    }

    @Override
    public AccidentConfig build() {
      return new AccidentConfig(this, null);
    }

    /**
     * Static accessors used by the struct constructor to copy the builder's values.
     */
    public static Boolean getSaveNearAccident(AccidentConfigBuilder builder) {
      return builder.saveNearAccident;
    }

    public static Boolean getUploadRawDataOnHighImpulseNearAccident(AccidentConfigBuilder builder) {
      return builder.uploadRawDataOnHighImpulseNearAccident;
    }
  }
}
