/*
 * Single method yielding a timestamp held in a ByteBuffer.
 */
package com.gallevo.sdk.internal;

import java.nio.ByteBuffer;

public interface TimestampSource {
    ByteBuffer timestamp();
}
