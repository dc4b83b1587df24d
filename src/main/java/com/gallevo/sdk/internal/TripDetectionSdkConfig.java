/*
 * Immutable trip-detection settings serialized with the Thrifty Thrift runtime. A builder collects
 * values starting from defaults, build copies them into final fields, and the shared ADAPTER
 * either reads a struct from a Protocol into a builder or writes a built struct field by field.
 * equals, hashCode and toString each cover all eight fields, so two configs are equal only when
 * every field matches. Nested DvpConfig values are read and written through DvpConfig's own
 * adapter.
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

public final class TripDetectionSdkConfig implements Struct {
    /**
     * One adapter instance with no state is shared by every config; write(Protocol) delegates to
     * it, and callers use it to read.
     */
    public static final Adapter<TripDetectionSdkConfig, TripDetectionSdkConfigBuilder> ADAPTER = new TripDetectionSdkConfigAdapter();

    /**
     * Thrift field 7, a nested struct; null means absent, and a null value is left out when
     * written.
     */
    @Nullable
    public final DvpConfig dvpConfig;

    /**
     * Thrift field 2, a bool; null values are not written.
     */
    @Nullable
    public final Boolean cyclingClassifierEnabled;

    /**
     * Thrift field 4, stored on the wire as the enum's int value.
     */
    @Nullable
    public final TripStartDetectionModeAndroid tripStartDetectionModeAndroid;

    /**
     * Thrift field 5, a bool.
     */
    @Nullable
    public final Boolean driverPassengerDetectionEnabled;

    /**
     * Thrift field 3, an i32; the builder leaves it null unless it is read or set.
     */
    @Nullable
    public final Integer inDetectionTimeoutSecsIos;

    /**
     * Thrift field 1, a bool.
     */
    @Nullable
    public final Boolean transitClassifierEnabled;

    /**
     * Thrift field 6, written as the iOS enum's int value.
     */
    @Nullable
    public final TripStartDetectionModeIos tripStartDetectionModeIos;

    /**
     * Thrift field 8, which uses the same iOS enum type as field 6.
     */
    @Nullable
    public final TripStartDetectionModeIos tripStartDetectionModeV2Ios;

    /**
     * Private, so instances come only from the builder; each builder field is copied once, and
     * reassigning builder fields afterwards does not change the built object.
     */
    private TripDetectionSdkConfig(TripDetectionSdkConfigBuilder builder) {
        this.transitClassifierEnabled = builder.transitClassifierEnabled;
        this.cyclingClassifierEnabled = builder.cyclingClassifierEnabled;
        this.driverPassengerDetectionEnabled = builder.driverPassengerDetectionEnabled;
        this.inDetectionTimeoutSecsIos = builder.inDetectionTimeoutSecsIos;
        this.tripStartDetectionModeAndroid = builder.tripStartDetectionModeAndroid;
        this.tripStartDetectionModeIos = builder.tripStartDetectionModeIos;
        this.tripStartDetectionModeV2Ios = builder.tripStartDetectionModeV2Ios;
        this.dvpConfig = builder.dvpConfig;
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        // Delegates to ADAPTER, so serialization is the adapter's field-by-field write.
        ADAPTER.write(protocol, this);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof TripDetectionSdkConfig)) return false;
        TripDetectionSdkConfig that = (TripDetectionSdkConfig) other;
        // A field matches when both sides are the same reference, which covers both being null, or
        // when the left side is non-null and equals the right; enum fields end up compared by
        // identity either way.
        return (this.transitClassifierEnabled == that.transitClassifierEnabled || (this.transitClassifierEnabled != null && this.transitClassifierEnabled.equals(that.transitClassifierEnabled)))
                && (this.cyclingClassifierEnabled == that.cyclingClassifierEnabled || (this.cyclingClassifierEnabled != null && this.cyclingClassifierEnabled.equals(that.cyclingClassifierEnabled)))
                && (this.driverPassengerDetectionEnabled == that.driverPassengerDetectionEnabled || (this.driverPassengerDetectionEnabled != null && this.driverPassengerDetectionEnabled.equals(that.driverPassengerDetectionEnabled)))
                && (this.inDetectionTimeoutSecsIos == that.inDetectionTimeoutSecsIos || (this.inDetectionTimeoutSecsIos != null && this.inDetectionTimeoutSecsIos.equals(that.inDetectionTimeoutSecsIos)))
                && (this.tripStartDetectionModeAndroid == that.tripStartDetectionModeAndroid || (this.tripStartDetectionModeAndroid != null && this.tripStartDetectionModeAndroid.equals(that.tripStartDetectionModeAndroid)))
                && (this.tripStartDetectionModeIos == that.tripStartDetectionModeIos || (this.tripStartDetectionModeIos != null && this.tripStartDetectionModeIos.equals(that.tripStartDetectionModeIos)))
                && (this.tripStartDetectionModeV2Ios == that.tripStartDetectionModeV2Ios || (this.tripStartDetectionModeV2Ios != null && this.tripStartDetectionModeV2Ios.equals(that.tripStartDetectionModeV2Ios)))
                && (this.dvpConfig == that.dvpConfig || (this.dvpConfig != null && this.dvpConfig.equals(that.dvpConfig)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed and, for each field in the same order as equals, XORs in that
        // field's hash (0 when null), then multiplies by a fixed constant with int overflow
        // wrapping. Equal configs therefore produce equal hashes, and the order matters: swapping
        // the values of two fields generally changes the result.
        int i = 16777619;
        i ^= (this.transitClassifierEnabled == null) ? 0 : this.transitClassifierEnabled.hashCode();
        i *= -2128831035;
        i ^= (this.cyclingClassifierEnabled == null) ? 0 : this.cyclingClassifierEnabled.hashCode();
        i *= -2128831035;
        i ^= (this.driverPassengerDetectionEnabled == null) ? 0 : this.driverPassengerDetectionEnabled.hashCode();
        i *= -2128831035;
        i ^= (this.inDetectionTimeoutSecsIos == null) ? 0 : this.inDetectionTimeoutSecsIos.hashCode();
        i *= -2128831035;
        i ^= (this.tripStartDetectionModeAndroid == null) ? 0 : this.tripStartDetectionModeAndroid.hashCode();
        i *= -2128831035;
        i ^= (this.tripStartDetectionModeIos == null) ? 0 : this.tripStartDetectionModeIos.hashCode();
        i *= -2128831035;
        i ^= (this.tripStartDetectionModeV2Ios == null) ? 0 : this.tripStartDetectionModeV2Ios.hashCode();
        i *= -2128831035;
        i ^= (this.dvpConfig == null) ? 0 : this.dvpConfig.hashCode();
        i *= -2128831035;
        return i;
    }

    @Override
    public String toString() {
        // Prints the snake_case wire names instead of the Java field names; null fields print as
        // "null".
        StringBuilder builder = new StringBuilder("TripDetectionSdkConfig{");
        builder.append("transit_classifier_enabled=").append(this.transitClassifierEnabled);
        builder.append(", cycling_classifier_enabled=").append(this.cyclingClassifierEnabled);
        builder.append(", driver_passenger_detection_enabled=").append(this.driverPassengerDetectionEnabled);
        builder.append(", in_detection_timeout_secs_ios=").append(this.inDetectionTimeoutSecsIos);
        builder.append(", trip_start_detection_mode_android=").append(this.tripStartDetectionModeAndroid);
        builder.append(", trip_start_detection_mode_ios=").append(this.tripStartDetectionModeIos);
        builder.append(", trip_start_detection_mode_v2_ios=").append(this.tripStartDetectionModeV2Ios);
        builder.append(", dvp_config=").append(this.dvpConfig);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Mutable builder whose public fields start at the defaults below; the reader fills it, and
     * reset returns it to those same defaults so it can be reused.
     */
    public static final class TripDetectionSdkConfigBuilder implements StructBuilder<TripDetectionSdkConfig> {
        /**
         * Has no default; stays null unless it is read or set.
         */
        @Nullable
        public DvpConfig dvpConfig;

        /**
         * Defaults to false, so if this field is missing from the input it reads back as false
         * rather than null.
         */
        @Nullable
        public Boolean transitClassifierEnabled = false;

        @Nullable
        public Boolean cyclingClassifierEnabled = false;

        /**
         * Defaults to the Default mode when the input has no field 4.
         */
        @Nullable
        public TripStartDetectionModeAndroid tripStartDetectionModeAndroid = TripStartDetectionModeAndroid.Default;

        @Nullable
        public Boolean driverPassengerDetectionEnabled = false;

        @Nullable
        public Integer inDetectionTimeoutSecsIos;

        @Nullable
        public TripStartDetectionModeIos tripStartDetectionModeIos;

        @Nullable
        public TripStartDetectionModeIos tripStartDetectionModeV2Ios;

        /**
         * The iOS modes and the timeout are set here rather than where they are declared; the
         * resulting state matches what reset produces.
         */
        public TripDetectionSdkConfigBuilder() {
            this.tripStartDetectionModeIos = TripStartDetectionModeIos.Default;
            this.tripStartDetectionModeV2Ios = TripStartDetectionModeIos.Default;
            this.inDetectionTimeoutSecsIos = null;
        }

        /**
         * Restores exactly the constructor's defaults, including clearing dvpConfig and the
         * timeout to null.
         */
        @Override public void reset() {
            this.transitClassifierEnabled = false;
            this.cyclingClassifierEnabled = false;
            this.driverPassengerDetectionEnabled = false;
            this.inDetectionTimeoutSecsIos = null;
            this.tripStartDetectionModeAndroid = TripStartDetectionModeAndroid.Default;
            this.tripStartDetectionModeIos = TripStartDetectionModeIos.Default;
            this.tripStartDetectionModeV2Ios = TripStartDetectionModeIos.Default;
            this.dvpConfig = null;
        }

        @Override
        public TripDetectionSdkConfig build() {
            // Builds from the current values without validation, so any field may be null.
            return new TripDetectionSdkConfig(this);
        }
    }

    private static final class TripDetectionSdkConfigAdapter implements Adapter<TripDetectionSdkConfig, TripDetectionSdkConfigBuilder> {
        private TripDetectionSdkConfigAdapter() {
        }

        /**
         * Reads into a fresh builder, so fields missing from the input take the builder's
         * defaults.
         */
        @Override
        public TripDetectionSdkConfig read(Protocol protocol) throws IOException {
            return read(protocol, new TripDetectionSdkConfigBuilder());
        }

        @Override
        public TripDetectionSdkConfig read(Protocol protocol, TripDetectionSdkConfigBuilder builder) throws IOException {
            // Reads field headers until the stop header (type id 0) and dispatches on the field
            // id; readFieldEnd follows each field, and readStructEnd follows the loop.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata fieldMetadata = protocol.readFieldBegin();
                if (fieldMetadata.typeId == (byte) 0) {
                    break;
                }
                // Each known id is accepted only with its expected Thrift type (2 bool, 8 i32, 12
                // struct); a field with the wrong type is skipped, and the builder's default stays
                // in place.
                switch (fieldMetadata.fieldId) {
                    case (short) 1:
                        if (fieldMetadata.typeId != (byte) 2) {
                            ProtocolUtil.skip(protocol, fieldMetadata.typeId);
                            break;
                        } else {
                            builder.transitClassifierEnabled = Boolean.valueOf(protocol.readBool());
                            break;
                        }
                    case (short) 2:
                        if (fieldMetadata.typeId != (byte) 2) {
                            ProtocolUtil.skip(protocol, fieldMetadata.typeId);
                            break;
                        } else {
                            builder.cyclingClassifierEnabled = protocol.readBool();
                            break;
                        }
                    case (short) 3:
                        if (fieldMetadata.typeId != (byte) 8) {
                            ProtocolUtil.skip(protocol, fieldMetadata.typeId);
                            break;
                        } else {
                            // The i32 is autoboxed into the builder's Integer field, and any value
                            // is accepted, including negatives.
                            builder.inDetectionTimeoutSecsIos = protocol.readI32();
                            break;
                        }
                    case (short) 4:
                        if (fieldMetadata.typeId != (byte) 8) {
                            ProtocolUtil.skip(protocol, fieldMetadata.typeId);
                            break;
                        } else {
                            // findByValue returns null for an unknown code, so a code of 9, for
                            // example, replaces the Default mode with null.
                            builder.tripStartDetectionModeAndroid = TripStartDetectionModeAndroid.findByValue(protocol.readI32());
                            break;
                        }
                    case (short) 5:
                        if (fieldMetadata.typeId != (byte) 2) {
                            ProtocolUtil.skip(protocol, fieldMetadata.typeId);
                            break;
                        } else {
                            builder.driverPassengerDetectionEnabled = protocol.readBool();
                            break;
                        }
                    case (short) 6:
                        if (fieldMetadata.typeId != (byte) 8) {
                            ProtocolUtil.skip(protocol, fieldMetadata.typeId);
                            break;
                        } else {
                            builder.tripStartDetectionModeIos = TripStartDetectionModeIos.findByValue(protocol.readI32());
                            break;
                        }
                    case (short) 7:
                        if (fieldMetadata.typeId != (byte) 12) {
                            ProtocolUtil.skip(protocol, fieldMetadata.typeId);
                            break;
                        } else {
                            // The nested struct is parsed from the same protocol by DvpConfig's
                            // own adapter.
                            builder.dvpConfig = DvpConfig.ADAPTER.read(protocol);
                            break;
                        }
                    case (short) 8:
                        if (fieldMetadata.typeId != (byte) 8) {
                            ProtocolUtil.skip(protocol, fieldMetadata.typeId);
                            break;
                        } else {
                            builder.tripStartDetectionModeV2Ios = TripStartDetectionModeIos.findByValue(protocol.readI32());
                            break;
                        }
                    default:
                        // Unknown field ids are skipped by their type, so input that carries extra
                        // fields still parses.
                        ProtocolUtil.skip(protocol, fieldMetadata.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            return builder.build();
        }

        @Override
        public void write(Protocol protocol, TripDetectionSdkConfig struct) throws IOException {
            // Fields are written in the order 1, 2, 5, 3, 4, 6, 8, 7, and each carries its id; the
            // reader dispatches on id, so this order does not affect reading.
            protocol.writeStructBegin("TripDetectionSdkConfig");
            // Null fields are omitted. When read back, an omitted bool becomes false and an
            // omitted mode becomes Default, so nulls in those fields do not survive a round trip.
            if (struct.transitClassifierEnabled != null) {
                protocol.writeFieldBegin("transit_classifier_enabled", (short) 1, (byte) 2);
                MessageUtils.writeBoolField(struct.transitClassifierEnabled, protocol);
            }
            if (struct.cyclingClassifierEnabled != null) {
                protocol.writeFieldBegin("cycling_classifier_enabled", (short) 2, (byte) 2);
                MessageUtils.writeBoolField(struct.cyclingClassifierEnabled, protocol);
            }
            if (struct.driverPassengerDetectionEnabled != null) {
                protocol.writeFieldBegin("driver_passenger_detection_enabled", (short) 5, (byte) 2);
                MessageUtils.writeBoolField(struct.driverPassengerDetectionEnabled, protocol);
            }
            if (struct.inDetectionTimeoutSecsIos != null) {
                protocol.writeFieldBegin("in_detection_timeout_secs_ios", (short) 3, (byte) 8);
                // Nullity was checked just above, so intValue never sees null here.
                protocol.writeI32(struct.inDetectionTimeoutSecsIos.intValue());
                protocol.writeFieldEnd();
            }
            if (struct.tripStartDetectionModeAndroid != null) {
                protocol.writeFieldBegin("trip_start_detection_mode_android", (short) 4, (byte) 8);
                // Writes the enum's int value, the same code that findByValue maps back.
                protocol.writeI32(struct.tripStartDetectionModeAndroid.value);
                protocol.writeFieldEnd();
            }
            if (struct.tripStartDetectionModeIos != null) {
                protocol.writeFieldBegin("trip_start_detection_mode_ios", (short) 6, (byte) 8);
                protocol.writeI32(struct.tripStartDetectionModeIos.value);
                protocol.writeFieldEnd();
            }
            if (struct.tripStartDetectionModeV2Ios != null) {
                protocol.writeFieldBegin("trip_start_detection_mode_v2_ios", (short) 8, (byte) 8);
                protocol.writeI32(struct.tripStartDetectionModeV2Ios.value);
                protocol.writeFieldEnd();
            }
            if (struct.dvpConfig != null) {
                protocol.writeFieldBegin("dvp_config", (short) 7, (byte) 12);
                // The nested struct is written by DvpConfig's adapter between this field's begin
                // and end.
                DvpConfig.ADAPTER.write(protocol, struct.dvpConfig);
                protocol.writeFieldEnd();
            }
            // The stop field ends the struct, which is what makes the reader's loop terminate.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }
}
