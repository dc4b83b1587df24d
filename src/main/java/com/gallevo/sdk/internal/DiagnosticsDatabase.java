/*
 * Stores diagnostic records in one SQLite table and keeps a row count beside it, which callers can
 * read without querying. insert fills in a missing timestamp and bumps the count. readRecords
 * turns a cursor over SELECT_ALL_QUERY into records. deleteRecordsUpTo removes records and
 * recounts. createTable must run before any other database call.
 */
package com.gallevo.sdk.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The debugData table: diagnostic records (type, JSON key, JSON value, timestamp) kept until
 * DebugDataUploader has sent them.
 */
public class DiagnosticsDatabase {
  public static final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS debugData ("
      + "type TEXT NOT NULL, key TEXT, value TEXT, timestamp INTEGER NOT NULL)";
  public static final String SELECT_ALL_QUERY =
      "SELECT type, key, value, timestamp FROM debugData ORDER BY timestamp";

  /**
   * One diagnostic. A timestamp of -1 is replaced by the current time when the record is stored.
   */
  public static class DiagnosticRecord {
    public final String type;
    public final String key;
    public final String value;
    /**
     * Not final, because insert writes the current time into the caller's own record when it holds
     * -1.
     */
    public long timestamp;

    public DiagnosticRecord(String type, JSONObject key, JSONObject value, long timestamp) {
      this(type, key == null ? null : key.toString(), value == null ? null : value.toString(),
          timestamp);
    }

    public DiagnosticRecord(String type, String key, String value, long timestamp) {
      this.type = type;
      this.key = key;
      this.value = value;
      this.timestamp = timestamp;
    }

    public String getValue() {
      return value;
    }
  }

  public final SQLiteDatabase database;
  /**
   * Rows in the table, as last counted or updated by this wrapper.
   */
  public int debugDataCount;

  public DiagnosticsDatabase(@NonNull SQLiteDatabase database) {
    this.database = database;
  }

  public void createTable() {
    database.execSQL(CREATE_TABLE_QUERY);
  }

  public synchronized void insert(DiagnosticRecord record) {
    if (record.timestamp == -1) {
      record.timestamp = TimeProvider.getTimestamp();
    }
    ContentValues values = new ContentValues();
    values.put("type", record.type);
    values.put("key", record.key);
    values.put("value", record.value);
    values.put("timestamp", record.timestamp);
    // insert returns -1 on failure, so a failed insert leaves the count unchanged.
    if (database.insert("debugData", null, values) != -1) {
      debugDataCount++;
    }
  }

  public List<DiagnosticRecord> readRecords(Cursor cursor) {
    List<DiagnosticRecord> records = new ArrayList<>();
    if (cursor == null) {
      return records;
    }
    try {
      while (cursor.moveToNext()) {
        // The indexes follow SELECT_ALL_QUERY's column order: type, key, value, timestamp. A
        // cursor with other columns gives wrong records.
        records.add(new DiagnosticRecord(cursor.getString(0), cursor.getString(1),
            cursor.getString(2), cursor.getLong(3)));
      }
    } finally {
      // The cursor is closed here even if reading throws, so callers must not use it afterwards.
      cursor.close();
    }
    return records;
  }

  /**
   * Deletes every record up to and including the given timestamp.
   */
  public synchronized void deleteRecordsUpTo(long timestamp) {
    database.delete("debugData", "timestamp <= ?", new String[]{String.valueOf(timestamp)});
    refreshCache();
  }

  /**
   * Recounts the table's rows.
   */
  public synchronized void refreshCache() {
    debugDataCount = (int) DatabaseUtils.queryNumEntries(database, "debugData");
  }
}
