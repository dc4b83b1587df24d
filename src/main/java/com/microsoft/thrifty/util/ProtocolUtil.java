package com.microsoft.thrifty.util;

import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * Utility methods for Protocol objects.
 */
public final class ProtocolUtil {
    // This is a utility-only class; no instances allowed.
    private ProtocolUtil() { }

    /**
     * Consume a protocol field of the given type.
     *
     * @param protocol the protocol to consume data from.
     * @param typeId the type of data to skip.
     *
     * @throws IOException if an I/O error occurs
     */
    public static void skip(Protocol protocol, byte typeId) throws IOException {
        // Only these type ids can be skipped; any other id throws, because its payload length
        // cannot be known.
        switch (typeId) {
            case 2: // bool
                protocol.readBool();
                break;

            case 3: // byte
                protocol.readByte();
                break;

            case 6: // i16
                protocol.readI16();
                break;

            case 8: // i32
                protocol.readI32();
                break;

            case 10: // i64
                protocol.readI64();
                break;

            case 4: // double
                protocol.readDouble();
                break;

            case 11: // string
                protocol.readString();
                break;

            case 12: // struct
                protocol.readStructBegin();
                // Fields are skipped one by one until the stop marker, so unknown fields of any
                // type are consumed.
                while (true) {
                    FieldMetadata field = protocol.readFieldBegin();
                    // type 0 marks the end of the struct's fields
                    if (field.typeId == 0) {
                        break;
                    }
                    // This recurses, so the nesting depth of the input sets the recursion depth.
                    skip(protocol, field.typeId);
                    // The field end is read only for real fields, never for the stop marker.
                    protocol.readFieldEnd();
                }
                protocol.readStructEnd();
                break;

            case 13: // map
                MapMetadata map = protocol.readMapBegin();
                // Each entry is a key followed by its value, in that order; a size of 0 consumes
                // only the begin and end markers.
                for (int i = 0; i < map.size; i++) {
                    skip(protocol, map.keyTypeId);
                    skip(protocol, map.valueTypeId);
                }
                protocol.readMapEnd();
                break;

            case 14: // set
                SetMetadata set = protocol.readSetBegin();
                for (int i = 0; i < set.size; i++) {
                    skip(protocol, set.elementTypeId);
                }
                protocol.readSetEnd();
                break;

            case 15: // list
                ListMetadata list = protocol.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    skip(protocol, list.elementTypeId);
                }
                protocol.readListEnd();
                break;

            default:
                throw new ProtocolException("Unrecognized TType value: " + typeId);
        }
    }
}
