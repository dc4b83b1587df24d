package com.gallevo.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallevo.sdk.data.GPS;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/** The upload payload: {"data_points": [point, ...]} as a gzipped BSON document. */
public class DataPointsEncoderTest {

    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    @Test
    public void encodesPointsAsBsonDocument() throws Exception {
        GPS gps = new GPS.Builder().build();
        gps.timestamp = 1234567890123L;
        gps.latitude = 37.5;

        byte[] gzipped = new DataPointsEncoder().encodeDataPoints(Collections.singletonList(gps));
        byte[] bson = new GZIPInputStream(new ByteArrayInputStream(gzipped)).readAllBytes();
        ByteBuffer buffer = ByteBuffer.wrap(bson).order(ByteOrder.LITTLE_ENDIAN);

        assertEquals(bson.length, buffer.getInt(0));
        assertEquals(0, bson[bson.length - 1]);
        assertEquals(0x04, buffer.get(4)); // an array "data_points" ...
        assertEquals("data_points", new String(bson, 5, 11, StandardCharsets.US_ASCII));
        assertEquals(0x03, buffer.get(21)); // ... whose element "0" is a document
        assertEquals('0', bson[22]);
        int latitude = indexOf(bson, "\u0001latitude\u0000".getBytes(StandardCharsets.US_ASCII));
        assertTrue(latitude > 0);
        assertEquals(37.5, buffer.getDouble(latitude + 10), 0);
        int timestamp = indexOf(bson, "\u0012timestamp\u0000".getBytes(StandardCharsets.US_ASCII));
        assertEquals(1234567890123L, buffer.getLong(timestamp + 11));
    }
}
