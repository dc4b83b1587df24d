/*
 * Immutable Thrift struct holding two optional string-keyed maps, one of enabled event detectors
 * and one of accident configs. Instances come from V3ConfigBuilder, whose maps build wraps in
 * unmodifiable views. The shared ADAPTER decodes fields 1 and 2 into a builder and encodes a
 * config back, and write delegates to it. A map absent on the wire stays null, which equals,
 * hashCode and toString treat as distinct from an empty map.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class V3Config implements Struct {
    public static final Adapter<V3Config, V3ConfigBuilder> ADAPTER = new V3ConfigAdapter();

    @Nullable
    public final Map<String, EnabledEventDetector> enabledDetectorsMap;

    @Nullable
    public final Map<String, AccidentConfig> accidentConfigMap;

    private V3Config(V3ConfigBuilder v3ConfigBuilder) {
        // unmodifiableMap wraps rather than copies, so later changes to the builder's map through
        // its public field show in the built config; reset only drops the references and leaves
        // built configs intact.
        this.enabledDetectorsMap = v3ConfigBuilder.enabledDetectorsMap == null ? null : Collections.unmodifiableMap(v3ConfigBuilder.enabledDetectorsMap);
        this.accidentConfigMap = v3ConfigBuilder.accidentConfigMap != null ? Collections.unmodifiableMap(v3ConfigBuilder.accidentConfigMap) : null;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof V3Config)) {
            return false;
        }
        V3Config v3Config = (V3Config) obj;
        // Maps match when they are the same reference, both null included, or equal by content; a
        // null map never equals an empty one.
        if (this.enabledDetectorsMap != v3Config.enabledDetectorsMap && (this.enabledDetectorsMap == null || !this.enabledDetectorsMap.equals(v3Config.enabledDetectorsMap))) {
            return false;
        }
        if (this.accidentConfigMap == v3Config.accidentConfigMap) {
            return true;
        }
        if (this.accidentConfigMap == null || !this.accidentConfigMap.equals(v3Config.accidentConfigMap)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int i = this.enabledDetectorsMap == null ? 0 : this.enabledDetectorsMap.hashCode();
        // Folds each map's hash in with fixed multipliers, a null map counting as 0; the int
        // products wrap on overflow.
        return ((((i ^ 16777619) * -2128831035) ^ (this.accidentConfigMap == null ? 0 : this.accidentConfigMap.hashCode())) * -2128831035);
    }

    public String toString() {
        return MessageUtils.newStringBuilder("V3Config{enabled_detectors_map=").append(this.enabledDetectorsMap).append(", accident_config_map=").append(this.accidentConfigMap).append("}").toString();
    }

    public void write(Protocol protocol) throws IOException {
        ADAPTER.write(protocol, this);
    }

    /**
     * Mutable, reusable holder: read fills it, build wraps its current maps into a config, and
     * reset clears both fields before reuse.
     */
    public static final class V3ConfigBuilder implements StructBuilder<V3Config> {

        @Nullable
        public Map<String, EnabledEventDetector> enabledDetectorsMap;

        @Nullable
        public Map<String, AccidentConfig> accidentConfigMap;

        public void reset() {
            this.enabledDetectorsMap = null;
            this.accidentConfigMap = null;
        }

        public V3Config build() {
            return new V3Config(this);
        }
    }

    private static final class V3ConfigAdapter implements Adapter<V3Config, V3ConfigBuilder> {
        private V3ConfigAdapter() {
        }

        public V3Config read(Protocol protocol) throws IOException {
            return read(protocol, new V3ConfigBuilder());
        }

        /**
         * Fields missing from the input keep whatever the builder already holds, so a reused
         * builder must be reset first or stale maps carry over.
         */
        public V3Config read(Protocol protocol, V3ConfigBuilder v3ConfigBuilder) throws IOException {
            byte typeId;
            protocol.readStructBegin();
            while (true) {
                FieldMetadata readFieldBegin = protocol.readFieldBegin();
                // A type id of 0 is the stop marker that write emits through writeFieldStop, and
                // it ends the struct.
                if (readFieldBegin.typeId == 0) {
                    protocol.readStructEnd();
                    return v3ConfigBuilder.build();
                }
                switch (readFieldBegin.fieldId) {
                    case 1:
                        // Field 1 is accepted only with type id 13, the id write uses for its
                        // maps; any other type is skipped and the field left unchanged.
                        if (readFieldBegin.typeId != 13) {
                            typeId = readFieldBegin.typeId;
                            ProtocolUtil.skip(protocol, typeId);
                            break;
                        } else {
                            MapMetadata readMapBegin = protocol.readMapBegin();
                            // The map's declared key and value types are not checked: each entry
                            // is read as a string key and an EnabledEventDetector struct, and a
                            // repeated key keeps its last value.
                            v3ConfigBuilder.enabledDetectorsMap = new HashMap(readMapBegin.size);
                            for (int i = 0; i < readMapBegin.size; i++) {
                                v3ConfigBuilder.enabledDetectorsMap.put(protocol.readString(), EnabledEventDetector.ADAPTER.read(protocol));
                            }
                            protocol.readMapEnd();
                            break;
                        }
                    case 2:
                        if (readFieldBegin.typeId != 13) {
                            typeId = readFieldBegin.typeId;
                            ProtocolUtil.skip(protocol, typeId);
                            break;
                        } else {
                            // Same layout as field 1, with AccidentConfig values.
                            MapMetadata readMapBegin2 = protocol.readMapBegin();
                            v3ConfigBuilder.accidentConfigMap = new HashMap(readMapBegin2.size);
                            for (int i2 = 0; i2 < readMapBegin2.size; i2++) {
                                v3ConfigBuilder.accidentConfigMap.put(protocol.readString(), AccidentConfig.ADAPTER.read(protocol));
                            }
                            protocol.readMapEnd();
                            break;
                        }
                    // Unknown field ids are skipped whole, so input with extra fields still reads.
                    default:
                        typeId = readFieldBegin.typeId;
                        ProtocolUtil.skip(protocol, typeId);
                        break;
                }
                // Every field, whether read or skipped, is closed before the next one starts.
                protocol.readFieldEnd();
            }
        }

        public void write(Protocol protocol, V3Config v3Config) throws IOException {
            protocol.writeStructBegin("V3Config");
            // A null map is omitted entirely and reads back as null; an empty map is written with
            // size 0 and reads back empty.
            if (v3Config.enabledDetectorsMap != null) {
                protocol.writeFieldBegin("enabled_detectors_map", 1, (byte) 13);
                // Declares type 11 keys and type 12 values, matching the writeString keys and
                // adapter-written struct values below.
                protocol.writeMapBegin((byte) 11, (byte) 12, v3Config.enabledDetectorsMap.size());
                for (Map.Entry<String, EnabledEventDetector> entry : v3Config.enabledDetectorsMap.entrySet()) {
                    protocol.writeString(entry.getKey());
                    EnabledEventDetector.ADAPTER.write(protocol, entry.getValue());
                }
                protocol.writeMapEnd();
                protocol.writeFieldEnd();
            }
            if (v3Config.accidentConfigMap != null) {
                protocol.writeFieldBegin("accident_config_map", 2, (byte) 13);
                protocol.writeMapBegin((byte) 11, (byte) 12, v3Config.accidentConfigMap.size());
                for (Map.Entry<String, AccidentConfig> entry2 : v3Config.accidentConfigMap.entrySet()) {
                    protocol.writeString(entry2.getKey());
                    AccidentConfig.ADAPTER.write(protocol, entry2.getValue());
                }
                protocol.writeMapEnd();
                protocol.writeFieldEnd();
            }
            // The stop field written here is the type id 0 that ends read's loop.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }
}
