/*
 * Caches grid cells in an SQLite table keyed by the pair gridLat and gridLong, with each cell's
 * blob kept in a separate file named from the subclass prefix and the two coordinates. Subclasses
 * supply the table name, the blob prefix and a factory for points, while the base class creates
 * the table, prunes, inserts and reads rows. insert prunes before it writes: rows fetched too long
 * ago go first, then the least recently visited ones, and deleteRows asks the Context to delete
 * each pruned row's blob file. find and readPoint rebuild a point from its row and its blob file,
 * and return null when the row is absent or the file cannot be read.
 */
package com.gallevo.sdk.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Base class for gis data store. Extend it to implement functionality for creating, updating, and
 * deleting data store.
 */
public abstract class GridDataStore {

  /**
   * Age limit for pruning by fetchTimestamp; 60 days is 5,184,000,000 ms.
   */
  @VisibleForTesting
  public static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(60);
  public SQLiteDatabase database;
  public Context context;

  public GridDataStore(final Context pContext, final @NonNull SQLiteDatabase pDatabase) {
    this.context = pContext;
    this.database = pDatabase;
  }

  /**
   * The composite primary key on gridLat and gridLong allows one row per cell, which lets insert
   * replace a cell's earlier row on conflict.
   */
  public void createTable() {
    final String query = MessageUtils.newStringBuilder("CREATE TABLE ")
        .append(getTableName())
        .append("(")
        .append("gridLat")
        .append(" INTEGER, ")
        .append("gridLong")
        .append(" INTEGER, ")
        .append("fetchTimestamp")
        .append(" INTEGER, ")
        .append("lastVisitTimestamp")
        .append(" INTEGER, PRIMARY KEY (")
        .append("gridLat")
        .append(", ")
        .append("gridLong")
        .append("))")
        .toString();
    database.execSQL(query);
  }

  public abstract String getBlobPrefix();

  public File getBlobDirectory() {
    return SdkUtils.getSdkDirectory(this.context);
  }

  public void recreateTable() {
    SdkUtils.dropTable(database, getTableName());
    createTable();
  }

  public abstract String getTableName();

  public boolean insert(final BaseGrid point) {
    // clear points which were fetched more than 60 days ago
    int pointsCleared = deleteRows("fetchTimestamp < ?",
        String.valueOf(TimeProvider.getTimestamp() - MAX_AGE_MILLIS));
    // Reads at most six lastVisitTimestamp values, newest first; only a full page of six triggers
    // the second prune.
    try (Cursor cursor = database.query(getTableName(), new String[] {"lastVisitTimestamp"},
        "", null, null, null, "lastVisitTimestamp DESC",
        String.valueOf(6))) {
      // clear last used points if we are saving the last point possible.
      if (cursor != null) {
        // The sixth-newest timestamp becomes the cutoff, and rows strictly older are deleted: with
        // visits 10, 20, 30, 40, 50, 60 and 70, the page runs from 70 down to 20 and only the row
        // at 10 goes. Rows tied with the cutoff stay.
        if (cursor.getCount() == 6 && cursor.moveToLast()) {
          pointsCleared += deleteRows("lastVisitTimestamp < ?",
              String.valueOf(cursor.getLong(0)));
        }
      }
    }

    SdkLogger.logDebug("BaseGridDataStore", "insert", "Removed %d points", pointsCleared);

    SdkLogger.logDebug("BaseGridDataStore", "insert", "Saving point: (%d, %d) lastVisitTimestamp:%d",
        point.gridLat, point.gridLong, point.lastVisitTimestamp);

    final String uniqueId = getBlobFileName(point, getBlobPrefix());
    final File blobFile = new File(getBlobDirectory(), uniqueId);

    // The blob file is written before the row, so a failed write returns false with no row added,
    // although the pruning above has already happened.
    try {
      SdkUtils.writeBytes(blobFile, point.blob, false);
    } catch (final IOException e) {
      return false;
    }
    final SQLiteDatabase db = database;

    final ContentValues values = new ContentValues();
    values.put("gridLat", point.gridLat);
    values.put("gridLong", point.gridLong);
    values.put("fetchTimestamp", point.fetchedTimestamp);
    values.put("lastVisitTimestamp", point.lastVisitTimestamp);
    // CONFLICT_REPLACE overwrites any existing row for the same cell, so inserting a cell again
    // refreshes its timestamps.
    db.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    return true;
  }

  /**
   * The argument order matches the gridLat = ? AND gridLong = ? clause used by find.
   */
  public static String[] getKeyArgs(final BaseGrid point) {
    return new String[] {String.valueOf(point.gridLat), String.valueOf(point.gridLong)};
  }

  public abstract BaseGrid createPoint(long gridLat, long gridLong);

  public final BaseGrid find(final BaseGrid key) {
    final String[] keyArgs = getKeyArgs(key);
    try (Cursor cursor = database.query(getTableName(), null,
        "gridLat = ? AND gridLong = ?", keyArgs,
        null, null, null)) {
      if (cursor != null) {
        return readPoint(cursor);
      }
    }
    return null;
  }

  /**
   * Advances the cursor one row and builds a point from it; lastVisitTimestamp is not copied into
   * the point. A missing or unreadable blob file raises an IOException and yields null, not a
   * point without data.
   */
  public final BaseGrid readPoint(@Nullable Cursor cursor) {
    if (cursor == null || cursor.getCount() == 0 || !cursor.moveToNext()) {
      return null;
    }
    long gridLat = cursor.getLong(cursor.getColumnIndex("gridLat"));
    long gridLong = cursor.getLong(cursor.getColumnIndex("gridLong"));
    BaseGrid point = createPoint(gridLat, gridLong);
    point.fetchedTimestamp = cursor.getLong(cursor.getColumnIndex("fetchTimestamp"));
    try {
      final String uniqueId = getBlobFileName(point, getBlobPrefix());
      final FileInputStream fileInputStream = new FileInputStream(new File(getBlobDirectory(), uniqueId));
      point.blob = SdkUtils.readAllBytes(fileInputStream);
    } catch (IOException e) {
      SdkLogger.logDebug("BaseGridDataStore", "instantiatePoint",
          MessageUtils.appendExceptionMessage(e, MessageUtils.newStringBuilder("Failed reading the blob file: ")));
      return null;
    }
    return point;
  }

  @VisibleForTesting
  public int deleteRows(final String where, final String... whereArgs) {
    // Matching keys are read before the delete because the blob file names are derived from them,
    // and the rows are gone afterwards.
    try (final Cursor c = database.query(getTableName(),
            new String[] {"gridLat", "gridLong"},
            where, whereArgs, null, null, null)) {
      if (c == null) {
        return 0;
      }
      while (c.moveToNext()) {
        // This point exists only to compute the blob file name.
        final BaseGrid p = createPoint(c.getLong(0), c.getLong(1));
        p.blob = null;
        p.fetchedTimestamp = 0;
        context.deleteFile(getBlobFileName(p, getBlobPrefix()));
      }
    }
    // Returns the number of rows the database removed for the same where clause.
    return database.delete(getTableName(), where, whereArgs);
  }

  @VisibleForTesting
  public static String getBlobFileName(final BaseGrid point, final String prefix) {
    return MessageUtils.newStringBuilder(prefix)
        .append(point.gridLat)
        .append('_')
        .append(point.gridLong)
        .append(".json")
        .toString();
  }
}
