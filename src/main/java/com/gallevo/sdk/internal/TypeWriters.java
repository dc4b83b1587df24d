/*
 * Routes generic binary values to the shared document writer, StorageWriters.DOCUMENT; it holds no
 * state.
 */
package com.gallevo.sdk.internal;

/**
 * Writers of the value types: generic binary is written inside documents by MapBufferWriter.
 */
public final class TypeWriters {
  public static final DocumentWriter GENERIC = StorageWriters.DOCUMENT;

  private TypeWriters() {}
}
