/*
 * Pairs each storage mode with its reader marker and DocumentWriter from the StorageReaders and
 * StorageWriters constants.
 */
package com.gallevo.sdk.internal;

public enum StorageMode {

  DOCUMENT(StorageReaders.DOCUMENT, StorageWriters.DOCUMENT),
  FIELD(StorageReaders.FIELD, StorageWriters.FIELD),
  KEY(StorageReaders.KEY, StorageWriters.KEY);

  public GallevoMarker reader;

  public DocumentWriter writer;

  private StorageMode(GallevoMarker reader, DocumentWriter writer) {
    this.reader = reader;
    this.writer = writer;
  }

  public DocumentWriter writer() {
    // Fails through checkArgument, naming the mode, when its writer is null.
    SdkUtils.checkArgument(writer != null,
      "'%s' does not have an associated writer", this);
    return writer;
  }
}
