/*
 * Stores transit grid cells in the grids table, with their blobs as files in the app's files
 * directory. It creates cells as GisGrid instances with a zero fetch timestamp and no blob.
 * clearCache passes that directory and the cache file prefix to deleteFilesWithPrefix.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.File

open class TransitGridCache(context: Context, databaseReference: SQLiteDatabase)
: GridDataStore(context, databaseReference) {
  override fun getTableName() = TABLE_NAME
  override fun getBlobPrefix() = FILE_PREFIX
  override fun getBlobDirectory() = getFilesDirectory(context)

  override fun createPoint(gridLat: Long, gridLong: Long): BaseGrid = GisGrid(gridLat, gridLong, 0, null)

  companion object {
    const val TABLE_NAME = "grids"
    const val FILE_PREFIX = "gallevo_transit_"
    private fun getFilesDirectory(context: Context): File? = context.filesDir
    @JvmStatic
    fun clearCache(context: Context) {
      SdkUtils.deleteFilesWithPrefix(getFilesDirectory(context), FILE_PREFIX)
    }
  }
}
