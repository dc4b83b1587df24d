/*
 * Adds the TripTrail table to a driver's SQLite database only when it is missing. createTable
 * looks up sqlite_master by the TripTrail class's simple name and builds the DDL from the same
 * class, so both the table name and the schema follow that class.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.gallevo.sdk.data.TripTrail;

/**
 * The TripTrail table of a driver's store (added in version 45 of the store).
 */
public class TripTrailTable {
  public final Context context;
  public final SQLiteDatabase database;
  public final String driverId;

  public TripTrailTable(Context context, SQLiteDatabase database, String driverId) {
    this.context = context;
    this.database = database;
    this.driverId = driverId;
  }

  /**
   * Creates the table unless it is there already.
   */
  public void createTable() {
    String table = TripTrail.class.getSimpleName();
    if (DatabaseUtils.queryNumEntries(database, "sqlite_master", "type = 'table' AND name = ?",
        new String[]{table}) == 0) {
      database.execSQL(DataStore.createTableQuery(TripTrail.class));
    }
  }
}
