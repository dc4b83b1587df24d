/*
 * Fixes one writer per storage mode: DOCUMENT is a single MapBufferWriter shared by every user of
 * this field, while FIELD and KEY hold null.
 */
package com.gallevo.sdk.internal;

/**
 * Writers of the storage modes. Only whole documents are ever written; single fields and keys
 * have no writer (StorageMode.writer() reports that).
 */
public final class StorageWriters {
  public static final DocumentWriter DOCUMENT = new MapBufferWriter();
  public static final DocumentWriter FIELD = null;
  public static final DocumentWriter KEY = null;

  private StorageWriters() {}
}
