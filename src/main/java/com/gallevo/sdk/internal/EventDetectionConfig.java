/*
 * Immutable Thrift struct holding event-detection settings: a map from event type to string, a
 * list of event-type structs, and three nested config structs, each of them optional. Input is
 * read through the static ADAPTER, whose read loop fills a Builder field by field and then calls
 * build, which wraps the collections as read-only. write sends the struct back out through that
 * same adapter. Wire field ids 1 to 5 tie the stream to the fields, and equals, hashCode and
 * toString cover all five fields in that order.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventDetectionConfig implements Struct {
    /**
     * Shared adapter instance; each one-argument read makes its own fresh Builder, so nothing
     * carries over between reads.
     */
    public static final Adapter<EventDetectionConfig, Builder> ADAPTER = new ConfigAdapter();

    /**
     * Wire field 1, keyed by each event type's i32 value with a string value; null when the field
     * was absent from the input.
     */
    @Nullable
    public final Map<EventType, String> enabledEvents;

    /**
     * Wire field 2, a list of nested EventTypeStruct entries that are read and written through
     * that type's own adapter.
     */
    @Nullable
    public final List<EventTypeStruct> enabledEventTypes;

    /**
     * Fields 3 to 5 are nested structs; each one stays null when it is not in the input and is
     * then left out on write.
     */
    @Nullable
    public final AccidentConfig accidentConfig;

    @Nullable
    public final SpeedingConfig speedingConfig;

    @Nullable
    public final V3Config v3Config;

    private EventDetectionConfig(Builder builder) {
        // The unmodifiable wrappers are views over the builder's collections rather than copies,
        // so this struct shares those collections with the builder that made it.
        this.enabledEvents = null == builder.enabledEvents ? null : Collections.unmodifiableMap(builder.enabledEvents);
        this.enabledEventTypes = null == builder.enabledEventTypes ? null : Collections.unmodifiableList(builder.enabledEventTypes);
        this.accidentConfig = builder.accidentConfig;
        this.speedingConfig = builder.speedingConfig;
        this.v3Config = builder.v3Config;
    }

    @Override
    public void write(Protocol proto) throws IOException {
        ADAPTER.write(proto, this);
    }

    @Override
    public String toString() {
        final StringBuilder sb = MessageUtils.newStringBuilder("EventDetectionSdkConfig{enabled_events=");
        sb.append(this.enabledEvents);

        sb.append(", enabled_event_types=");
        sb.append(this.enabledEventTypes);

        sb.append(", accident_config=");
        sb.append(this.accidentConfig);

        sb.append(", speeding_config=");
        sb.append(this.speedingConfig);

        sb.append(", v3_config=");
        sb.append(this.v3Config);

        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (!(o instanceof EventDetectionConfig)) {
            return false;
        }

        EventDetectionConfig that = (EventDetectionConfig) o;
        // A field matches when both sides hold the same reference, which covers both being null,
        // or when this side is non-null and equals the other; a null field never equals a non-null
        // one.
        return (this.enabledEvents == that.enabledEvents || (this.enabledEvents != null && this.enabledEvents.equals(that.enabledEvents)))
                && (this.enabledEventTypes == that.enabledEventTypes || (this.enabledEventTypes != null && this.enabledEventTypes.equals(that.enabledEventTypes)))
                && (this.accidentConfig == that.accidentConfig || (this.accidentConfig != null && this.accidentConfig.equals(that.accidentConfig)))
                && (this.speedingConfig == that.speedingConfig || (this.speedingConfig != null && this.speedingConfig.equals(that.speedingConfig)))
                && (this.v3Config == that.v3Config || (this.v3Config != null && this.v3Config.equals(that.v3Config)));
    }

    @Override
    public int hashCode() {
        // Each field's hash, or 0 when the field is null, is XORed in and then multiplied, so a
        // null field still shifts the result and swapping two field values generally changes the
        // hash.
        int h = 0x01000193;
        h ^= this.enabledEvents != null ? this.enabledEvents.hashCode() : 0;
        h *= 0x811C9DC5;
        h ^= this.enabledEventTypes != null ? this.enabledEventTypes.hashCode() : 0;
        h *= 0x811C9DC5;
        h ^= this.accidentConfig != null ? this.accidentConfig.hashCode() : 0;
        h *= 0x811C9DC5;
        h ^= this.speedingConfig != null ? this.speedingConfig.hashCode() : 0;
        h *= 0x811C9DC5;
        h ^= this.v3Config != null ? this.v3Config.hashCode() : 0;
        h *= 0x811C9DC5;
        return h;
    }

    private static final class ConfigAdapter implements Adapter<EventDetectionConfig, Builder> {
        @Override
        public EventDetectionConfig read(Protocol proto, Builder builder) throws IOException {
            // Fields are read until a STOP marker. Ids outside 1 to 5, and known ids that arrive
            // with an unexpected wire type, are skipped instead of failing, so input with extra or
            // retyped fields still parses. A builder field is assigned only when its field is
            // present, so a reused builder keeps earlier values for absent fields unless reset was
            // called.
            proto.readStructBegin();
            while (true) {
                final FieldMetadata field = proto.readFieldBegin();
                if (field.typeId == TType.STOP) {
                    break;
                }
                switch (field.fieldId) {
                    case 1:
                        if (field.typeId == TType.MAP) {
                            final MapMetadata metadata = proto.readMapBegin();
                            // The map is presized from the declared entry count; if two entries
                            // share a key, HashMap keeps the later value.
                            final Map<EventType, String> _map = new HashMap<EventType, String>(metadata.size);
                            for (int m = 0; m < metadata.size; ++m) {
                                // The i32 is turned back into an EventType through findByValue,
                                // the reverse of writing the enum's value field in write.
                                EventType _key = EventType.findByValue(proto.readI32());
                                String _mvalue = proto.readString();
                                _map.put(_key, _mvalue);
                            }
                            proto.readMapEnd();
                            builder.enabledEvents = _map;
                        } else {
                            ProtocolUtil.skip(proto, field.typeId);
                        }
                        break;
                    case 2:
                        if (field.typeId == TType.LIST) {
                            final ListMetadata metadata = proto.readListBegin();
                            // Each element is a whole nested struct read inline from the stream,
                            // so list order follows wire order.
                            builder.enabledEventTypes = new ArrayList<EventTypeStruct>(metadata.size);
                            for (int i = 0; i < metadata.size; ++i) {
                                builder.enabledEventTypes.add(EventTypeStruct.ADAPTER.read(proto));
                            }
                            proto.readListEnd();
                        } else {
                            ProtocolUtil.skip(proto, field.typeId);
                        }
                        break;
                    case 3:
                        if (field.typeId == TType.STRUCT) {
                            builder.accidentConfig = AccidentConfig.ADAPTER.read(proto);
                        } else {
                            ProtocolUtil.skip(proto, field.typeId);
                        }
                        break;
                    case 4:
                        if (field.typeId == TType.STRUCT) {
                            builder.speedingConfig = SpeedingConfig.ADAPTER.read(proto);
                        } else {
                            ProtocolUtil.skip(proto, field.typeId);
                        }
                        break;
                    case 5:
                        if (field.typeId == TType.STRUCT) {
                            builder.v3Config = V3Config.ADAPTER.read(proto);
                        } else {
                            ProtocolUtil.skip(proto, field.typeId);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(proto, field.typeId);
                        break;
                }
                // readFieldEnd runs after every field, skipped ones included, so the protocol
                // stays aligned with the field framing.
                proto.readFieldEnd();
            }
            proto.readStructEnd();
            // build wraps whatever the loop collected; any field never seen in the input stays
            // null.
            return builder.build();
        }

        @Override
        public EventDetectionConfig read(Protocol proto) throws IOException {
            // A fresh Builder guarantees that fields absent from the input come out null.
            return read(proto, new Builder());
        }

        @Override
        public void write(Protocol proto, EventDetectionConfig struct) throws IOException {
            // The struct name written here is the same label that toString prints.
            proto.writeStructBegin("EventDetectionSdkConfig");
            // A null field is omitted entirely rather than written empty, so a round trip gives
            // null back, while an empty map or list comes back empty.
            if (struct.enabledEvents != null) {
                proto.writeFieldBegin("enabled_events", 1, TType.MAP);

                // The map header declares i32 keys and string values; each key is written as its
                // enum's numeric value.
                proto.writeMapBegin(TType.I32, TType.STRING, struct.enabledEvents.size());
                for (Map.Entry<EventType, String> _miter : struct.enabledEvents.entrySet()) {
                    EventType _mkey = _miter.getKey();
                    String _mval = _miter.getValue();

                    proto.writeI32(_mkey.value);
                    proto.writeString(_mval);
                }
                proto.writeMapEnd();

                proto.writeFieldEnd();
            }
            if (struct.enabledEventTypes != null) {
                proto.writeFieldBegin("enabled_event_types", 2, TType.LIST);

                proto.writeListBegin(TType.STRUCT, struct.enabledEventTypes.size());
                for (EventTypeStruct eventTypeStruct : struct.enabledEventTypes) {
                    EventTypeStruct.ADAPTER.write(proto, eventTypeStruct);
                }
                proto.writeListEnd();

                proto.writeFieldEnd();
            }
            if (struct.accidentConfig != null) {
                proto.writeFieldBegin("accident_config", 3, TType.STRUCT);
                AccidentConfig.ADAPTER.write(proto, struct.accidentConfig);
                proto.writeFieldEnd();
            }
            if (struct.speedingConfig != null) {
                proto.writeFieldBegin("speeding_config", 4, TType.STRUCT);
                SpeedingConfig.ADAPTER.write(proto, struct.speedingConfig);
                proto.writeFieldEnd();
            }
            if (struct.v3Config != null) {
                proto.writeFieldBegin("v3_config", 5, TType.STRUCT);
                V3Config.ADAPTER.write(proto, struct.v3Config);
                proto.writeFieldEnd();
            }
            // The STOP marker ends the field list that read loops over; read stops only when it
            // reaches it.
            proto.writeFieldStop();
            proto.writeStructEnd();
        }
    }

    /**
     * Has no setters: the adapter in this class assigns the private fields directly, then build
     * passes the builder to the private constructor.
     */
    public static final class Builder implements StructBuilder<EventDetectionConfig> {
        @Nullable
        private Map<EventType, String> enabledEvents;

        @Nullable
        private List<EventTypeStruct> enabledEventTypes;

        @Nullable
        private AccidentConfig accidentConfig;

        @Nullable
        private SpeedingConfig speedingConfig;

        @Nullable
        private V3Config v3Config;

        @Override
        public void reset() {
            // Clears every field so that one builder can be reused for another read.
            this.enabledEvents = null;
            this.enabledEventTypes = null;
            this.accidentConfig = null;
            this.speedingConfig = null;
            this.v3Config = null;
        }

        @Override
        public EventDetectionConfig build() {
            return new EventDetectionConfig(this);
        }
    }
}
