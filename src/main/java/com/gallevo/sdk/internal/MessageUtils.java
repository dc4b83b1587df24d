/*
 * Small static helpers for building log messages and writing a Thrift bool field.
 * appendExceptionMessage changes the given builder and returns its full text; a null message
 * appends the text null.
 */
package com.gallevo.sdk.internal;

import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;

import org.json.JSONException;

public class MessageUtils {
  public static String appendExceptionMessage(IOException message,
                                       StringBuilder somethingElse) {
    somethingElse.append(message.getMessage());
    return somethingElse.toString();
  }

  public static String appendExceptionMessage(JSONException exception, StringBuilder somethingElse) {
    somethingElse.append(exception.getMessage());
    return somethingElse.toString();
  }

  public static void writeBoolField(Boolean field, Protocol protocol) throws IOException {
    // The caller must already have called writeFieldBegin; this ends the field after the value,
    // and a null Boolean throws on unboxing.
    protocol.writeBool(field);
    protocol.writeFieldEnd();
  }

  public static String concat(String a, String b) {
    return a+b;
  }

  public static StringBuilder newStringBuilder(String message) {
    return new StringBuilder().append(message);
  }
}
