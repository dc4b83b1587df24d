/*
 * Immutable Thrift struct for one data message. It has four required fields (a version, a data
 * type, a driver id and a binary payload) and five optional ones. Values are gathered in the
 * mutable DataMessageBuilder, whose build call refuses to create a message until the four required
 * fields are set. The shared ADAPTER reads a struct field by field into a builder and writes one
 * back out, and write simply delegates to it, so reading and writing agree on field ids 1 to 9 and
 * their wire types.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

import okio.ByteString;

/**
 * Struct for Data messages
 */
public final class DataMessage implements Struct {
  /**
   * A single adapter with no fields, shared by every instance; both reading and writing go through
   * it.
   */
  public static final Adapter<DataMessage, DataMessageBuilder> ADAPTER = new DataMessageAdapter();

  /**
   * Fields 1 to 4 are required: build rejects a message while any of them is null, and write emits
   * them unconditionally.
   */
  @NonNull
  public final Short versionId;

  @NonNull
  public final DataType dataType;

  @NonNull
  public final String driverId;

  @NonNull
  public final ByteString payload;

  /**
   * Fields 5 to 9 are optional: null means absent, and write leaves the field out of the output
   * entirely.
   */
  @Nullable
  public final Short dataVersionId;

  @Nullable
  public final PlatformType clientType;

  @Nullable
  public final String applicationId;

  @Nullable
  public final String userId;

  @Nullable
  public final Double payloadSensedFrequency;

