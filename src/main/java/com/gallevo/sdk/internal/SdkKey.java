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

/**
 * Thrift struct: applicationId (field 1) is required and never null once built; fields 2 to 6 are
 * optional and may be null.
 */
public final class SdkKey implements Struct {
    public static final Adapter<SdkKey, SdkKeyBuilder> ADAPTER = new SdkKeyAdapter();

    @NonNull public final String applicationId;
    @Nullable public final String awsAccessKey;
    @Nullable public final String awsSecretKey;
    @Nullable public final String awsHandle;
    @Nullable public final String awsRegion;
    @Nullable public final String sqsUrl;

    private SdkKey(SdkKeyBuilder builder) {
        this.applicationId = builder.applicationId;
        this.awsAccessKey = builder.awsAccessKey;
        this.awsSecretKey = builder.awsSecretKey;
        this.awsHandle = builder.awsHandle;
        this.awsRegion = builder.awsRegion;
        this.sqsUrl = builder.sqsUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof SdkKey)) return false;
        SdkKey that = (SdkKey) other;
        // applicationId needs no null check because build() rejects a missing one; optional fields
        // also match when both are null.
        return (this.applicationId == that.applicationId || this.applicationId.equals(that.applicationId))
                && (this.awsAccessKey == that.awsAccessKey || (this.awsAccessKey != null && this.awsAccessKey.equals(that.awsAccessKey)))
                && (this.awsSecretKey == that.awsSecretKey || (this.awsSecretKey != null && this.awsSecretKey.equals(that.awsSecretKey)))
                && (this.awsHandle == that.awsHandle || (this.awsHandle != null && this.awsHandle.equals(that.awsHandle)))
                && (this.awsRegion == that.awsRegion || (this.awsRegion != null && this.awsRegion.equals(that.awsRegion)))
                && (this.sqsUrl == that.sqsUrl || (this.sqsUrl != null && this.sqsUrl.equals(that.sqsUrl)));
    }

    @Override
    public int hashCode() {
        // Each field is mixed in by xor then multiply, so reordering fields changes the hash; a
        // null field contributes 0 and int overflow simply wraps.
        int h = 0x01000193;
        h ^= this.applicationId.hashCode();
        h *= 0x811C9DC5;
        h ^= (this.awsAccessKey == null) ? 0 : this.awsAccessKey.hashCode();
        h *= 0x811C9DC5;
        h ^= (this.awsSecretKey == null) ? 0 : this.awsSecretKey.hashCode();
        h *= 0x811C9DC5;
        h ^= (this.awsHandle == null) ? 0 : this.awsHandle.hashCode();
        h *= 0x811C9DC5;
        h ^= (this.awsRegion == null) ? 0 : this.awsRegion.hashCode();
        h *= 0x811C9DC5;
        h ^= (this.sqsUrl == null) ? 0 : this.sqsUrl.hashCode();
        h *= 0x811C9DC5;
        return h;
    }

    @Override
    public String toString() {
        return MessageUtils.newStringBuilder("SDKKey{applicationId=")
                .append(applicationId)
                .append(", awsAccessKey=")
                .append(awsAccessKey)
                .append(", awsSecretKey=")
                .append(awsSecretKey)
                .append(", awsHandle=")
                .append(awsHandle)
                .append(", awsRegion=")
                .append(awsRegion)
                .append(", sqsUrl=")
                .append(sqsUrl)
                .append("}")
                .toString();
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    private static final class SdkKeyAdapter implements Adapter<SdkKey, SdkKeyBuilder> {
        @Override
        public SdkKey read(Protocol protocol) throws IOException{
            SdkKeyBuilder builder = new SdkKeyBuilder();
            return read(protocol, builder);
        }

        @Override
        public SdkKey read(Protocol protocol, SdkKeyBuilder builder) throws IOException {
            // Reads fields in any order until STOP; a repeated id overwrites the earlier value.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata fieldMeta = protocol.readFieldBegin();
                if (fieldMeta.typeId == TType.STOP) {
                    break;
                }
                switch (fieldMeta.fieldId) {
                    case 1: {
                        // A field whose wire type is not STRING is skipped and leaves the builder
                        // value unset.
                        if (fieldMeta.typeId == TType.STRING) {
                            String applicationId = protocol.readString();
                            // Goes through the setter, which rejects null, unlike the optional
                            // fields below.
                            builder.setApplicationId(applicationId);
                        } else {
                            ProtocolUtil.skip(protocol, fieldMeta.typeId);
                        }
                        break;
                    }
                    case 2: {
                        if (fieldMeta.typeId == TType.STRING) {
                            String awsAccessKey = protocol.readString();
                            builder.awsAccessKey = awsAccessKey;
                        } else {
                            ProtocolUtil.skip(protocol, fieldMeta.typeId);
                        }
                        break;
                    }
                    case 3: {
                        if (fieldMeta.typeId == TType.STRING) {
                            String awsSecretKey = protocol.readString();
                            builder.awsSecretKey = awsSecretKey;
                        } else {
                            ProtocolUtil.skip(protocol, fieldMeta.typeId);
                        }
                        break;
                    }
                    case 4: {
                        if (fieldMeta.typeId == TType.STRING) {
                            String awsHandle = protocol.readString();
                            builder.awsHandle = awsHandle;
                        } else {
                            ProtocolUtil.skip(protocol, fieldMeta.typeId);
                        }
                        break;
                    }
                    case 5: {
                        if (fieldMeta.typeId == TType.STRING) {
                            String awsRegion = protocol.readString();
                            builder.awsRegion = awsRegion;
                        } else {
                            ProtocolUtil.skip(protocol, fieldMeta.typeId);
                        }
                        break;
                    }
                    case 6: {
                        if (fieldMeta.typeId == TType.STRING) {
                            String sqsUrl = protocol.readString();
                            builder.sqsUrl = sqsUrl;
                        } else {
                            ProtocolUtil.skip(protocol, fieldMeta.typeId);
                        }
                        break;
                    }
                    default: {
                        // Unknown field ids are skipped so data carrying extra fields still reads.
                        ProtocolUtil.skip(protocol, fieldMeta.typeId);
                        break;
                    }
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();

            // Throws IllegalStateException if field 1 never appeared.
            return builder.build();
        }

        @Override
        public void write(Protocol protocol, SdkKey struct) throws IOException {
            protocol.writeStructBegin("SDKKey");
            // Field 1 is always written; ids and types here must match the cases in read.
            protocol.writeFieldBegin("applicationId", 1, TType.STRING);
            protocol.writeString(struct.applicationId);
            protocol.writeFieldEnd();
            // Null optional fields are omitted, so reading back yields null for them.
            if (struct.awsAccessKey != null) {
                protocol.writeFieldBegin("awsAccessKey", 2, TType.STRING);
                protocol.writeString(struct.awsAccessKey);
                protocol.writeFieldEnd();
            }
            if (struct.awsSecretKey != null) {
                protocol.writeFieldBegin("awsSecretKey", 3, TType.STRING);
                protocol.writeString(struct.awsSecretKey);
                protocol.writeFieldEnd();
            }
            if (struct.awsHandle != null) {
                protocol.writeFieldBegin("awsHandle", 4, TType.STRING);
                protocol.writeString(struct.awsHandle);
                protocol.writeFieldEnd();
            }
            if (struct.awsRegion != null) {
                protocol.writeFieldBegin("awsRegion", 5, TType.STRING);
                protocol.writeString(struct.awsRegion);
                protocol.writeFieldEnd();
            }
            if (struct.sqsUrl != null) {
                protocol.writeFieldBegin("sqsUrl", 6, TType.STRING);
                protocol.writeString(struct.sqsUrl);
                protocol.writeFieldEnd();
            }
            // The STOP marker is what ends the read loop on the other side.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    public static final class SdkKeyBuilder implements StructBuilder<SdkKey> {
        /**
         * Nullable here even though required; build() enforces presence.
         */
        @Nullable public String applicationId;
        @Nullable public String awsAccessKey;
        @Nullable public String awsSecretKey;
        @Nullable public String awsHandle;
        @Nullable public String awsRegion;
        @Nullable public String sqsUrl;

        @Override
        public void reset() {
            // Clears every field so one builder can be reused for another read.
            this.applicationId = null;
            this.awsAccessKey = null;
            this.awsSecretKey = null;
            this.awsHandle = null;
            this.awsRegion = null;
            this.sqsUrl = null;
        }

        public SdkKeyBuilder setApplicationId(@NonNull String applicationId) {
            if (applicationId == null) {
                throw new NullPointerException("Required field 'applicationId' cannot be null");
            }
            this.applicationId = applicationId;
            return this;
        }

        @Override
        public SdkKey build() {
            if (this.applicationId == null) {
                throw new IllegalStateException("Required field 'applicationId' is missing");
            }
            return new SdkKey(this);
        }
    }
}
