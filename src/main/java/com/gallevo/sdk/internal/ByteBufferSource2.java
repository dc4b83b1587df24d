/*
 * Single-method contract for anything that can expose its contents as a ByteBuffer.
 */
package com.gallevo.sdk.internal;

import java.nio.ByteBuffer;

public interface ByteBufferSource2 {
    ByteBuffer asByteBuffer();
}
