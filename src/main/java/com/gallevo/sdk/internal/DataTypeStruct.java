/*
 * Thrift struct that wraps a single optional DataType and serializes it as field 1 of type I32,
 * holding the enum's value. The nested adapter does all reading and writing. A read fills a
 * Builder whose build() makes the immutable struct, and write() hands the struct to that same
 * adapter. equals and hashCode look only at the one field, and two nulls count as equal.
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

public final class DataTypeStruct implements Struct {
  @Nullable
  public final DataType dataType;

  public static final Adapter<DataTypeStruct, Builder> ADAPTER = new DataTypeStructAdapter();

  /**
   * Takes the builder's dataType through the static getter; the field is final, so later changes
   * to the builder don't reach this struct.
   */
  public DataTypeStruct(Builder builder, EmptyMarker marker) {
    this.dataType = Builder.getDataType(builder);
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;

    if (!(o instanceof DataTypeStruct)) return false;

    DataTypeStruct that = (DataTypeStruct) o;

    return (this.dataType == that.dataType || (this.dataType != null && this.dataType.equals(that.dataType)));
  }

  @Override
  public int hashCode() {
    // Mixes the field's hash with two fixed constants: it XORs the hash into the seed, then
    // multiplies, and int overflow wraps. A null dataType contributes 0, so every empty struct
    // gets the same hash.
    int hashCode = 0x1000193;
    hashCode ^= (dataType == null ? 0 : dataType.hashCode());
    hashCode *= 0x811C9DC5;
    return hashCode;
  }

  @Override
  public String toString() {
    return MessageUtils.newStringBuilder("ZDRDataTypeStruct")
        .append("{")
        .append("dataType").append("=").append(dataType)
        .append("}")
        .toString();
  }

  private static final class DataTypeStructAdapter implements Adapter<DataTypeStruct, Builder> {
    private DataTypeStructAdapter() {
    }

    @Override
    public DataTypeStruct read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    @Override
    public DataTypeStruct read(Protocol protocol, Builder builder)
        throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // Fields are read until the STOP marker. Unknown field ids, and field 1 with a type other
        // than I32, are skipped, so extra or mistyped data does not break the read and simply
        // leaves dataType unset.
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == TType.I32) {
              // Turns the wire int back into a DataType through findByValue.
              builder.dataType = DataType.findByValue(protocol.readI32());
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
    public void write(Protocol protocol, DataTypeStruct struct) throws IOException {
      protocol.writeStructBegin("ZDRDataTypeStruct");
      // A null dataType writes no field, only the stop marker, so reading it back yields a struct
      // whose dataType is null.
      if (struct.dataType != null) {
        protocol.writeFieldBegin("dataType", 1, TType.I32);
        protocol.writeI32(struct.dataType.value);
        protocol.writeFieldEnd();
      }
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  public static final class Builder implements StructBuilder<DataTypeStruct> {
    @Nullable
    public DataType dataType;

    @Nullable
    public static DataType getDataType(Builder builder) {
      return builder.dataType;
    }

    @Override
    public void reset() {
      // Clearing the one field lets the builder be reused for another read.
      this.dataType = null;
    }

    @Override
    public DataTypeStruct build() {
      return new DataTypeStruct(this, null);
    }
  }
}
