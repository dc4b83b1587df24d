/*
 * Wraps one SQLite table keyed by trip timestamp and callback type name, which holds each
 * callback's data text. Callers create the table first, then store callbacks as they fire and
 * delete them once they are acknowledged. selectQuery reads all rows back in firedAt, type, data
 * column order.
 */
package com.gallevo.sdk.internal;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

/**
 * The callbacks table: drive and accident callbacks sent to the app and not yet acknowledged by
 * its receiver. CallbackBroadcaster sends the rows again until they are acknowledged.
 */
public class CallbackStore {
  public final SQLiteDatabase database;
  public final String tableName = "callbacks";
  public final String firedAtColumn = "firedAt";
  public final String typeColumn = "type";
  public final String DATA = "data";
  public final String createTableQuery = "CREATE TABLE IF NOT EXISTS callbacks ("
      + "firedAt INTEGER NOT NULL, type TEXT NOT NULL, data TEXT, PRIMARY KEY (firedAt, type))";
  public final String selectQuery = "SELECT firedAt, type, data FROM callbacks";

  public CallbackStore(@NonNull SQLiteDatabase database) {
    this.database = database;
  }

  public void createTable() {
    database.execSQL(createTableQuery);
  }

  /**
   * Stores a callback; one stored for the same trip and type before is replaced.
   */
  public void storeTripEvent(SdkCallback callback) {
    ContentValues values = new ContentValues();
    values.put(firedAtColumn, callback.getTripTimestamp());
    // The type is stored by enum name, so renaming a type constant leaves its old rows unmatched
    // by acknowledgeTripEvent.
    values.put(typeColumn, callback.getType().name());
    values.put(DATA, callback.getData());
    // The replace comes from the (firedAt, type) primary key. Storing a second type for the same
    // trip adds a new row instead.
    database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Drops the stored callback of this type for the trip: the app has received it.
   */
  public void acknowledgeTripEvent(long tripTimestamp, TripEventType type) {
    database.delete(tableName, firedAtColumn + " = ? AND " + typeColumn + " = ?",
        new String[]{String.valueOf(tripTimestamp), type.name()});
  }
}
