/*
 * Thrift struct, built with the Thrifty library, that wraps one optional EventType carried as I32
 * field 1. ADAPTER reads the fields into a builder and builds the struct; when writing, it leaves
 * the field out if eventType is null. An instance cannot be changed after the builder creates it.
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
 * Instances come only from EventTypeStructBuilder.build or ADAPTER.read, since the constructor is
 * private.
 */
public final class EventTypeStruct implements Struct {
  public static final Adapter<EventTypeStruct, EventTypeStructBuilder> ADAPTER = new EventTypeStruct.EventTypeAdapter();

  @android.support.annotation.Nullable()
  public final EventType eventType;

  private EventTypeStruct(EventTypeStructBuilder builder) {
    eventType = builder.eventType;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof EventTypeStruct)) return false;

    EventTypeStruct that = (EventTypeStruct) other;

    // Null-safe comparison: two structs whose eventType is null are equal.
    return (this.eventType == that.eventType || (this.eventType != null && this.eventType.equals(that.eventType)));
  }

  @Override
  public int hashCode() {
    int hashCode = 0x1000193;

    // A null eventType contributes 0 and then goes through the same multiply, so equal structs
    // always hash the same.
    hashCode ^= (eventType == null ? 0 : eventType.hashCode());
    hashCode *= 0x811C9DC5;

    return hashCode;
  }

  @Override
  public String toString() {
    return MessageUtils.newStringBuilder("ZDREventTypeStruct{eventType=").append(eventType).append("}").toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class EventTypeAdapter implements Adapter<EventTypeStruct, EventTypeStructBuilder> {
    @Override
    public EventTypeStruct read(Protocol protocol) throws IOException {
      return read(protocol, new EventTypeStruct.EventTypeStructBuilder());
    }

    @Override
    @SuppressWarnings("UnusedAssignment")
    public EventTypeStruct read(Protocol protocol, EventTypeStruct.EventTypeStructBuilder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // The STOP marker ends the field loop; each field read before it is closed with
        // readFieldEnd.
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A field 1 of another type is skipped rather than failing, and so is any unknown
            // field id.
            if (field.typeId == TType.I32) {
              int eventType = protocol.readI32();
              // Stores whatever findByValue returns for the number read.
              builder.eventType = EventType.findByValue(eventType);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(protocol, field.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, EventTypeStruct struct) throws IOException {
      protocol.writeStructBegin("ZDREventTypeStruct");
      // A null eventType writes a struct with only the stop marker; reading that back leaves
      // eventType null, so null round-trips.
      if (struct.eventType != null) {
        protocol.writeFieldBegin("eventType", 1, TType.I32);
        // Writes the enum's value field, not its ordinal, to match findByValue on read.
        protocol.writeI32(struct.eventType.value);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  public static final class EventTypeStructBuilder implements StructBuilder<EventTypeStruct> {
    @Nullable
    public EventType eventType;

    @Override
    public void reset() {
      // Clears the field so the builder can be reused for another read.
      this.eventType = null;
    }

    @Override
    public EventTypeStruct build() {
      return new EventTypeStruct(this);
    }
  }
}
