/*
 * Holds a one-field Thrift struct whose only value is an optional string, written and read as
 * field id 1. ADAPTER does the wire work: write emits field 1 only when the value is non-null,
 * then the stop marker. read loops over incoming fields until the stop marker and fills a
 * DebugDataTypeUploadConfigBuilder, whose build() calls the private constructor. So a null value
 * survives a write/read round trip as null.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class DebugDataTypeUploadConfig implements Struct {
    /**
     * Shared stateless adapter; the instance write method and any reader go through it.
     */
    public static final Adapter<DebugDataTypeUploadConfig, DebugDataTypeUploadConfigBuilder> ADAPTER = new DebugDataTypeUploadConfigAdapter();
    @Nullable
    public final String debugDataType;

    /**
     * Reads and writes the struct field by field with Thrift's numeric type ids: 0 is the stop
     * marker and 11 is the string type.
     */
    private static final class DebugDataTypeUploadConfigAdapter implements Adapter<DebugDataTypeUploadConfig, DebugDataTypeUploadConfigBuilder> {
        private DebugDataTypeUploadConfigAdapter() {
        }

        public DebugDataTypeUploadConfig read(Protocol protocol) throws IOException {
            return read(protocol, new DebugDataTypeUploadConfigBuilder());
        }

        /**
         * The given builder is not reset first, so a value it already holds stays in place when
         * the stream has no field 1.
         */
        public DebugDataTypeUploadConfig read(Protocol protocol, DebugDataTypeUploadConfigBuilder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata readFieldBegin = protocol.readFieldBegin();
                byte b = readFieldBegin.typeId;
                if (b != (byte) 0) {
                    // Unknown field ids, and field 1 arriving with a non-string type, are skipped
                    // instead of failing, so extra or mismatched fields from other writers are
                    // tolerated.
                    if (readFieldBegin.fieldId != (short) 1) {
                        ProtocolUtil.skip(protocol, b);
                    } else if (b == (byte) 11) {
                        builder.debugDataType = protocol.readString();
                    } else {
                        ProtocolUtil.skip(protocol, b);
                    }
                    protocol.readFieldEnd();
                } else {
                    protocol.readStructEnd();
                    return builder.build();
                }
            }
        }

        public void write(Protocol protocol, DebugDataTypeUploadConfig debugDataTypeUploadConfig) throws IOException {
            protocol.writeStructBegin("DebugDataTypeUploadConfig");
            // A null value is omitted entirely rather than written as empty, which is how read
            // later yields null again.
            if (debugDataTypeUploadConfig.debugDataType != null) {
                protocol.writeFieldBegin("debug_data_type", 1, (byte) 11);
                protocol.writeString(debugDataTypeUploadConfig.debugDataType);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    public static final class DebugDataTypeUploadConfigBuilder implements StructBuilder<DebugDataTypeUploadConfig> {
        @Nullable
        public String debugDataType;

        public void reset() {
            this.debugDataType = null;
        }

        public DebugDataTypeUploadConfig build() {
            return new DebugDataTypeUploadConfig(this);
        }
    }

    /**
     * Private, so instances come only from the builder; the builder's current value is taken
     * as-is.
     */
    private DebugDataTypeUploadConfig(DebugDataTypeUploadConfigBuilder builder) {
        this.debugDataType = builder.debugDataType;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof DebugDataTypeUploadConfig)) {
            return false;
        }
        DebugDataTypeUploadConfig debugDataTypeUploadConfig = (DebugDataTypeUploadConfig) obj;
        // Equal references (including both null) short-circuit to true; otherwise a null on this
        // side, or unequal strings, gives false.
        if (this.debugDataType != debugDataTypeUploadConfig.debugDataType) {
            if (this.debugDataType == null || !this.debugDataType.equals(debugDataTypeUploadConfig.debugDataType)) {
                return false;
            }
            return true;
        }
        return true;
    }

    public int hashCode() {
        // A null value hashes as 0 before mixing, so every instance with a null value shares one
        // hash.
        return (((this.debugDataType == null ? 0 : this.debugDataType.hashCode()) ^ 16777619) * -2128831035) ^ 0;
    }

    public String toString() {
        return MessageUtils.newStringBuilder("DebugDataTypeUploadConfig{debug_data_type=")
                .append(this.debugDataType).append("}").toString();
    }

    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }
}
