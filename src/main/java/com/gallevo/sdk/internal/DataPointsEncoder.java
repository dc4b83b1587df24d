package com.gallevo.sdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Handles the encoding of data points.
 */

public class DataPointsEncoder {

  /**
   * Encodes the data points into a gzipped buffer.
   * @param <T>           The type of data point
   */
  public <T extends DataPoint> byte[] encodeDataPoints(List<T> dataPoints) {
    List<Map<String, Object>> dataPointsList = new ArrayList<>();
    for (T dataPoint : dataPoints) {
        dataPointsList.add(dataPoint.asMapForUpload());
    }
    Map<String, Object> dataPointsMap = new HashMap<>();
    dataPointsMap.put("data_points", dataPointsList);
    // Capacity is 36 bytes plus two per character of the map's toString(). A 100-character string
    // gives 236 bytes. The serialized map must fit within this.
    ByteBuffer byteBuffer = ByteBuffer.allocate(36 + 2 * dataPointsMap.toString().length());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    ((MapBufferWriter) ProtocolRegistry.mapSerializer.writer()).write(byteBuffer, dataPointsMap);
    ((Buffer) byteBuffer).flip();
    byte[] encodedMessage = new byte[byteBuffer.limit()];
    byteBuffer.get(encodedMessage);
    // Returns null if compression fails.
    return gzip(encodedMessage);
  }

  /**
   * Gzips the given bytes; returns null on failure.
   * @param content       The data to compress
   */
  public final byte[] gzip(byte[] content) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      GZIPOutputStream gzipOS = new GZIPOutputStream(bos);
      gzipOS.write(content);
      // Closing writes the gzip trailer. Reading the bytes before the close would give an
      // incomplete stream.
      gzipOS.close();
      bos.close();
      return bos.toByteArray();
    } catch (IOException e) {
      return null;
    }
  }
}
