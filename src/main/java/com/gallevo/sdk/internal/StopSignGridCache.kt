/*
 * Specializes GridDataStore for stop-sign grids by supplying the table name, the blob file prefix
 * and a factory for empty cells tagged with this cache's driver id. createTableIfMissing looks the
 * table up in sqlite_master before calling createTable, so repeated calls change nothing.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

/**
 * Stop-sign grids fetched for a driver: cells in the stop_sign_grids table, blobs in files.
 */
internal class StopSignGridCache(context: Context, databaseReference: SQLiteDatabase, private val driverId: String)
: GridDataStore(context, databaseReference) {
  override fun getTableName() = TABLE_NAME
  override fun getBlobPrefix() = FILE_PREFIX

  override fun createPoint(gridLat: Long, gridLong: Long): BaseGrid = StopSignGrid(gridLat, gridLong, 0, null, driverId)

  fun createTableIfMissing() {
    if (DatabaseUtils.queryNumEntries(database, "sqlite_master", "type = 'table' AND name = ?", arrayOf(TABLE_NAME)) == 0L) {
      createTable()
    }
  }

  companion object {
    const val TABLE_NAME = "stop_sign_grids"
    const val FILE_PREFIX = "gallevo_stop_sign_"
  }
}
