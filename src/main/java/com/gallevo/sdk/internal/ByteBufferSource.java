/*
 * Abstraction for anything that can hand out a ByteBuffer on request.
 */
package com.gallevo.sdk.internal;

import java.nio.ByteBuffer;

public interface ByteBufferSource {
  ByteBuffer getBuffer();
}