  /**
   * Copies the builder's current values. It is private, so the only caller is build, which has
   * already checked the required fields.
   */
  private DataMessage(DataMessageBuilder builder) {
    this.versionId = builder.versionId;
    this.dataType = builder.dataType;
    this.driverId = builder.driverId;
    this.payload = builder.payload;
    this.dataVersionId = builder.dataVersionId;
    this.clientType = builder.clientType;
    this.applicationId = builder.applicationId;
    this.userId = builder.userId;
    this.payloadSensedFrequency = builder.payloadSensedFrequency;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DataMessage)) return false;
    DataMessage that = (DataMessage) other;
    // Required fields are compared with equals directly, because a message from build never holds
    // null there. Optional fields count as equal when both are null or when this side's value
    // equals the other's.
    return (this.versionId == that.versionId || this.versionId.equals(that.versionId))
          && (this.dataType == that.dataType || this.dataType.equals(that.dataType))
          && (this.driverId == that.driverId || this.driverId.equals(that.driverId))
          && (this.payload == that.payload || this.payload.equals(that.payload))
          && (this.dataVersionId == that.dataVersionId || (this.dataVersionId != null && this.dataVersionId.equals(that.dataVersionId)))
          && (this.clientType == that.clientType || (this.clientType != null && this.clientType.equals(that.clientType)))
          && (this.applicationId == that.applicationId || (this.applicationId != null && this.applicationId.equals(that.applicationId)))
          && (this.userId == that.userId || (this.userId != null && this.userId.equals(that.userId)))
          && (this.payloadSensedFrequency == that.payloadSensedFrequency || (this.payloadSensedFrequency != null && this.payloadSensedFrequency.equals(that.payloadSensedFrequency)));
  }

  @Override
  public int hashCode() {
    // Starts from 16777619. For each of the nine fields in declaration order, it XORs in the
    // field's hash (0 for a null optional field) and then multiplies by 0x811c9dc5. Int overflow
    // wraps silently, and reordering the steps changes the result.
    int hashCode = 16777619;
    hashCode ^= this.versionId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.dataType.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.driverId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= this.payload.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (dataVersionId == null ? 0 : this.dataVersionId.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (clientType == null ? 0 : this.clientType.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (applicationId == null ? 0 : this.applicationId.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (userId == null ? 0 : this.userId.hashCode());
    hashCode *= 0x811c9dc5;
    hashCode ^= (payloadSensedFrequency == null ? 0 : this.payloadSensedFrequency.hashCode());
    hashCode *= 0x811c9dc5;
    return hashCode;
  }

  @Override
  public String toString() {
    // The label reads "Data", the same struct name that write passes to writeStructBegin, rather
    // than the Java class name.
    return MessageUtils.newStringBuilder("Data{versionId=")
          .append(this.versionId)
          .append(", dataType=")
          .append(this.dataType)
          .append(", driverId=")
          .append(this.driverId)
          .append(", payload=")
          .append(this.payload)
          .append(", dataVersionId=")
          .append(this.dataVersionId)
          .append(", clientType=")
          .append(this.clientType)
          .append(", applicationId=")
          .append(this.applicationId)
          .append(", userId=")
          .append(this.userId)
          .append(", payloadSensedFrequency=")
          .append(this.payloadSensedFrequency)
          .append("}")
          .toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class DataMessageAdapter implements Adapter<DataMessage, DataMessageBuilder> {
    @Override
    public DataMessage read(Protocol protocol) throws IOException {
      return read(protocol, new DataMessageBuilder());
    }

    @Override
    public DataMessage read(Protocol protocol, DataMessageBuilder builder) throws IOException {
      // Reads fields until a STOP marker. Each known id is accepted only with its expected wire
      // type; unknown ids, or known ids with the wrong type, are skipped rather than rejected.
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.I16) {
              builder.setVersionId(protocol.readI16());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.I32) {
              // setDataType throws NullPointerException if findByValue returns null, so the read
              // fails at that point.
              builder.setDataType(DataType.findByValue(protocol.readI32()));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.STRING) {
              builder.setDriverId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 4: {
            if (field.typeId == TType.STRING) {
              // The payload is tagged with the Thrift STRING type on the wire but is read as raw
              // binary into a ByteString.
              builder.setPayload(protocol.readBinary());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 5: {
            if (field.typeId == TType.I16) {
              builder.setDataVersionId(protocol.readI16());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 6: {
            if (field.typeId == TType.I32) {
              // Unlike setDataType, setClientType accepts null, so whatever findByValue returns is
              // stored as is.
              builder.setClientType(PlatformType.findByValue(protocol.readI32()));
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 7: {
            if (field.typeId == TType.STRING) {
              builder.setApplicationId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 8: {
            if (field.typeId == TType.STRING) {
              builder.setUserId(protocol.readString());
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 9: {
            if (field.typeId == TType.DOUBLE) {
              // This field has no setter, so the builder's public field is assigned directly.
              builder.payloadSensedFrequency = protocol.readDouble();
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
        // readFieldEnd runs after every field, including skipped ones, so the protocol stays in
        // step with the input.
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // A missing required field shows up here as an IllegalStateException from build, after the
      // whole struct has been consumed.
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, DataMessage struct) throws IOException {
      // Fields 1 to 4 are written without checks, since a message can only come from build and
      // they are final. Optional fields are written only when non-null, and a STOP marker then
      // closes the struct.
      protocol.writeStructBegin("Data");
      protocol.writeFieldBegin("versionId", 1, TType.I16);
      protocol.writeI16(struct.versionId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("dataType", 2, TType.I32);
      // Enums are written as their int value field, the same number that findByValue maps back
      // when reading.
      protocol.writeI32(struct.dataType.value);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("driverId", 3, TType.STRING);
      protocol.writeString(struct.driverId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("payload", 4, TType.STRING);
      protocol.writeBinary(struct.payload);
      protocol.writeFieldEnd();
      if (struct.dataVersionId != null) {
        protocol.writeFieldBegin("dataVersionId", 5, TType.I16);
        protocol.writeI16(struct.dataVersionId);
        protocol.writeFieldEnd();
      }
      if (struct.clientType != null) {
        protocol.writeFieldBegin("clientType", 6, TType.I32);
        protocol.writeI32(struct.clientType.value);
        protocol.writeFieldEnd();
      }
      if (struct.applicationId != null) {
        protocol.writeFieldBegin("applicationId", 7, TType.STRING);
        protocol.writeString(struct.applicationId);
        protocol.writeFieldEnd();
      }
      if (struct.userId != null) {
        protocol.writeFieldBegin("userId", 8, TType.STRING);
        protocol.writeString(struct.userId);
        protocol.writeFieldEnd();
      }
      if (struct.payloadSensedFrequency != null) {
        protocol.writeFieldBegin("payloadSensedFrequency", 9, TType.DOUBLE);
        protocol.writeDouble(struct.payloadSensedFrequency);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Mutable collector for a DataMessage. Its public fields can be assigned directly, which
   * bypasses the setters' null checks, but build still verifies the four required fields.
   */
  public static final class DataMessageBuilder implements StructBuilder<DataMessage> {
    @Nullable
    public Short versionId;

    @Nullable
    public DataType dataType;

    @Nullable
    public String driverId;

    @Nullable
    public ByteString payload;

    @Nullable
    public Short dataVersionId;

    @Nullable
    public PlatformType clientType;

    @Nullable
    public String applicationId;

    @Nullable
    public String userId;

    @Nullable
    public Double payloadSensedFrequency;

    public DataMessageBuilder() {
    }

    /**
     * Setters for required fields throw NullPointerException on null immediately rather than
     * waiting for build, and each returns this so calls can be chained.
     */
    public DataMessageBuilder setVersionId(@NonNull Short versionId) {
      if (versionId == null) {
        throw new NullPointerException("Required field 'versionId' cannot be null");
      }
      this.versionId = versionId;
      return this;
    }

    public DataMessageBuilder setDataType(@NonNull DataType dataType) {
      if (dataType == null) {
        throw new NullPointerException("Required field 'dataType' cannot be null");
      }
      this.dataType = dataType;
      return this;
    }

    public DataMessageBuilder setDriverId(@NonNull String driverId) {
      if (driverId == null) {
        throw new NullPointerException("Required field 'driverId' cannot be null");
      }
      this.driverId = driverId;
      return this;
    }

    public DataMessageBuilder setPayload(@NonNull ByteString payload) {
      if (payload == null) {
        throw new NullPointerException("Required field 'payload' cannot be null");
      }
      this.payload = payload;
      return this;
    }

    /**
     * Optional setters accept null, which clears the field.
     */
    public DataMessageBuilder setDataVersionId(@Nullable Short dataVersionId) {
      this.dataVersionId = dataVersionId;
      return this;
    }

    public DataMessageBuilder setClientType(@Nullable PlatformType clientType) {
      this.clientType = clientType;
      return this;
    }

    public DataMessageBuilder setApplicationId(@Nullable String applicationId) {
      this.applicationId = applicationId;
      return this;
    }

    public DataMessageBuilder setUserId(@Nullable String userId) {
      this.userId = userId;
      return this;
    }

    @Override
    public void reset() {
      this.versionId = null;
      this.dataType = null;
      this.driverId = null;
      this.payload = null;
      this.dataVersionId = null;
      this.clientType = null;
      this.applicationId = null;
      this.userId = null;
      this.payloadSensedFrequency = null;
    }

    @Override
    public DataMessage build() {
      // The checks run in field-id order, so when several fields are missing, only the first one
      // (for example, versionId) is reported.
      if (versionId == null) {
        throw new IllegalStateException("Required field 'versionId' is missing");
      }
      if (dataType == null) {
        throw new IllegalStateException("Required field 'dataType' is missing");
      }
      if (driverId == null) {
        throw new IllegalStateException("Required field 'driverId' is missing");
      }
      if (payload == null) {
        throw new IllegalStateException("Required field 'payload' is missing");
      }
      // The new message copies the builder's references into final fields, so later changes to the
      // builder do not alter it.
      return new DataMessage(this);
    }
  }
}
