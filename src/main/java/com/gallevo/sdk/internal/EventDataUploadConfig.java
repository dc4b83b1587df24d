/*
 * Immutable Thrift struct holding two optional lists, the data types to upload and the event
 * detector ids, serialized with the Thrifty library. Instances come only from
 * EventDataUploadConfigBuilder, whose lists are wrapped read-only when build runs. The private
 * adapter reads fields by id from a Protocol into a builder, skipping unknown ids and ids with an
 * unexpected wire type. It writes only the non-null fields, followed by a stop marker, and the
 * struct's own write delegates to the shared static ADAPTER.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Configuration for uploading event data.
 *
 * This class defines the configuration fields to be used for uploading event data.
 */

public final class EventDataUploadConfig implements Struct {
    /**
     * The adapter keeps no state, so one shared instance serves every read and write.
     */
    public static final Adapter<EventDataUploadConfig, EventDataUploadConfigBuilder> ADAPTER = new EventDataUploadConfigAdapter();

    /** list of data types to be uploaded */
    @Nullable
    public final List<DataTypeUploadConfig> enabledUploadTypes;
    /** list of event detector ids */
    @Nullable
    public final List<String> eventDetectorIds;

    /**
     * The unmodifiable views share the builder's lists rather than copying them, so later changes
     * to a builder list also show in the built struct; a null list stays null to mark an absent
     * field.
     */
    private EventDataUploadConfig(EventDataUploadConfigBuilder builder) {
        this.enabledUploadTypes = builder.enabledUploadTypes == null
                ? null
                : Collections.unmodifiableList(builder.enabledUploadTypes);
        this.eventDetectorIds = builder.eventDetectorIds == null
                ? null
                : Collections.unmodifiableList(builder.eventDetectorIds);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof EventDataUploadConfig)) return false;
        EventDataUploadConfig that = (EventDataUploadConfig) other;
        // Null-safe equality per field: two nulls match, and two lists match only if they hold
        // equal elements in the same order.
        return (this.enabledUploadTypes == that.enabledUploadTypes
                    || (this.enabledUploadTypes != null && this.enabledUploadTypes.equals(that.enabledUploadTypes)))
                && (this.eventDetectorIds == that.eventDetectorIds
                    || (this.eventDetectorIds != null && this.eventDetectorIds.equals(that.eventDetectorIds)));
    }

    @Override
    public int hashCode() {
        // Starts from a fixed seed, XORs in each field's hash (0 for null) and multiplies by a
        // fixed constant after each one, with int overflow wrapping; swapping the two fields'
        // values changes the result.
        int hashCode = 16777619;
        hashCode ^= (this.enabledUploadTypes == null) ? 0 : this.enabledUploadTypes.hashCode();
        hashCode *= 0x811c9dc5;
        hashCode ^= (this.eventDetectorIds == null) ? 0 : this.eventDetectorIds.hashCode();
        hashCode *= 0x811c9dc5;
        return hashCode;
    }

    @Override
    public String toString() {
        // Prints the Thrift field names rather than the Java names; a null list prints as null.
        return new StringBuilder()
                .append("EventDataUploadConfig")
                .append("{")
                .append("enabled_upload_types").append("=").append(enabledUploadTypes)
                .append(", ")
                .append("event_detector_ids").append("=").append(eventDetectorIds)
                .append("}")
                .toString();
    }

    @Override
    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    // Struct-compliant Builder
    /**
     * Builder class for {@link EventDataUploadConfig}
     */
    public static final class EventDataUploadConfigBuilder implements StructBuilder<EventDataUploadConfig> {
        @Nullable
        public List<DataTypeUploadConfig> enabledUploadTypes;
        @Nullable
        public List<String> eventDetectorIds;

        public EventDataUploadConfigBuilder() {
            return;
        }

        @Override
        public void reset() {
            // Clears both fields so the builder can be reused, because read fills an existing
            // builder and keeps whatever it already held.
            this.enabledUploadTypes = null;
            this.eventDetectorIds = null;
        }

        @Override
        public EventDataUploadConfig build() {
            // Does no validation: both fields may be null, and the struct keeps views of these
            // same lists.
            return new EventDataUploadConfig(this);
        }
    }

    private static final class EventDataUploadConfigAdapter implements Adapter<EventDataUploadConfig, EventDataUploadConfigBuilder> {
        @Override
        public EventDataUploadConfig read(Protocol protocol) throws IOException {
            // Uses a fresh builder; with the two-argument overload, any field absent from the
            // input keeps the value the supplied builder already held.
            return read(protocol, new EventDataUploadConfigBuilder());
        }

        @Override
        public EventDataUploadConfig read(Protocol protocol, EventDataUploadConfigBuilder builder) throws IOException {
            // Reads field headers until STOP, and each field is fully consumed or skipped before
            // readFieldEnd, so the stream stays aligned on the next header.
            protocol.readStructBegin();
            while (true) {
                FieldMetadata field = protocol.readFieldBegin();
                if (field.typeId == TType.STOP)
                    break;

                switch (field.fieldId) {
                    case 1:
                        // A field with id 1 that is not a list is skipped instead of failing; the
                        // same rule applies to id 2.
                        if (field.typeId == TType.LIST) {
                            final ListMetadata listMetadata = protocol.readListBegin();
                            // Pre-sized with the declared count, and each element is a nested
                            // DataTypeUploadConfig read by that type's own adapter.
                            List<DataTypeUploadConfig> uploadTypes = new ArrayList<>(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; i++) {
                                DataTypeUploadConfig item;
                                item = DataTypeUploadConfig.ADAPTER.read(protocol);
                                uploadTypes.add(item);
                            }
                            protocol.readListEnd();
                            // A present list replaces any earlier value, so if an id repeats, the
                            // last list read wins.
                            builder.enabledUploadTypes = uploadTypes;
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.LIST) {
                            final ListMetadata listMetadata = protocol.readListBegin();
                            List<String> detectorIds = new ArrayList<>(listMetadata.size);
                            for (int i = 0; i < listMetadata.size; i++) {
                                String item;
                                item = protocol.readString();
                                detectorIds.add(item);
                            }
                            protocol.readListEnd();
                            builder.eventDetectorIds = detectorIds;
                        } else {
                            ProtocolUtil.skip(protocol, field.typeId);
                        }
                        break;
                    default:
                        // Unknown ids are skipped so that data carrying extra fields still parses.
                        ProtocolUtil.skip(protocol, field.typeId);
                        break;
                }
                protocol.readFieldEnd();
            }
            protocol.readStructEnd();
            // Fields never seen in the input stay null in the built struct.
            return builder.build();
        }

        @Override
        public void write(Protocol protocol, EventDataUploadConfig struct) throws IOException {
            // Each field is written only when non-null, so a null list is omitted and reads back
            // as null, while an empty list is written with size 0 and reads back as empty.
            protocol.writeStructBegin("EventDataUploadConfig");
            if (struct.enabledUploadTypes != null) {
                protocol.writeFieldBegin("enabled_upload_types", 1, TType.LIST);
                // The element type and exact size precede the elements, so a reader can pre-size
                // the list and loop a fixed number of times.
                protocol.writeListBegin(TType.STRUCT, struct.enabledUploadTypes.size());
                for (DataTypeUploadConfig uploadType : struct.enabledUploadTypes) {
                    DataTypeUploadConfig.ADAPTER.write(protocol, uploadType);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            if (struct.eventDetectorIds != null) {
                protocol.writeFieldBegin("event_detector_ids", 2, TType.LIST);
                protocol.writeListBegin(TType.STRING, struct.eventDetectorIds.size());
                for (String detectorId : struct.eventDetectorIds) {
                    protocol.writeString(detectorId);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            // The stop marker is what ends the reader's field loop.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

}
