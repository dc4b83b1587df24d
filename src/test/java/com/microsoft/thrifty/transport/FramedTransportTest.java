/*
 * Checks Thrifty's FramedTransport, which prefixes each flushed frame with a four-byte big-endian
 * length, by writing through it into an okio Buffer and reading that back; it also checks
 * ProtocolUtil.skip on a binary-encoded struct.
 */
package com.microsoft.thrifty.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;
import java.net.ProtocolException;
import okio.Buffer;
import org.junit.Test;

public class FramedTransportTest {

    @Test
    public void framesRoundTripWithBigEndianHeader() throws Exception {
        Buffer wire = new Buffer();
        FramedTransport out = new FramedTransport(new BufferTransport(wire));
        byte[] payload = new byte[300];
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) i;
        out.write(payload);
        out.flush();
        out.flush(); // an empty frame

        // 300 payload bytes plus two headers: the second flush, with nothing written, still emits
        // a four-byte header of zero.
        assertEquals(4 + 300 + 4, wire.size());
        // 300 is 0x12C, so the header bytes are 00 00 01 2C.
        assertEquals(0x0000012C, wire.getByte(0) << 24 | wire.getByte(1) << 16
                | (wire.getByte(2) & 0xff) << 8 | (wire.getByte(3) & 0xff));

        Buffer copy = wire.clone();
        FramedTransport in = new FramedTransport(new BufferTransport(copy));
        byte[] back = new byte[300];
        int pos = 0;
        while (pos < back.length) pos += in.read(back, pos, back.length - pos);
        assertArrayEquals(payload, back);
    }

    @Test
    public void negativeFrameSizeIsRefused() throws Exception {
        // writeInt writes big-endian, so the transport reads -5 as the frame size.
        Buffer wire = new Buffer().writeInt(-5);
        try {
            new FramedTransport(new BufferTransport(wire)).read(new byte[1], 0, 1);
            fail();
        } catch (ProtocolException expected) {
        }
    }

    @Test
    public void skipPassesOverAWholeStruct() throws Exception {
        Buffer wire = new Buffer();
        Protocol w = new BinaryProtocol(new BufferTransport(wire));
        w.writeStructBegin("S");
        w.writeFieldBegin("a", 1, com.microsoft.thrifty.TType.STRING);
        w.writeString("skipped");
        w.writeFieldEnd();
        w.writeFieldStop();
        w.writeStructEnd();
        // An int after the struct: reading 42 back proves skip consumed exactly the struct, its
        // field stop included.
        w.writeI32(42);

        Protocol r = new BinaryProtocol(new BufferTransport(wire));
        ProtocolUtil.skip(r, com.microsoft.thrifty.TType.STRUCT);
        assertEquals(42, r.readI32());
    }
}
