package com.microsoft.thrifty.transport;

import com.microsoft.thrifty.util.UnsafeByteArrayOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.net.ProtocolException;

/**
 * Provides framing for a {@link Transport} instance.
 */
public class FramedTransport extends Transport {
    private final Transport inner;
    private int remainingBytes;

    private UnsafeByteArrayOutputStream pendingWrite;

    public FramedTransport(Transport inner) {
        this.inner = inner;
    }

    @Override
    public void close() throws IOException {
        inner.close();
        pendingWrite = null;
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        // Zero-length frames set the count to 0, so headers are read until a frame with payload
        // arrives.
        while (remainingBytes <= 0) {
            readHeader();
        }

        // Reads never cross a frame boundary, so one frame's payload may take several calls.
        int readSize = Math.min(len, remainingBytes);
        int read = inner.read(buf, offset, readSize);

        // A negative result means end of stream; it is returned unchanged and the frame count is
        // left as is.
        if (read > 0) {
            remainingBytes -= read;
        }
        return read;
    }

    private void readHeader() throws IOException {
        byte[] sizeBuf = new byte[4];
        int pos = 0;
        // The inner read may return fewer bytes than asked, so loop until all four header bytes
        // are in.
        while (pos < sizeBuf.length) {
            int n = inner.read(sizeBuf, pos, sizeBuf.length - pos);
            if (n < 0) {
                throw new EOFException("Unexpected end of stream while reading frame header");
            }
            pos += n;
        }

        // The header is a big-endian 32-bit length: bytes 00 00 01 00 give 256.
        int size = ((sizeBuf[0] & 0xff) << 24)
                 | ((sizeBuf[1] & 0xff) << 16)
                 | ((sizeBuf[2] & 0xff) << 8)
                 | (sizeBuf[3] & 0xff);

        // A set top bit turns the length negative, which no frame can have.
        if (size < 0) {
            throw new ProtocolException("Invalid frame size: " + size);
        }

        remainingBytes = size;
    }

    @Override
    public void write(byte[] buf, int offset, int len) throws IOException {
        // The buffer is created on first write with a capacity of at least 32 bytes, then reused.
        if (pendingWrite == null) {
            pendingWrite = new UnsafeByteArrayOutputStream(Math.max(len, 32));
        }

        pendingWrite.write(buf, offset, len);
    }

    @Override
    public void flush() throws IOException {
        // With nothing written, this still sends a header of 0, which is an empty frame.
        int size = pendingWrite == null ? 0 : pendingWrite.size();

        // The length is written big-endian, the same order readHeader expects: 300 becomes 00 00
        // 01 2C.
        byte[] sizeBuf = new byte[]{
                (byte) (0xff & (size >> 24)),
                (byte) (0xff & (size >> 16)),
                (byte) (0xff & (size >> 8)),
                (byte) (0xff & size)
        };

        inner.write(sizeBuf);

        if (size > 0) {
            inner.write(pendingWrite.getBuffer(), 0, size);
            // Clearing the buffer after sending makes the next flush start a new frame.
            pendingWrite.reset();
        }

        inner.flush();
    }
}
