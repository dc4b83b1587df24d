/*
 * Thrift struct holding two optional boolean flags. An adapter reads and writes it field by field,
 * and a builder collects values before build() copies them into the immutable struct. Reading goes
 * from the protocol through the adapter into a builder and then to the struct; writing goes from
 * the struct back through the same adapter. A null flag is omitted on write but comes back as
 * false on read, because the builder starts both flags at false.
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

public final class DvpConfig implements Struct {
    /**
     * Shared adapter that holds no state; write(Protocol) on every instance serialises through it.
     */
    public static final Adapter<DvpConfig, DvpConfigBuilder> ADAPTER = new DvpConfigAdapter(null);
    @Nullable
    public final Boolean enableFeatureGeneration;
    @Nullable
    public final Boolean isProd;

    private static final class DvpConfigAdapter implements Adapter<DvpConfig, DvpConfigBuilder> {
        public DvpConfigAdapter(UserActivityTask task) {
        }

        @Override
        public DvpConfig read(Protocol protocol, DvpConfigBuilder builder) throws IOException {
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                // Type id 0 is the Thrift stop marker that ends a struct.
                if (field.typeId == (byte) 0) {
                    protocol.readStructEnd();
                    return builder.build();
                }
                switch (field.fieldId) {
                    case (short) 1:
                        // A known field id carrying a type other than bool (Thrift type id 2) is
                        // skipped, and the builder keeps its current value.
                        if (field.typeId != (byte) 2) {
                            ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        }
                        builder.enableFeatureGeneration = Boolean.valueOf(protocol.readBool());
                        break;
                    case (short) 2:
                        if (field.typeId != (byte) 2) {
                            ProtocolUtil.skip(protocol, field.typeId);
                            break;
                        }
                        builder.isProd = Boolean.valueOf(protocol.readBool());
                        break;
                    default:
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
        }

        @Override
        public DvpConfig read(Protocol protocol) throws IOException {
            return read(protocol, new DvpConfigBuilder());
        }

        @Override
        public void write(Protocol protocol, DvpConfig struct) throws IOException {
            protocol.writeStructBegin("DvpConfig");
            // A null flag is left out entirely, and a reader then falls back to its builder
            // default of false.
            if (struct.enableFeatureGeneration != null) {
                protocol.writeFieldBegin("enable_feature_generation", 1, (byte) 2);
                MessageUtils.writeBoolField(struct.enableFeatureGeneration.booleanValue(), protocol);
            }
            if (struct.isProd != null) {
                protocol.writeFieldBegin("is_prod", 2, (byte) 2);
                MessageUtils.writeBoolField(struct.isProd.booleanValue(), protocol);
            }
            // The stop field must come before writeStructEnd, because it is what tells a reader
            // that the struct is over.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    /**
     * Both flags default to false rather than null, so a struct built from a fresh or reset
     * builder has null fields only if one was set to null explicitly.
     */
    public static final class DvpConfigBuilder implements StructBuilder<DvpConfig> {
        @Nullable
        public Boolean enableFeatureGeneration = Boolean.valueOf(false);
        @Nullable
        public Boolean isProd = Boolean.valueOf(false);

        public static Boolean enableFeatureGeneration(DvpConfigBuilder builder) {
            return builder.enableFeatureGeneration;
        }

        public static Boolean isProd(DvpConfigBuilder builder) {
            return builder.isProd;
        }

        @Override
        public void reset() {
            this.enableFeatureGeneration = Boolean.valueOf(false);
            this.isProd = Boolean.valueOf(false);
        }

        @Override
        public DvpConfig build() {
            return new DvpConfig(this, null);
        }
    }

    /**
     * Copies the builder's current values; later changes to the builder do not reach this struct.
     */
    public DvpConfig(DvpConfigBuilder builder, UserActivityTask task) {
        this.enableFeatureGeneration = DvpConfigBuilder.enableFeatureGeneration(builder);
        this.isProd = DvpConfigBuilder.isProd(builder);
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    @Override
    public String toString() {
        StringBuilder builder = MessageUtils.newStringBuilder("DvpConfig{enable_feature_generation=");
        builder.append(this.enableFeatureGeneration);
        builder.append(", is_prod=").append(this.isProd);
        return builder.append("}").toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof DvpConfig)) {
            return false;
        }
        DvpConfig other = (DvpConfig) o;
        // Two flags match when they are the same reference or equal by value, so null matches only
        // null.
        if ((this.enableFeatureGeneration != other.enableFeatureGeneration && (this.enableFeatureGeneration == null || !this.enableFeatureGeneration.equals(other.enableFeatureGeneration))) || (this.isProd != other.isProd && (this.isProd == null || !this.isProd.equals(other.isProd)))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, XORs in each field's hash (0 for null) and multiplies by a
        // fixed odd constant after each field, letting int overflow wrap.
        return (((16777619 ^ (this.enableFeatureGeneration == null ? 0 : this.enableFeatureGeneration.hashCode())) * -2128831035) ^ (this.isProd == null ? 0 : this.isProd.hashCode())) * -2128831035;
    }
}
