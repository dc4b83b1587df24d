/*
 * Serializes nested maps, lists and scalar values into a ByteBuffer in BSON form, writing from the
 * buffer's current position. Each document or array first reserves its length field. It then
 * writes its elements through writeElement, which recurses for nested maps and lists, and finally
 * patches the length. The caller must size the buffer, because too little room throws
 * BufferOverflowException partway through.
 */
package com.gallevo.sdk.internal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Writes a map as a BSON document: an int32 length, the elements (type tag, name, value) and a
 * closing 0. Maps nest as documents and lists as arrays; strings and characters as UTF-8 strings,
 * Integer/Short/Byte as int32, Long as int64, Double/Float as double, Boolean, byte[] as GENERIC
 * binary and null as null. The buffer must be little-endian.
 */
public class MapBufferWriter implements DocumentWriter {

  public void write(ByteBuffer buffer, Map<String, Object> document) {
    if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
      throw new IllegalArgumentException("BSON needs a little-endian buffer");
    }
    writeDocument(buffer, document);
  }

  private void writeDocument(ByteBuffer buffer, Map<?, ?> document) {
    int start = buffer.position();
    // This is a placeholder length, which the absolute putInt below fills without moving the
    // position. An empty map takes 5 bytes (the length 5 and the closing 0), and {"a": 1} takes
    // 12.
    buffer.putInt(0);
    for (Map.Entry<?, ?> entry : document.entrySet()) {
      // Keys go through String.valueOf, so a null key is written as "null". Elements follow the
      // map's iteration order.
      writeElement(buffer, String.valueOf(entry.getKey()), entry.getValue());
    }
    buffer.put((byte) 0);
    buffer.putInt(start, buffer.position() - start);
  }

  private void writeArray(ByteBuffer buffer, List<?> list) {
    int start = buffer.position();
    buffer.putInt(0);
    for (int i = 0; i < list.size(); i++) {
      // Array element names are the indexes as strings: "0", "1" and so on.
      writeElement(buffer, Integer.toString(i), list.get(i));
    }
    buffer.put((byte) 0);
    buffer.putInt(start, buffer.position() - start);
  }

  private void writeElement(ByteBuffer buffer, String name, Object value) {
    if (value == null) {
      header(buffer, 0x0A, name);
    } else if (value instanceof Map) {
      header(buffer, 0x03, name);
      writeDocument(buffer, (Map<?, ?>) value);
    } else if (value instanceof List) {
      header(buffer, 0x04, name);
      writeArray(buffer, (List<?>) value);
    } else if (value instanceof String || value instanceof Character) {
      header(buffer, 0x02, name);
      byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
      // The length counts the trailing 0, so "ab" is written as length 3, then a, b and 0.
      buffer.putInt(bytes.length + 1);
      buffer.put(bytes);
      buffer.put((byte) 0);
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      header(buffer, 0x10, name);
      buffer.putInt(((Number) value).intValue());
    } else if (value instanceof Long) {
      header(buffer, 0x12, name);
      buffer.putLong((Long) value);
    } else if (value instanceof Double || value instanceof Float) {
      header(buffer, 0x01, name);
      buffer.putDouble(((Number) value).doubleValue());
    } else if (value instanceof Boolean) {
      header(buffer, 0x08, name);
      buffer.put((byte) (((Boolean) value) ? 1 : 0));
    } else if (value instanceof byte[]) {
      byte[] bytes = (byte[]) value;
      header(buffer, 0x05, name);
      // The length covers only the data bytes, not the subtype byte written next.
      buffer.putInt(bytes.length);
      buffer.put(ValueType.GENERIC.tag);
      buffer.put(bytes);
    } else {
      // Elements written before this one stay in the buffer when this throws.
      throw new IllegalArgumentException("Cannot write " + value.getClass() + " for " + name);
    }
  }

  private static void header(ByteBuffer buffer, int type, String name) {
    buffer.put((byte) type);
    buffer.put(name.getBytes(StandardCharsets.UTF_8));
    buffer.put((byte) 0);
  }
}
