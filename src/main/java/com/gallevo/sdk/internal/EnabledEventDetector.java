/*
 * Holds an immutable record of three optional fields (a detector id string, an event type and a
 * production flag) and converts it to and from a Thrift protocol stream. Instances are made only
 * through the builder. The adapter's read fills a builder field by field from the stream and then
 * calls build, while write emits each non-null field with its numeric id. equals, hashCode and
 * toString treat every field as nullable.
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

public final class EnabledEventDetector implements Struct {
  /**
   * Shared stateless codec; write below delegates to it, and callers decode with ADAPTER.read.
   */
  public static final Adapter<EnabledEventDetector, EnabledEventDetectorBuilder> ADAPTER = new EnabledEventDetectorAdapter();

  @Nullable
  public final String eventDetectorId;

  @Nullable
  public final EventType eventType;

  @Nullable
  public final Boolean isProd;

  /**
   * Copies the builder's current values, so later changes to the builder, or a reset of it, do not
   * affect this instance.
   */
  private EnabledEventDetector(EnabledEventDetectorBuilder builder) {
    this.eventDetectorId = builder.eventDetectorId;
    this.eventType = builder.eventType;
    this.isProd = builder.isProd;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (other instanceof EnabledEventDetector) {
      EnabledEventDetector that = (EnabledEventDetector) other;
      // Each field matches when both sides are the same reference (including both null) or when
      // equals agrees; a null on one side only makes the objects unequal.
      return (this.eventDetectorId == that.eventDetectorId || (this.eventDetectorId != null && this.eventDetectorId.equals(that.eventDetectorId)))
           && (this.eventType == that.eventType || (this.eventType != null && this.eventType.equals(that.eventType)))
           && (this.isProd == that.isProd || (this.isProd != null && this.isProd.equals(that.isProd)));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes each field in turn with xor then multiply, in a long so the products wrap; a null
    // field contributes 0, and only the low 32 bits are returned.
    long hashCode = 16777619;
    hashCode ^= (eventDetectorId == null) ? 0 : this.eventDetectorId.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (eventType == null) ? 0 : this.eventType.hashCode();
    hashCode *= 0x811c9dc5;
    hashCode ^= (isProd == null) ? 0 : this.isProd.hashCode();
    hashCode *= 0x811c9dc5;
    return (int) hashCode;
  }

  @Override
  public String toString() {
    return MessageUtils.newStringBuilder("EnabledEventDetector{event_detector_id=").append(eventDetectorId).append(", event_type=").append(eventType).append(", is_prod=").append(isProd).append("}").toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class EnabledEventDetectorAdapter implements Adapter<EnabledEventDetector, EnabledEventDetectorBuilder> {
    @Override
    public EnabledEventDetector read(Protocol protocol, EnabledEventDetectorBuilder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // A STOP field ends the struct; fields may arrive in any order before it.
        if (field.typeId == TType.STOP) {
          break;
        }
        // Unknown field ids, and known ids with an unexpected wire type, are skipped rather than
        // failing, so extra or changed fields are tolerated.
        switch (field.fieldId) {
          case 1: {
            if (field.typeId == TType.STRING) {
              String value = protocol.readString();
              builder.eventDetectorId = value;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 2: {
            if (field.typeId == TType.I32) {
              // The wire carries the enum's int value; findByValue maps it back to an EventType.
              EventType sEventType = EventType.findByValue(protocol.readI32());
              builder.eventType = sEventType;
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          }
          case 3: {
            if (field.typeId == TType.BOOL) {
              Boolean value = protocol.readBool();
              builder.isProd = value;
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
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public EnabledEventDetector read(Protocol protocol) throws IOException {
      return read(protocol, new EnabledEventDetectorBuilder());
    }

    @Override
    public void write(Protocol protocol, EnabledEventDetector struct) throws IOException {
      protocol.writeStructBegin("EnabledEventDetector");
      // Null fields are left out of the stream, so a reader sees them as absent.
      if (struct.eventDetectorId != null) {
        protocol.writeFieldBegin("event_detector_id", 1, TType.STRING);
        protocol.writeString(struct.eventDetectorId);
        protocol.writeFieldEnd();
      }
      if (struct.eventType != null) {
        protocol.writeFieldBegin("event_type", 2, TType.I32);
        protocol.writeI32(struct.eventType.value);
        protocol.writeFieldEnd();
      }
      if (struct.isProd != null) {
        protocol.writeFieldBegin("is_prod", 3, TType.BOOL);
        MessageUtils.writeBoolField(struct.isProd, protocol);
      }
      // The stop marker is what ends read's loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  public static final class EnabledEventDetectorBuilder implements StructBuilder<EnabledEventDetector> {
    @Nullable
    public String eventDetectorId;

    @Nullable
    public EventType eventType;

    @Nullable
    public Boolean isProd;

    public EnabledEventDetectorBuilder() {
    }

    /**
     * Clears every field to null so the builder can be reused for another read.
     */
    @Override
    public void reset() {
      this.eventDetectorId = null;
      this.eventType = null;
      this.isProd = null;
    }

    @Override
    public EnabledEventDetector build() {
      return new EnabledEventDetector(this);
    }
  }
}
