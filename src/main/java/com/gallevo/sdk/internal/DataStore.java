/*
 * Keeps per-driver SQLite storage of sensor, trip and feedback records, with one table per data
 * class whose columns come from that class's fields by reflection. Most writes go through
 * savePoint into an in-memory pending list, which maybeFlush drains into one transaction using
 * INSERT statements compiled once in onOpen with fields in name order. Reads through
 * queryDataPointsWhere first force a flush so they see queued points, then rebuild objects from
 * cursor rows by reflection, directly or through a builder class. The schema is at version 45:
 * onCreate builds every table, onUpgrade walks a fall-through chain of migration steps from the
 * stored version, and a failed upgrade or any downgrade drops and recreates all tables. Helper
 * tables for grid caches, diagnostics, callbacks and trip trails are created lazily on the same
 * open database, and reads and flushes are tied to the service thread.
 */
package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.AccidentRawGravity;
import com.gallevo.sdk.data.Barometer;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.DetectorInfo;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.GPSDerivedFeature;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.InsurancePeriodEvent;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.PhoneScreenTap;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.data.RawGravity;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.data.SpeedLimitDataPoint;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripAdditionalInfo;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One SQLiteOpenHelper per store instance; its public fields are shared with the helper tables and
 * callers, and most entry points synchronize on the instance, so reads, flushes and close never
 * interleave.
 */
public class DataStore extends SQLiteOpenHelper {

  /**
   * Read only by queryDataPointsWhere: when true, reads from the main looper are accepted as well
   * as reads from the service thread.
   */
  public boolean allowMainThreadRead;
  public Context context;
  /**
   * Driver whose database file this store opened; getInstance compares a requested id against it.
   */
  public String driverId;
  /**
   * Assigned in onOpen to the database SQLiteOpenHelper opened; reads, flushes, deletes and
   * updateTrip all use this reference instead of calling getWritableDatabase again.
   */
  public SQLiteDatabase database;
  /**
   * Built lazily by getStopSignGridCache on the database field, unlike the four helpers below,
   * which take a database argument.
   */
  public GridDataStore stopSignGridCache;
  /**
   * This field, transitGridCache, debugDataTable and callbackStore are filled by their getters
   * (onOpen calls all four) and set back to null by recreateDatabase, so the next getter call
   * builds a fresh instance on the database it is given.
   */
  public TripTrailTable tripTrailTable;
  public TransitGridCache transitGridCache;

  public DiagnosticsDatabase debugDataTable;
  public CallbackStore callbackStore;

  /**
   * Orders fields by name; onOpen and flushDataPoints both sort with it, which keeps the column
   * order of each compiled INSERT equal to the order in which values are bound.
   */
  public static Comparator<Field> compareMemberByName = new FieldNameComparator();
  @SuppressLint("StaticFieldLeak")
  public static DataStore instance;
  /**
   * Points queued by savePoint and not yet written; drainPendingPoints replaces the whole list, so
   * a caller holding the old list sees no later additions.
   */
  public List<DataPoint> pendingPoints = Collections.synchronizedList(new ArrayList<DataPoint>());
  /**
   * One compiled INSERT per data class, built in onOpen only while this is null and keyed by the
   * concrete class, so flushDataPoints finds a statement only for classes listed in
   * EventTypeMapper.dataClasses.
   */
  public Map<Class<? extends DataPoint>, SQLiteStatement> statementCache = null;

  /**
   * Changed through setSaveGps, which logs each new value.
   */
  public boolean saveGps = true;
  public boolean acceptingWrites = true;
  public boolean dirty;

  /**
   * Direction of the timestamp ORDER BY used by queryDataPoints and queryDataPointsWhere.
   */
  public enum SortOrder {
    ASC, DESC
  }

  /**
   * Returns null, after logging both ids, when a store exists for a different driver; otherwise
   * returns the shared instance, which is null if none is set. Example: instance for driver a,
   * request for b gives null; request for a gives that instance.
   */
  public static DataStore getInstance(final String driverId) {
    DataStore current = instance;
    if (current != null && !current.driverId.equals(driverId)) {
      SdkLogger.logDebug(
          "CentralDataStore",
          "getInstance",
          new StringBuilder()
              .append("data store already created with different driver id. ")
              .append("Old driverId: ")
              .append(instance.driverId)
              .append(", new driverId: ")
              .append(driverId)
              .toString());

      return null;
    }

    return instance;
  }
  
  /**
   * Open the store for writing and reading
   *
   * @param context Application context
   */
  public static DataStore openStore(final Context context, final String driverId) {

    // Each driver gets its own database file: "com.gallevo.sdk.db." followed by the driver id.
    String databaseFileName = getDatabaseFileName(driverId);
    // Only builds the helper and opens its file; the shared instance read by getInstance is not
    // touched here.
    return new DataStore(context, driverId, databaseFileName);
  }

  /**
   * The driver id of a store's database file name; "" for any other file, SQLite's side files
   * included.
   */
  public static String getDriverIdFromDatabaseName(String databaseName) {
    // Example: the prefix followed by abc gives abc, the same name ending in -wal gives "", and
    // any name without the prefix gives "". No length check is made on the id, unlike
    // extractDataPointClass.
    String prefix = "com.gallevo.sdk.db.";
    if (!databaseName.startsWith(prefix) || databaseName.endsWith("-journal")
        || databaseName.endsWith("-wal") || databaseName.endsWith("-shm")) {
      return "";
    }
    return databaseName.substring(prefix.length());
  }

  public static String getDatabaseFileName(String driverId) {
    // Reverses getDriverIdFromDatabaseName for any id that does not itself end in -journal, -wal
    // or -shm.
    return MessageUtils.concat("com.gallevo.sdk.db.", driverId);
  }

  /**
   * Schema version 45 is handed to SQLiteOpenHelper and matches the last case of onUpgrade, so a
   * new version needs both changed together. The getWritableDatabase call also runs onOpen, so
   * database, the helper tables and statementCache are ready when the constructor returns, and a
   * failure to open is thrown from here.
   */
  public DataStore(final Context context, final String driverId, final String databaseName) {
    super(context.getApplicationContext(), databaseName, null, 45);

    // Only the application context is kept; it is passed on to TripTrailTable, TransitGridCache
    // and StopSignGridCache and used for local broadcasts.
    this.context = context.getApplicationContext();
    this.driverId = driverId;

    // Opening the database triggers onCreate() or onUpgrade() if necessary.
    this.getWritableDatabase();
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    // Each data class gets its own try, so a class whose table cannot be created is reported and
    // skipped while the remaining tables are still created.
    for (Class dataClass : EventTypeMapper.dataClasses) {
      try {
        sqLiteDatabase.execSQL(createTableQuery(dataClass));
      } catch (Exception e) {
        ErrorLogger.reportError(e);
        SdkLogger.logDebug(
            "CentralDataStore",
            "onCreate",
            Log.getStackTraceString(e));
      }
    }

    // The helper tables share one try: the first failure skips every helper table after it.
    try {
      getTransitGridCache(sqLiteDatabase).createTable();
      // The diagnostics table is created by running its CREATE_TABLE_QUERY directly on the
      // helper's database, where recreateDatabase calls createTable instead.
      getDebugDataTable(sqLiteDatabase).database.execSQL(DiagnosticsDatabase.CREATE_TABLE_QUERY);
      CallbackStore callbackStore = getCallbackStore(sqLiteDatabase);
      callbackStore.database.execSQL(callbackStore.createTableQuery);
      getTripTrailTable(sqLiteDatabase).createTable();
    } catch (Exception e) {
      ErrorLogger.reportError(e);
      SdkLogger.logDebug(
          "CentralDataStore",
          "onCreate",
          Log.getStackTraceString(e));
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVer, int newVer) {
    try {
      // Every case falls through, so the stored version runs its own step and all later ones up to
      // 44 to 45. Example: oldVer 41 runs the 41 to 42, 42 to 43, 43 to 44 and 44 to 45 steps. A
      // version below 9 matches no case and leaves the schema unchanged; newVer is not read.
      switch (oldVer) {
        case 9:
          upgradeDatabaseFrom9To10(database);
          // fall through
        case 10:
          upgradeDatabaseFrom10To11(database);
          // fall through
        case 11:
          upgradeDatabaseFrom11To12(database);
          // fall through
        case 12:
          upgradeDatabaseFrom12To13(database);
          // fall through
        case 13:
          upgradeDatabaseFrom13To14(database);
          // fall through
        case 14:
          upgradeDatabaseFrom14To15(database);
          // fall through
        case 15:
          upgradeDatabaseFrom15To16(database);
          // fall through
        case 16:
          upgradeDatabaseFrom16To17(database);
          // fall through
        case 17:
          upgradeDatabaseFrom17To18(database);
          // fall through
        case 18:
          upgradeDatabaseFrom18To19(database);
          // fall through
        case 19:
          upgradeDatabaseFrom19To20(database);
          // fall through
        case 20:
          upgradeDatabaseFrom20To21(database);
          // fall through
        case 21:
          upgradeDatabaseFrom21To22(database);
          // fall through
        case 22:
          // Step 22 to 23; the steps at 32, 37 and 38 below are likewise named after what they do
          // rather than their versions.
          addFeedbackTables(database);
          // fall through
        case 23:
          upgradeDatabaseFrom23To24(database);
          // fall through
        case 24:
          upgradeDatabaseFrom24To25(database);
          // fall through
        case 25:
          upgradeDatabaseFrom25To26(database);
          // fall through
        case 26:
          upgradeDatabaseFrom26To27(database);
          // fall through
        case 27:
          upgradeDatabaseFrom27To28(database);
          // fall through
        case 28:
          upgradeDatabaseFrom28To29(database);
          // fall through
        case 29:
          upgradeDatabaseFrom29To30(database);
          // fall through
        case 30:
          upgradeDatabaseFrom30To31(database);
          // fall through
        case 31:
          upgradeDatabaseFrom31To32(database);
          // fall through
        case 32:
          rebuildTripInsightTable(database);
          // fall through
        case 33:
          upgradeDatabaseFrom33To34(database);
          // fall through
        case 34:
          upgradeDatabaseFrom34To35(database);
          // fall through
        case 35:
          upgradeDatabaseFrom35To36(database);
          // fall through
        case 36:
          upgradeDatabaseFrom36To37(database);
          // fall through
        case 37:
          upgradeTableFrom37To38(database);
          // fall through
        case 38:
          addTurnColumns(database);
          // fall through
        case 39:
          upgradeDatabaseFrom39To40(database);
          // fall through
        case 40:
          upgradeDatabaseFrom40To41(database);
          // fall through
        case 41:
          upgradeDatabaseFrom41To42(database);
          // fall through
        case 42:
          upgradeDatabaseFrom42To43(database);
          // fall through
        case 43:
          upgradeDatabaseFrom43To44(database);
          // fall through
        case 44:
          upgradeDatabaseFrom44To45(database);
          // fall through
      }
    } catch (Exception e) {
      // Any exception stops the chain part way; the schema is then not left half migrated but
      // dropped and rebuilt empty by recreateDatabase, so stored rows are lost.
      ErrorLogger.reportError(e);
      SdkLogger.logDebug(
          "CentralDataStore",
          "onUpgrade",
          Log.getStackTraceString(e));
      recreateDatabase(database);
      return;
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase database, int oldVer, int newVer) {
    // A downgrade never tries to keep data: all tables are dropped and rebuilt for the current
    // classes.
    recreateDatabase(database);
  }

  @Override
  public void onOpen(SQLiteDatabase database) {
    SdkLogger.logDebug(
        "CentralDataStore",
        "onOpen",
        MessageUtils.newStringBuilder("DB is now open for ").append(driverId).toString());
    // Runs on every open, after onCreate or onUpgrade; database must be set before the INSERT
    // statements below are compiled against it.
    this.database = database;

    transitGridCache = getTransitGridCache(database);
    debugDataTable = getDebugDataTable(database);
    // updates the debugCount
    DiagnosticsDatabase debugData = debugDataTable;
    // COUNT(*) returns exactly one row, so moveToFirst succeeds whenever the cursor is non-null;
    // the count seeds debugDataCount before refreshCache runs.
    Cursor countCursor = debugData.database.rawQuery("SELECT COUNT(*) FROM debugData", null);
    int debugCount;
    if (countCursor != null) {
      countCursor.moveToFirst();
      debugCount = countCursor.getInt(0);
      countCursor.close();
    } else {
      debugCount = 0;
    }
    debugData.debugDataCount = debugCount;
    debugData.refreshCache();
    callbackStore = getCallbackStore(database);
    tripTrailTable = getTripTrailTable(database);

    // Cache the statements, to avoid cost of parsing the SQL.
    if (statementCache == null) {
      // Statements are compiled once per instance; a later onOpen on the same instance keeps the
      // existing ones.
      statementCache = new HashMap<Class<? extends DataPoint>, SQLiteStatement>();
      ArrayList<Class<? extends DataPoint>> dataClasses = EventTypeMapper.dataClasses;

      StringBuilder sql = new StringBuilder(160);
      StringBuilder middle = new StringBuilder(80);
      for (Class<? extends DataPoint> clazz : dataClasses) {
        Field[] fields = SdkUtils.getDataPointFields(clazz);
        // The sort is required: flushDataPoints binds parameter i + 1 to the i-th field in the
        // same name order. Example: a class X with fields speed, accuracy, timestamp gives INSERT
        // INTO X(accuracy, speed, timestamp) VALUES (?, ?, ?);
        Arrays.sort(fields, compareMemberByName);
        // Both builders are reused across classes, so they are emptied before each class.
        sql.setLength(0);
        middle.setLength(0);
        String className = clazz.getSimpleName();
        sql.append("INSERT INTO ").append(className).append("(");
        middle.append(" VALUES (");
        boolean first = true;
        for (Field field : fields) {
          if (!first) {
            sql.append(", ");
            middle.append(", ");
          }
          first = false;

          sql.append(field.getName());
          middle.append("?");
        }
        sql.append(")");
        middle.append(");");

        sql.append(middle);
        SQLiteStatement statement = this.database.compileStatement(sql.toString());
        statementCache.put(clazz, statement);
      }
    }
  }

  // database upgrades
  public final void recreateDatabase(final SQLiteDatabase database) {
    // Lists every table in sqlite_master, helper tables included, and collects the names before
    // any DROP so the cursor is closed first.
    Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
    List<String> tables = new ArrayList<String>();
    while (c.moveToNext()) {
      tables.add(c.getString(0));
    }
    c.close();

    for (String table : tables) {
      // android_metadata is kept because the Android framework maintains it for the database
      // locale.
      if (table.equals("android_metadata")) continue;
      String dropQuery = "DROP TABLE IF EXISTS " + table;
      database.execSQL(dropQuery);
    }

    // Clearing the cached helpers makes the getters below build new ones bound to the passed
    // database.
    transitGridCache = null;
    tripTrailTable = null;
    callbackStore = null;
    debugDataTable = null;

    // Same per-class creation as onCreate, with each failure reported on its own.
    for (Class dataClass : EventTypeMapper.dataClasses) {
      try {
        database.execSQL(createTableQuery(dataClass));
      } catch (Exception e) {
        ErrorLogger.reportError(e);
        SdkLogger.logDebug(
            "CentralDataStore",
            "onCreate",
            Log.getStackTraceString(e));
      }
    }

    // Here every helper creates its own table through createTable.
    try {
      getTransitGridCache(database).createTable();
      getDebugDataTable(database).createTable();
      getCallbackStore(database).createTable();
      getTripTrailTable(database).createTable();
    } catch (Exception e) {
      ErrorLogger.reportError(e);
      SdkLogger.logDebug(
          "CentralDataStore",
          "onCreate",
          Log.getStackTraceString(e));
    }
  }


  private void upgradeDatabaseFrom9To10(SQLiteDatabase database) throws Exception {
    SdkUtils.addColumnIfNotExists(database, GPS.class.getSimpleName(), "course", "INTEGER");
  }

  private void upgradeDatabaseFrom10To11(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom10To11",
        "Upgrading DB from 10 to 11");

    // The table is built from the class's present fields, not from a version-11 layout;
    // createTableQuery emits a plain CREATE TABLE, so a table that already exists makes this step
    // throw.
    database.execSQL(createTableQuery(AccidentMotion.class));

    String clientSnapshotTableName = ClientSnapshot.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "accidentMotionMaxSavedTimestamp",
        "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "accidentMotionWatermark", "INTEGER");
  }

  private void upgradeDatabaseFrom11To12(SQLiteDatabase database) throws Exception {
    SdkUtils.addColumnIfNotExists(
        database, Driver.class.getSimpleName(), "deviceInfo", "TEXT");
  }

  private void upgradeDatabaseFrom12To13(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom12To13",
        "Upgrading DB from 12 to 13");

    String motionTableName = Motion.class.getSimpleName();
    String accidentMotionTableName = AccidentMotion.class.getSimpleName();

    SdkUtils.addColumnIfNotExists(database, motionTableName, "proximity", "INTEGER");
    SdkUtils.addColumnIfNotExists(database, accidentMotionTableName, "proximity", "INTEGER");
  }

  public final void upgradeDatabaseFrom13To14(SQLiteDatabase database) {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom13To14",
        "Upgrading DB from 13 to 14");

    // Four sensor tables come in one step, followed by watermark and max-saved-timestamp columns
    // in ClientSnapshot for each of them.
    database.execSQL(createTableQuery(RawAccelerometer.class));
    database.execSQL(createTableQuery(AccidentRawAccelerometer.class));
    database.execSQL(createTableQuery(RawGravity.class));
    database.execSQL(createTableQuery(AccidentRawGravity.class));

    String clientSnapshotTableName = ClientSnapshot.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "rawGravityWatermark",
        "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "rawGravityMaxSavedTimestamp",
        "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "accidentRawGravityWatermark",
        "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "accidentRawGravityMaxSavedTimestamp",
        "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "rawAccelerometerWatermark",
        "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "rawAccelerometerMaxSavedTimestamp",
        "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "accidentRawAccelerometerWatermark",
        "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName,
        "accidentRawAccelerometerMaxSavedTimestamp", "INTEGER");
  }

  private void upgradeDatabaseFrom14To15(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom14To15",
        "Upgrading DB from 14 to 15");

    // Trip and PartialTrip keep matching columns, so most trip column changes in these steps are
    // applied to both tables.
    SdkUtils.addColumnIfNotExists(database, Trip.class.getSimpleName(), "tripEndReason", "TEXT");
    SdkUtils.addColumnIfNotExists(database, PartialTrip.class.getSimpleName(), "tripEndReason", "TEXT");
  }

  private void upgradeDatabaseFrom15To16(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom15To16",
        "Upgrading DB from 15 to 16");

    database.execSQL(createTableQuery(SdkLog.class));

    String clientSnapshotTableName = ClientSnapshot.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "sdkLogWatermark", "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "sdkLogMaxSavedTimestamp", "INTEGER");
  }

  private void upgradeDatabaseFrom16To17(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom16To17",
        "Upgrading DB from 16 to 17");
    final String tableName = Trip.class.getSimpleName();
    final String partialTripTableName = PartialTrip.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, tableName, "maxSpeed", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, partialTripTableName, "maxSpeed", "DOUBLE");
  }

  private void upgradeDatabaseFrom17To18(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom17To18",
        "Upgrading DB from 17 to 18");
    final String eventTableName = Event.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, eventTableName, "severity", "INTEGER");
    SdkUtils.addColumnIfNotExists(database, eventTableName, "eventDetectorId", "TEXT");
    SdkUtils.addColumnIfNotExists(database, eventTableName, "latitudeStart", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, eventTableName, "longitudeStart", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, eventTableName, "latitudeEnd", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, eventTableName, "longitudeEnd", "DOUBLE");

    // The TripTrail table is created here; its isSpeedLimitPoint column is added later, in 20 to
    // 21.
    database.execSQL(createTableQuery(TripTrail.class));

  }

  private void upgradeDatabaseFrom18To19(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
            "CentralDataStore",
            "upgradeDatabaseFrom18To19",
            "Upgrading DB from 18 to 19");
    final String motionTableName = Motion.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, motionTableName, "quaternionX", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, motionTableName, "quaternionY", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, motionTableName, "quaternionZ", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, motionTableName, "quaternionW", "DOUBLE");

    final String accidentMotionTableName = AccidentMotion.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, accidentMotionTableName, "quaternionX", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, accidentMotionTableName, "quaternionY", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, accidentMotionTableName, "quaternionZ", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, accidentMotionTableName, "quaternionW", "DOUBLE");

  }


  private void upgradeDatabaseFrom19To20(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
            "CentralDataStore",
            "upgradeDatabaseFrom19To20",
            "Upgrading DB from 19 to 20");

    String tripTable = Trip.class.getSimpleName();
    String partialTripTable = PartialTrip.class.getSimpleName();

    SdkUtils.addColumnIfNotExists(database,tripTable, "isValid", "INTEGER");
    SdkUtils.addColumnIfNotExists(database, partialTripTable, "isValid", "INTEGER");

  }

  private void upgradeDatabaseFrom20To21(SQLiteDatabase database) throws Exception {
    database.execSQL(createTableQuery(GPSDerivedFeature.class));

    String clientSnapshotTableName = ClientSnapshot.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "speedBandWatermark", "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "speedBandMaxSavedTimestamp",
        "INTEGER");

    SdkUtils.addColumnIfNotExists(database, TripTrail.class.getSimpleName(), "isSpeedLimitPoint",
        "INTEGER");
  }
  private void upgradeDatabaseFrom21To22(SQLiteDatabase database) throws Exception {
    // The transit grid table first appears here; steps 24 to 25, 25 to 26 and 34 to 35 rebuild it.
    getTransitGridCache(database).createTable();

    String gpsTableName = GPS.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, gpsTableName, "estimatedSpeed", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, gpsTableName, "smoothedLatitude", "DOUBLE");
    SdkUtils.addColumnIfNotExists(database, gpsTableName, "smoothedLongitude", "DOUBLE");
  }

  private void upgradeDatabaseFrom23To24(SQLiteDatabase database) throws Exception {
    database.execSQL(createTableQuery(TripInsight.class));
  }

  private void upgradeDatabaseFrom24To25(SQLiteDatabase database) throws Exception {
    // The grid table is rebuilt before both trip tables swap autoStart for tripStartReason.
    getTransitGridCache(database).recreateTable();

    migrateAutoStartColumn(database, Trip.class);
    migrateAutoStartColumn(database, PartialTrip.class);
  }

  private void upgradeDatabaseFrom25To26(SQLiteDatabase database) throws Exception{
    getTransitGridCache(database).recreateTable();
  }

  private void upgradeDatabaseFrom26To27(SQLiteDatabase database) throws Exception {
    String tripTable = Trip.class.getSimpleName();
    String partialTripTable = PartialTrip.class.getSimpleName();
    // Existing Trip rows are given ANALYZED as their state, while PartialTrip rows get the column
    // with no value.
    SdkUtils.addStringColumn(database, tripTable, "state", "TEXT", Trip.TripState.ANALYZED.name());
    SdkUtils.addColumnIfNotExists(database, partialTripTable, "state", "TEXT");
  }

  private void upgradeDatabaseFrom27To28(SQLiteDatabase database) throws Exception {
    getDebugDataTable(database).createTable();
  }

  private void upgradeDatabaseFrom28To29(SQLiteDatabase database) throws Exception {
    SdkUtils.addColumnIfNotExists(database, RecognizedActivity.class.getSimpleName(), "generatedAtTimestamp",
        "INTEGER");
  }

  private void upgradeDatabaseFrom29To30(SQLiteDatabase database) throws Exception {
    SdkUtils.addColumnIfNotExists(database, Trip.class.getSimpleName(), "insurancePeriod", "TEXT");
    SdkUtils.addColumnIfNotExists(database, PartialTrip.class.getSimpleName(), "insurancePeriod", "TEXT");
  }

  private void upgradeDatabaseFrom30To31(SQLiteDatabase database) throws Exception {
    database.execSQL(createTableQuery(InsurancePeriodEvent.class));

    SdkUtils.addColumnIfNotExists(database, ClientSnapshot.class.getSimpleName(),
        "insurancePeriodEventWatermark", "INTEGER");
    SdkUtils.addColumnIfNotExists(
        database, ClientSnapshot.class.getSimpleName(), "insurancePeriodEventMaxSavedTimestamp",
        "INTEGER");
  }

  private void upgradeDatabaseFrom31To32(SQLiteDatabase database) throws Exception {
    SdkUtils.addColumnIfNotExists(database, Event.class.getSimpleName(), "prod", "INTEGER");
  }

  private void upgradeDatabaseFrom33To34(SQLiteDatabase database) throws Exception {
    // add column playServicesVersion
    SdkUtils.addColumnIfNotExists(database, Trip.class.getSimpleName(), "playServicesVersion", "INTEGER");
    SdkUtils.addColumnIfNotExists(database, PartialTrip.class.getSimpleName(), "playServicesVersion", "INTEGER");
  }

  private void upgradeDatabaseFrom34To35(SQLiteDatabase database) throws Exception {
    // All rows of the grid table are deleted and the table dropped before recreation, so nothing
    // from the old table survives this step.
    TransitGridCache table = getTransitGridCache(database);
    table.database.delete(table.getTableName(), null, null);
    SdkUtils.dropTable(table.database, table.getTableName());
    getTransitGridCache(database).recreateTable();
  }

  private void upgradeDatabaseFrom35To36(SQLiteDatabase database) throws Exception {
    SdkUtils.dropTable(database, "SpeedBand");
    SdkUtils.dropTable(database, "Battery");
  }

  private void upgradeDatabaseFrom36To37(SQLiteDatabase database) throws Exception {
    // create phone screen tap table
    database.execSQL(createTableQuery(PhoneScreenTap.class));

    // add columns to update phoneScreenTapWatermarks in ClientSnapshot
    String clientSnapshotTableName = ClientSnapshot.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(
        database, clientSnapshotTableName, "phoneScreenTapMaxSavedTimestamp", "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "phoneScreenTapWatermark", "INTEGER");
  }

  private void upgradeTableFrom37To38(SQLiteDatabase database) throws Exception {
    final String tableName = PhoneScreenTap.class.getSimpleName();
    // Only a PhoneScreenTap table that still has an action column is dropped and recreated from
    // the current fields; its rows are not copied over.
    if (SdkUtils.columnExists(database, tableName, "action")) {
      SdkUtils.dropTable(database, tableName);
      database.execSQL(createTableQuery(PhoneScreenTap.class));
    }
  }

  private void upgradeDatabaseFrom39To40(SQLiteDatabase database) throws Exception {
    database.execSQL(createTableQuery(HighFreqGps.class));
    SdkUtils.addColumnIfNotExists(database, ClientSnapshot.class.getSimpleName(), "eventDataWatermarkJSON",
            "TEXT");
    // Existing Trip and PartialTrip rows get -1 for pgrDistance; later steps use -1 the same way
    // for mountFraction, turn counts and hardTurnScore.
    SdkUtils.addStringColumn(database, Trip.class.getSimpleName(), "pgrDistance", "DOUBLE", "-1");
    SdkUtils.addStringColumn(
            database, PartialTrip.class.getSimpleName(), "pgrDistance", "DOUBLE", "-1");
  }

  private void upgradeDatabaseFrom40To41(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom40To41",
        "Upgrading DB from 40 to 41");
    database.execSQL(createTableQuery(Barometer.class));
    String clientSnapshotTableName = ClientSnapshot.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName,
            "barometerWatermark", "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName,
            "barometerMaxSavedTimestamp", "INTEGER");
  }

  private void upgradeDatabaseFrom41To42(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom41To42",
        "Upgrading db from 41 to 42");

    SdkUtils.addStringColumn(database, Trip.class.getSimpleName(),
        "mountFraction", "DOUBLE", "-1");
    SdkUtils.addStringColumn(database, PartialTrip.class.getSimpleName(),
        "mountFraction", "DOUBLE", "-1");
  }


  private void upgradeDatabaseFrom42To43(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom42To43",
        "Upgrading db from 42 to 43");

    // Existing trips and partial trips get Unknown as their phone position.
    SdkUtils.addStringColumn(database, Trip.class.getSimpleName(),
        "phonePosition", "TEXT", "Unknown");
    SdkUtils.addStringColumn(database, PartialTrip.class.getSimpleName(),
        "phonePosition", "TEXT", "Unknown");
  }

  public final void upgradeDatabaseFrom43To44(SQLiteDatabase database) {
    SdkLogger.logDebug(
        "CentralDataStore",
        "upgradeDatabaseFrom43To44",
        "Upgrading db from 43 to 44");

    String table = TripInsight.class.getSimpleName();
    // Existing insights get NA for each of the five new rating columns.
    SdkUtils.addStringColumn(database, table, "rapidAccelerationRating", "TEXT", "NA");
    SdkUtils.addStringColumn(database, table, "hardBrakeRating", "TEXT", "NA");
    SdkUtils.addStringColumn(database, table, "hardTurnRating", "TEXT", "NA");
    SdkUtils.addStringColumn(database, table, "phoneUseRating", "TEXT", "NA");
    SdkUtils.addStringColumn(database, table, "overSpeedingRating", "TEXT", "NA");

    // Both new tables are built from the classes' current fields.
    database.execSQL(createTableQuery(TripAdditionalInfo.class));
    database.execSQL(createTableQuery(DetectorInfo.class));
  }


  private void upgradeDatabaseFrom44To45(SQLiteDatabase database) throws Exception {
    SdkLogger.logDebug(
            "CentralDataStore",
            "upgradeDatabaseFrom44To45",
            "Upgrading db from 44 to 45");

    // Create event and trip trail table
    getCallbackStore(database).createTable();
    getTripTrailTable(database).createTable();
  }

  /**
   * Step 38 to 39: existing trips and partial trips get -1 left and right turn counts, and
   * existing insights a -1 hardTurnScore.
   */
  public final void addTurnColumns(SQLiteDatabase database) {

    String tripTable = Trip.class.getSimpleName();
    String partialTripTable = PartialTrip.class.getSimpleName();
    String tripInsightTable = TripInsight.class.getSimpleName();

    SdkUtils.addStringColumn(database, tripTable, "numLeftTurns", "INTEGER", "-1");

    SdkUtils.addStringColumn(database, tripTable, "numRightTurns", "INTEGER", "-1");

    SdkUtils.addStringColumn(database, partialTripTable, "numLeftTurns", "INTEGER", "-1");

    SdkUtils.addStringColumn(database, partialTripTable, "numRightTurns", "INTEGER", "-1");

    SdkUtils.addStringColumn(database, tripInsightTable, "hardTurnScore", "DOUBLE", "-1");
  }

  /**
   * Rebuilds the table without autoStart: it renames it to tmp plus the table name, creates a new
   * table with the other columns and a tripStartReason TEXT column, copies the rows while mapping
   * autoStart 0 to Manual and 1 to Auto, then drops the copy. Any other autoStart value, NULL
   * included, gives NULL because the CASE has no ELSE. A table that already has tripStartReason is
   * left unchanged, so a second run does nothing.
   */
  public final void migrateAutoStartColumn(SQLiteDatabase db,
      final Class<? extends DataPoint> tableClass) {
    // Produces CASE WHEN autoStart=0 THEN "Manual" WHEN autoStart=1 THEN "Auto" END, using the
    // enum constant names.
    String mapFormatting = MessageUtils.newStringBuilder("CASE WHEN autoStart=0 THEN \"")
        .append(TripDetectionSource.Manual.name())
        .append('"')
        .append(" WHEN ")
        .append("autoStart")
        .append("=1 THEN \"")
        .append(TripDetectionSource.Auto.name())
        .append('"')
        .append(" END")
        .toString();

    String tableName = tableClass.getSimpleName();

    // A closed database is reported and the table is left as it was.
    if (!db.isOpen()) {
      String message = "DB is not open. Cannot upgrade " + tableName
          + ": rename autoStart to tripStartReason";
      ErrorLogger.reportError(new IllegalStateException(message));
      SdkLogger.logDebug("CentralDataStore",
          "migrateColumn",
          message);
      return;
    }

    Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
    StringBuilder columnNamesString = new StringBuilder();
    StringBuilder buildTempTable = new StringBuilder();
    buildTempTable.append("CREATE TABLE ").append(tableName).append(" (");
    try {
      for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        String column = cursor.getString(1);
        //column exists, no need to migrate
        if ("tripStartReason".equals(column)) {
          // Returning inside the try still closes the cursor through the finally block.
          return;
        }
        if (!"autoStart".equals(column)) {
          // Each kept column is followed by a comma, so tripStartReason can be appended right
          // after the list in both the column list and the SELECT.
          columnNamesString.append(column).append(',');
          buildTempTable.append(column).append(' ').append(cursor.getString(2)).append(',');
        }
      }
    } finally {
      cursor.close();
    }

    buildTempTable.append("tripStartReason")
        .append(' ')
        .append("TEXT")
        .append(");");
    String existingColumns = columnNamesString.toString();
    String tempTable = "tmp" + tableName;
    // An existing table under the temporary name would make the rename fail, so it is dropped
    // first.
    SdkUtils.dropTable(db, tempTable);

    db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTable);

    db.execSQL(buildTempTable.toString());

    // Migrate autoStart column in trip table to tripStartReason column
    StringBuilder copyQuery = new StringBuilder();
    // Example with columns timestamp, autoStart, state: INSERT INTO Trip
    // (timestamp,state,tripStartReason) SELECT timestamp,state,CASE ... END AS tripStartReason
    // FROM tmpTrip.
    copyQuery.append("INSERT INTO ").append(tableName).append(" (").append(existingColumns)
        .append("tripStartReason").append(") ")
        .append("SELECT ").append(existingColumns).append(mapFormatting)
        .append(" AS ").append("tripStartReason").append(" FROM ").append(tempTable);
    db.execSQL(copyQuery.toString());
    SdkUtils.dropTable(db, tempTable);
  }

  /**
   * Step 22 to 23: two feedback tables with their ClientSnapshot watermark pairs, plus a
   * tripTypeV2 column on both trip tables.
   */
  public final void addFeedbackTables(SQLiteDatabase database) {
    database.execSQL(createTableQuery(TripFeedback.class));
    database.execSQL(createTableQuery(EventFeedback.class));

    String clientSnapshotTableName = ClientSnapshot.class.getSimpleName();
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "tripFeedbackWatermark", "INTEGER");
    SdkUtils.addColumnIfNotExists(
        database, clientSnapshotTableName, "tripFeedbackMaxSavedTimestamp", "INTEGER");
    SdkUtils.addColumnIfNotExists(database, clientSnapshotTableName, "eventFeedbackWatermark", "INTEGER");
    SdkUtils.addColumnIfNotExists(
        database, clientSnapshotTableName, "eventFeedbackMaxSavedTimestamp", "INTEGER");

    SdkUtils.addColumnIfNotExists(database, Trip.class.getSimpleName(), "tripTypeV2", "TEXT");
    SdkUtils.addColumnIfNotExists(database, PartialTrip.class.getSimpleName(), "tripTypeV2", "TEXT");
  }

  /**
   * Rebuilds TripInsight keeping only timestamp and gallevoScore. The four new score columns are
   * set to -1 on every copied row. Several Trip and PartialTrip columns are then added with values
   * for existing rows.
   */
  public final void rebuildTripInsightTable(SQLiteDatabase database) {
    // The SpeedLimitDataPoint table is also created in this step.
    database.execSQL(createTableQuery(SpeedLimitDataPoint.class));
    String tableName = TripInsight.class.getSimpleName();
    String backupTableName = "tmp" + tableName;
    // A tmpTripInsight table left from before would block the rename, so it is dropped first.
    SdkUtils.dropTable(database, backupTableName);
    database.execSQL("ALTER TABLE " + tableName + " RENAME TO " + backupTableName);

    database.execSQL("CREATE TABLE " + tableName
        + " (timestamp INTEGER, gallevoScore DOUBLE, overSpeedingScore DOUBLE, "
        + "hardBrakeScore DOUBLE, phoneUseScore DOUBLE, rapidAccelerationScore DOUBLE);");

    // Any column of the old table other than timestamp and gallevoScore is discarded here.
    database.execSQL("INSERT INTO " + tableName
        + " (timestamp, gallevoScore) SELECT timestamp,gallevoScore from " + backupTableName);
    database.execSQL("UPDATE " + tableName + " SET overSpeedingScore = -1, "
        + "hardBrakeScore = -1, phoneUseScore = -1, rapidAccelerationScore = -1");

    SdkUtils.dropTable(database, backupTableName);
    // Set non-idle time to be trip duration
    SdkUtils.addColumnAndUpdate(database, Trip.class.getSimpleName(), "nonIdleTimeMillis", "INTEGER",
        "timestampEnd - timestamp");
    SdkUtils.addColumnIfNotExists(database, PartialTrip.class.getSimpleName(), "nonIdleTimeMillis",
        "INTEGER");

    // Every existing trip and partial trip is given the network country read at upgrade time.
    String currentCountry = TripUtil.getNetworkCountry(context);
    SdkUtils.addStringColumn(database, Trip.class.getSimpleName(), "countryCode",
        "TEXT", currentCountry);
    SdkUtils.addStringColumn(database, PartialTrip.class.getSimpleName(), "countryCode",
        "TEXT", currentCountry);

    // Existing trips get version 0 when their state is ANALYZED and 1 otherwise; partial trips all
    // get 1 below.
    SdkUtils.addColumnAndUpdate(database, Trip.class.getSimpleName(), "version", "INTEGER",
        MessageUtils.newStringBuilder("(CASE WHEN state = '").append(Trip.TripState.ANALYZED.name()).append("' THEN 0 ELSE 1 END)")
            .toString());

    SdkUtils.addStringColumn(database, PartialTrip.class.getSimpleName(), "version", "INTEGER", "1");
  }

  /**
   * Returns the newest snapshot with timestamp from 0 up to now, since getDataPoints sorts
   * ascending and the last element is taken. With none stored, a new one stamped now is queued and
   * a forced flush is attempted, which writes only on the service thread.
   */
  public synchronized ClientSnapshot getClientSnapshot() {
    ArrayList<ClientSnapshot> snapshots =
        getDataPoints(ClientSnapshot.class, 0L, TimeProvider.getTimestamp(), -1);
    if (snapshots.size() == 0) {
      ClientSnapshot snapshot = new ClientSnapshot();
      snapshot.timestamp = TimeProvider.getTimestamp();
      savePoint(snapshot);
      maybeFlush(true);
      return snapshot;
    }
    return snapshots.get(snapshots.size() - 1);
  }

  public synchronized void closeStore() {
    // Synchronized on the same monitor as reads and flushes, so the database cannot close in the
    // middle of one of them.
    close();
  }

  /**
   * Builds CREATE TABLE SimpleName (...) from the class's data fields in the order returned,
   * without sorting: String and enum become TEXT, int, long and boolean INTEGER, double and float
   * DOUBLE. Any other type is logged and its column keeps only its name, which SQLite accepts as
   * an untyped column. Example: fields timestamp long and name String give CREATE TABLE X
   * (timestamp INTEGER, name TEXT);
   */
  public static String createTableQuery(Class<? extends DataPoint> database) {
    Field[] fields = SdkUtils.getDataPointFields(database);

    StringBuilder tableQuery = new StringBuilder(256);
    String className = database.getSimpleName();
    tableQuery.append("CREATE TABLE ").append(className).append(" (");
    boolean firstField = true;

    for (Field f : fields) {
      if (!firstField) {
        tableQuery.append(", ");
      }

      firstField = false;
      Class<?> fieldType = f.getType();
      tableQuery.append(f.getName()).append(' ');

      if (String.class.isAssignableFrom(fieldType)) {
        tableQuery.append("TEXT");
      } else if (fieldType == int.class || fieldType == long.class || fieldType == boolean.class) {
        tableQuery.append("INTEGER");
      } else if (fieldType == double.class || fieldType == float.class) {
        tableQuery.append("DOUBLE");
      } else if (fieldType.isEnum()) {
        tableQuery.append("TEXT");
      } else {
        SdkLogger.logDebug(
            "CentralDataStore",
            "createTableQueryFromClass",
            MessageUtils.newStringBuilder("Unknown field type found in Class ").append(database.getName()).toString());
      }
    }

    tableQuery.append(");");
    return tableQuery.toString();
  }

  /**
   * Swaps in a new empty list and hands back the old one; points added afterwards go to the new
   * list and are not part of the returned batch.
   */
  public final synchronized List<DataPoint> drainPendingPoints() {
    List<DataPoint> result = pendingPoints;
    pendingPoints = Collections.synchronizedList(new ArrayList<DataPoint>());

    return result;
  }

  /**
   * Created on first call with the given database; later calls ignore the argument and return the
   * cached instance until recreateDatabase clears it. The three getters below work the same way.
   */
  public final CallbackStore getCallbackStore(SQLiteDatabase database) {
    if (null == callbackStore) {
      callbackStore = new CallbackStore(database);
    }
    return callbackStore;
  }

  public final TripTrailTable getTripTrailTable(SQLiteDatabase database) {
    if (null == tripTrailTable) {
      tripTrailTable = new TripTrailTable(context, database, driverId);
    }
    return tripTrailTable;
  }

  /**
   * The stop-sign grid cache, created with its table on first use.
   */
  public synchronized GridDataStore getStopSignGridCache() {
    // Uses the database field set in onOpen, and creates the table if it is missing before the
    // cache is stored.
    if (stopSignGridCache == null) {
      StopSignGridCache cache = new StopSignGridCache(context, database, driverId);
      cache.createTableIfMissing();
      stopSignGridCache = cache;
    }
    return stopSignGridCache;
  }

  public final TransitGridCache getTransitGridCache(SQLiteDatabase database) {
    if (null == transitGridCache) {
      transitGridCache = new TransitGridCache(context, database);
    }
    return transitGridCache;
  }

  public final DiagnosticsDatabase getDebugDataTable(SQLiteDatabase database) {
    if (null == debugDataTable) {
      debugDataTable = new DiagnosticsDatabase(database);
    }
    return debugDataTable;
  }

  public ArrayList<GPS> getGpsPoints(long start, long end, int limit) {
    return getDataPoints(GPS.class, start, end, limit);
  }

  public ArrayList<GPS> getGpsPointsWithAccuracy(
      long start, long end, int limit, int horizontalAccuracy) {
    // The limit applies before filtering, so fewer than limit points can come back. Example: limit
    // 10 with 3 points above the accuracy bound returns 7.
    ArrayList<GPS> gpsPoints = getGpsPoints(start, end, limit);
    // A negative bound returns every fetched point; a bound of 0 keeps only points whose
    // horizontalAccuracy is at most 0.
    if (horizontalAccuracy < 0) {
      // Have no accuracy requirement
      return gpsPoints;
    }

    ArrayList<GPS> result = new ArrayList<>();
    for (GPS gps : gpsPoints) {
      // If accuracy meets the required accuracy, include gps point in the result list
      if (gps.horizontalAccuracy <= horizontalAccuracy) {
        result.add(gps);
      }
    }
    return result;
  }

  public <T extends DataPoint> T getDataPointAt(final Class<T> entityClass, final long timestamp) {
    // The range timestamp to timestamp + 1 is inclusive at both ends, taken in ascending order
    // with limit 1, so a point at exactly timestamp wins and otherwise one at timestamp + 1 is
    // returned.
    final List<T> result = getDataPoints(entityClass, timestamp, timestamp + 1, 1);
    return result.isEmpty() ? null : result.get(0);
  }

  public ArrayList<Trip> getTrips(long start, long end, int limit) {
    return getDataPoints(Trip.class, start, end, limit);
  }

  public ArrayList<Trip> getValidTrips(long start, long end, int limit) {
    // As with accuracy, isValid is checked after the limit, so the result can be shorter than
    // limit.
    ArrayList<Trip> trips = getDataPoints(Trip.class, start, end, limit);
    ArrayList<Trip> validTrips = new ArrayList<>(trips.size());
    for (int i = 0; i < trips.size(); i++) {
      Trip trip = trips.get(i);
      if (trip.isValid) {
        validTrips.add(trip);
      }
    }
    return validTrips;
  }

    public ArrayList<Event> getEvents(long start, long end, int limit, boolean onlyProd) {
        ArrayList<Event> events = getDataPoints(Event.class, start, end, limit);

        if (!onlyProd) {
            return events;
        }

        // The prod filter also runs after the limit has been applied by the query.
        ArrayList<Event> filteredEvents = new ArrayList<>(events.size());
        for (Event event: events) {
            if (event.prod) {
                filteredEvents.add(event);
            }
        }

        return filteredEvents;
    }

  public ArrayList<TripTrail> getTripTrails(long start, long end, int limit) {
    return getDataPoints(TripTrail.class, start, end, limit);
  }

  public ArrayList<Event> getEventsOfType(
      long start, long end, EventType type, int limit) {
    // The enum name is put in double quotes and combined with the time range by
    // queryDataPointsWhere; results come back oldest first.
    String query = String.format("eventType = \"%s\"", type.name());
    return queryDataPointsWhere(Event.class, start, end, limit, SortOrder.ASC, query);
  }

  public ArrayList<TripInsight> getTripInsights(long start, long end, int limit) {
    return getDataPoints(TripInsight.class, start, end, limit);
  }

  public ArrayList<Driver> getDrivers(long start, long end, int limit) {
    return getDataPoints(Driver.class, start, end, limit);
  }

  public ArrayList<PartialTrip> getPartialTrips(long start, long end, int limit) {
    return getDataPoints(PartialTrip.class, start, end, limit);
  }

  /**
   * Deletes rows with timestamp from start to end inclusive, in passes limited to the first limit
   * matched timestamps; a negative limit clears the range in one pass. Each pass runs in its own
   * transaction and passes repeat until one deletes nothing. Rows sharing a timestamp are all
   * removed by IN, so a pass can delete more rows than limit. Example: 250 distinct rows and limit
   * 100 give passes of 100, 100, 50, then 0.
   */
  public void deleteDataPoints(
      Class<?> entityClass, long start, long end, int limit) {
    try {
      SQLiteDatabase dbInst = database;
      String tableName = entityClass.getSimpleName();

      // Example: start 0, end 99, limit 50 gives ... timestamp between 0 AND 99 ORDER BY timestamp
      // LIMIT 50). Locale.US keeps the numbers in ASCII digits.
      String sql = String.format(Locale.US, "DELETE FROM %s WHERE timestamp IN (SELECT timestamp FROM %s where "
              + "timestamp between %d AND %d ORDER BY timestamp %s)", tableName,
          tableName, start, end,
          (limit >= 0) ? "LIMIT " + limit : "");
      long count;
      // Keep deleting until no more rows are affected.
      do {
        dbInst.beginTransaction();
        try {
          dbInst.execSQL(sql);
          // changes() reports the rows changed by the most recent statement on this connection,
          // which is the DELETE just run.
          Cursor cursor = dbInst.rawQuery("SELECT changes() AS affected_row_count", null);
          cursor.moveToFirst();
          count = cursor.getLong(cursor.getColumnIndex("affected_row_count"));
          cursor.close();
          dbInst.setTransactionSuccessful();
        } finally {
          dbInst.endTransaction();
        }

        if (count != 0) {
          SdkLogger.logDebug("CentralDataStore", "deleteDataPoints",
              "Number of rows deleted from " + tableName + ":" + count);
        }
      } while (count > 0);
    } catch (SQLException e) {
      SdkLogger.logError(
          "CentralDataStore", "deleteDataPoints", e.getMessage());
      ErrorLogger.reportError(e);
    }
  }

  /**
   * Query for DataPoint entries.
   *
   * @param entityClass the DataPoint child class corresponding to the table name
   * @param start starting time in ms, inclusive
   * @param end ending time in ms, inclusive
   * @param limit the maximum number of entries to retrieve, will retrieve all matching
   * entries if limit is a negative number
   */
  public synchronized <T extends DataPoint> ArrayList<T> getDataPoints(
      Class<T> entityClass, long start, long end, int limit) {
    return queryDataPoints(entityClass, start, end, limit, SortOrder.ASC);
  }

  /**
   * Query for DataPoint entries.
   *
   * @param entityClass the DataPoint child class corresponding to the table name
   * @param start starting time in ms, inclusive
   * @param end ending time in ms, inclusive
   * @param limit the maximum number of entries to retrieve, will retrieve all matching
   * entries if limit is a negative number
   */
  @NonNull
  public synchronized <T extends DataPoint> ArrayList<T> queryDataPoints(
      Class<T> entityClass, long start, long end, int limit, SortOrder sortOrder) {

    return queryDataPointsWhere(entityClass, start, end, limit, sortOrder, null);
  }

  /**
   * Query for DataPoint entries.
   *
   * @param entityClass the DataPoint child class corresponding to the table name
   * @param start starting time in ms, inclusive
   * @param end ending time in ms, inclusive
   * @param limit the maximum number of entries to retrieve, will retrieve all matching
   * entries if limit is a negative number
   * @param whereClause an additional WHERE expression, may be null
   */
  @NonNull
  public final synchronized <T extends DataPoint> ArrayList<T> queryDataPointsWhere(
      Class<T> entityClass, long start, long end, int limit, SortOrder sortOrder,
      String whereClause) {
    // Reads run on the service thread, or on the main looper only when allowMainThreadRead is set;
    // any other thread gets an empty list and a reported AssertionError without a query being
    // made.
    boolean allowRead = SdkUtils.isOnServiceThread() || (
        allowMainThreadRead && Looper.myLooper() == Looper.getMainLooper());
    if (!allowRead) {
      ErrorLogger.reportError(
          new AssertionError(MessageUtils.newStringBuilder("Read db called on unexpected thread: ")
              .append(Thread.currentThread().getName()).toString()));
      return new ArrayList<>(0);
    }
    if (!pendingPoints.isEmpty()) {
      // To ensure that database reads can see all data written so far during the current service
      // startup, we flush all the pending points to disk.
      maybeFlush(true);
    }
    SQLiteDatabase db = database;

    // A closed database also yields an empty list instead of an exception.
    if (!db.isOpen()) {
      ErrorLogger.reportError(
          new IllegalStateException("DB is not open. GetDataPoints fails"));
      SdkLogger.logDebug(
          "CentralDataStore",
          "getDataPoints",
          "DB is not open. GetDataPoints returns.");
      return new ArrayList<>(0);
    }

    String className = entityClass.getSimpleName();
    // Example: start 100, end 200 and whereClause eventType = "X" give eventType = "X" AND (
    // timestamp BETWEEN 100 AND 200 ). A null or empty clause leaves just the time range.
    String queryWhere = " timestamp BETWEEN " + start + " AND " + end + " ";
    if (whereClause != null && !whereClause.isEmpty()) {
      queryWhere = whereClause + " AND (" + queryWhere + ")";
    }

    // All columns are selected; a negative limit passes null, which means no LIMIT clause.
    Cursor c = db.query(
        className,
        null,
        queryWhere,
        null,
        null,
        null,
        sortOrder == SortOrder.ASC ? " timestamp ASC " : " timestamp DESC ",
        limit < 0 ? null : String.valueOf(limit)
    );

    ArrayList<T> ret = new ArrayList<>();

    Class<? extends DataPointBuilder> dataPointBuilderClass = null;
    try {
      Field[] fields;
      try {
        // A data class may declare a static getBuilderClass(); when it does, rows are read into
        // the builder's fields and build() produces the point. getDeclaredMethod sees only methods
        // declared on entityClass itself, not inherited ones.
        dataPointBuilderClass = (Class<? extends DataPointBuilder>)
            entityClass.getDeclaredMethod("getBuilderClass").invoke(null);
        fields = SdkUtils.getDataPointFields(dataPointBuilderClass);
      } catch (NoSuchMethodException ne) {
        // DataPointBuilder for the given entityClass is not defined
        // Use the class itself to get the class fields
        fields = SdkUtils.getDataPointFields(entityClass);
      }

      // Any reflection or cursor error ends the loop; rows already built are still returned, and
      // the error is reported and logged twice.
      for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
        T dataPoint = null;
        if (dataPointBuilderClass == null) {
          // Each row needs a no-argument constructor on the class, or on the builder below.
          T sample = entityClass.getDeclaredConstructor().newInstance();
          populateFromCursor(c, fields, sample);
          dataPoint = sample;
        } else {
          DataPointBuilder dataPointBuilder =
              dataPointBuilderClass.getDeclaredConstructor().newInstance();
          populateFromCursor(c, fields, dataPointBuilder);
          dataPoint = (T) dataPointBuilder.build();
        }
        ret.add(dataPoint);
      }
    } catch (Exception e) {
      ErrorLogger.reportError(e);
      SdkLogger.logDebug(
          "CentralDataStore",
          "getDataPointListFromCursor",
          Log.getStackTraceString(e));
      SdkLogger.logError(
          "CentralDataStore",
          "getDataPointListFromCursor",
          e.getMessage());
    }
    // The cursor is closed after the try on both the success and the error path.
    c.close();
    return ret;
  }

  /**
   * Builds UPDATE ClassName SET name = value, ... for every field whose reflective value is
   * non-null, so primitive fields are always written and null strings or enums keep their stored
   * values. It matches on timestamp, so every row with trip.timestamp is updated, and it writes
   * straight to the database without touching the pending queue or flushing it first.
   */
  public void updateTrip(Trip trip) {
    StringBuilder updateQuery = new StringBuilder();
    final Field[] fields = SdkUtils.getDataPointFields(trip.getClass());
    final StringBuilder sb = new StringBuilder();
    String className = trip.getClass().getSimpleName();
    sb.append("UPDATE ").append(className).append(" SET ");
    try {
      boolean first = true;
      for (final Field f : fields) {
        if (f.get(trip) != null) {
          String fieldValue = null;
          Class<?> fieldType = f.getType();
          if (String.class.isAssignableFrom(fieldType)) {
            // sqlEscapeString wraps the text in single quotes and doubles any inner quote; enum
            // names are quoted directly further down.
            fieldValue = DatabaseUtils.sqlEscapeString((String) f.get(trip));
          } else if (fieldType == int.class) {
            fieldValue = String.valueOf(f.getInt(trip));
          } else if (fieldType == long.class) {
            fieldValue = String.valueOf(f.getLong(trip));
          } else if (fieldType == boolean.class) {
            // Booleans are written as 1 or 0 to fit the INTEGER column.
            fieldValue = String.valueOf(f.getBoolean(trip) ? 1 : 0);
          } else if (fieldType == double.class) {
            fieldValue = String.valueOf(f.getDouble(trip));
          } else if (fieldType == float.class) {
            fieldValue = String.valueOf(f.getFloat(trip));
          } else if (fieldType.isEnum()) {
            fieldValue = "'" + ((Enum<?>) f.get(trip)).name() + "'";
          }

          // A field type outside the list is logged and left out of the SET clause.
          if (fieldValue == null) {
            SdkLogger.logDebug(
                "CentralDataStore",
                "updateTableQueryFromClass",
                new StringBuilder()
                    .append("Unknown field type found: ")
                    .append(trip.getClass().getName())
                    .append(".")
                    .append(f.getName())
                    .toString());
          } else {
            if (!first) {
              sb.append(", ");
            }
            first = false;
            sb.append(f.getName()).append(" = ").append(fieldValue);
          }
        }
      }
    } catch (IllegalAccessException e) {
      SdkLogger.logDebug("CentralDataStore", "updateTableQueryFromClass",
          MessageUtils.newStringBuilder("Error: ").append(e.getMessage()).toString());
    } catch (IllegalArgumentException e) {
      SdkLogger.logDebug("CentralDataStore", "updateTableQueryFromClass",
          MessageUtils.newStringBuilder("Error: ").append(e.getMessage()).toString());
    }
    // Example: a Trip with timestamp 5 whose fields were only state ANALYZED and isValid true
    // gives UPDATE Trip SET state = 'ANALYZED', isValid = 1 WHERE timestamp = 5.
    updateQuery.append(sb.toString()).append(" WHERE timestamp = ").append(trip.timestamp);
    database.execSQL(updateQuery.toString());
  }

  /**
   * Queues the point in memory. Pending points are written to disk by maybeFlush(), when more
   * than 180 points are pending or when a flush is forced.
   */
  @VisibleForTesting
  public synchronized void savePoint(DataPoint point) {
    pendingPoints.add(point);
    maybeFlush(false);
  }

  /**
   * While false, batches of GPS points handed to the trip manager are not stored.
   */
  public synchronized void setAcceptingWrites(boolean acceptingWrites) {
    this.acceptingWrites = acceptingWrites;
  }

  /**
   * Marks that new trip results were stored.
   */
  public synchronized void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public void setSaveGps(boolean saveGps) {
    SdkLogger.logDebug(
            "CentralDataStore",
            "setSaveGps", "Setting saveGps: " + saveGps);
    this.saveGps = saveGps;
  }

  /**
   * These save methods log and queue through savePoint; none of them forces a flush.
   */
  public void savePartialTripPoint(PartialTrip point) {
    SdkLogger.logDebug(
        "CentralDataStore",
        "savePartialTripPoint",
        MessageUtils.newStringBuilder("Saving Partial Trip: ").append(point.timestamp).toString());
    savePoint(point);
  }

  public void saveRecognizedActivityPoint(RecognizedActivity activity) {
    SdkLogger.logDebug(
        "CentralDataStore",
        "saveRecognizedActivityPoint",
        MessageUtils.newStringBuilder("Saving recognized activity: ").append(activity.timestamp)
            .append(" - ").append(activity.activity).toString());
    savePoint(activity);
  }

  public void saveInsurancePeriodEvent(InsurancePeriodEvent insurancePeriodEvent) {
    savePoint(insurancePeriodEvent);
  }

  public void saveSpeedLimitDataPoint(SpeedLimitDataPoint speedLimitDataPoint) {
    SdkLogger.logDebug("CentralDataStore",
        "saveSpeedLimitData", "Saving speedLimitData");
    savePoint(speedLimitDataPoint);
  }

  public void saveTripFeedback(TripFeedback tripFeedback) {
    SdkLogger.logDebug("CentralDataStore", "saveFeedback",
        MessageUtils.newStringBuilder("Saving feedback: ").append(tripFeedback.toString()).toString());
    savePoint(tripFeedback);
  }

  public void saveEventFeedback(EventFeedback eventFeedback) {
    SdkLogger.logDebug("CentralDataStore", "saveFeedback",
        MessageUtils.newStringBuilder("Saving feedback: ").append(eventFeedback.toString()).toString());
    savePoint(eventFeedback);
  }

  public synchronized void maybeFlush(boolean forceFlush) {
    // Off the service thread nothing is written, even when forced; points stay queued until a
    // later call on that thread.
    if (!SdkUtils.isOnServiceThread()) return;

    // A forced flush first runs SdkUtils.flushAllBuffers, even when no point is pending.
    if (forceFlush) SdkUtils.flushAllBuffers();

    if (pendingPoints.isEmpty()) return;

    // Writes once more than 180 points are pending, so the 181st queued point triggers the flush.
    if (forceFlush || pendingPoints.size() > 180) {
      List<DataPoint> points = drainPendingPoints();
      flushDataPoints(points);
    }
  }

  public final synchronized <T extends DataPoint> void flushDataPoints(List<T> points) {
    if (points.size() == 0) {
      return;
    }

    if (!database.isOpen()) {
      ErrorLogger.reportError(
          new IllegalStateException("DB is not open. Data is dropped."));
      SdkLogger.logDebug(
          "CentralDataStore",
          "flushDataPoints",
          "DB is not open. flushDataPoints drops data.");
    }

    try {
      try {
        // One transaction covers the whole batch: if any insert throws, setTransactionSuccessful
        // is never reached and endTransaction rolls back every row of the batch.
        database.beginTransaction();

        StringBuilder sb = new StringBuilder();
        sb.append("Flushing points: ").append(driverId);

        for (T point : points) {
          Class<T> entityClass = (Class<T>) point.getClass();
          T data = point;
          // The statement comes from onOpen's cache for the concrete class; a class not in it
          // yields null, the first bind throws and the batch is rolled back.
          SQLiteStatement statement = statementCache.get(entityClass);

          Field[] fields = SdkUtils.getDataPointFields(entityClass);
          // Must sort with compareMemberByName exactly as onOpen did, so parameter numbers line up
          // with the compiled column list.
          Arrays.sort(fields, compareMemberByName);
          int size = fields.length;

          int statementParamId = 0;
          for (int i = 0; i < size; i++) {
            Field f = fields[i];
            // The index advances for every field, even one whose type has no bind branch, keeping
            // later fields aligned; such a parameter stays NULL.
            statementParamId++;
            // setAccessible lets private fields be read through reflection.
            f.setAccessible(true);
            Class<?> fieldType = f.getType();

            // A null reference binds NULL; primitive fields are boxed by get and are never null
            // here.
            if (f.get(data) == null) {
              statement.bindNull(statementParamId);
            } else if (String.class.isAssignableFrom(fieldType)) {
              statement.bindString(statementParamId, (String) f.get(data));
            } else if (fieldType == int.class) {
              statement.bindLong(statementParamId, f.getInt(data));
            } else if (fieldType == long.class) {
              statement.bindLong(statementParamId, f.getLong(data));
            } else if (fieldType == boolean.class) {
              statement.bindLong(statementParamId, f.getBoolean(data) ? 1L : 0L);
            } else if (fieldType == double.class) {
              statement.bindDouble(statementParamId, f.getDouble(data));
            } else if (fieldType == float.class) {
              statement.bindDouble(statementParamId, f.getFloat(data));
            } else if (fieldType.isEnum()) {
              statement.bindString(statementParamId, ((Enum<?>) f.get(data)).name());
            } else if (fieldType == byte[].class) {
              statement.bindBlob(statementParamId, (byte[]) f.get(data));
            } else if (fieldType == short.class) {
              statement.bindLong(statementParamId, f.getShort(data));
            }
          }

          // Avoid compiling the same SQL string repeatedly, mainly to avoid the CPU cost
          statement.executeInsert();

          // Avoid binding the same values again and again to the prepared SQL statement.
          statement.clearBindings();
        }

        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } catch (Exception e) {
      ErrorLogger.reportError(e);
      SdkLogger.logDebug(
          "CentralDataStore",
          "flushDataPoints",
          Log.getStackTraceString(e));
      SdkLogger.logError(
          "CentralDataStore",
          "flushDataPoints",
          e.getMessage());
    }
  }

  /**
   * Wraps the point in a Bundle under DATA_POINT_EXTRA_KEY and sends it through
   * SdkLocalBroadcastManager as an Intent with the given action.
   */
  public final <T extends DataPoint> void broadcastDataPoint(T point, String broadcastAction) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("DATA_POINT_EXTRA_KEY", point);
    SdkLocalBroadcastManager.getInstance(context)
        .sendBroadcast(new Intent(broadcastAction).putExtras(bundle));
  }

  /**
   * Copies the cursor's current row into the object's fields by column name, using the same type
   * mapping as createTableQuery; booleans read any non-zero int as true, and a NULL enum column
   * sets the field to null. Fields of other types keep their initial values, and Enum.valueOf
   * throws on a stored name that is not a constant, which ends the read in queryDataPointsWhere.
   */
  public final void populateFromCursor(Cursor c, Field[] fields, Object i) throws IllegalAccessException {
    for (Field f : fields) {
      Class<?> fieldType = f.getType();
      String fieldName = f.getName();
      if (String.class.isAssignableFrom(fieldType)) {
        f.set(i, c.getString(c.getColumnIndex(fieldName)));
      } else if (fieldType == int.class) {
        int colIdx = c.getColumnIndex(fieldName);
        f.set(i, c.getInt(colIdx));
      } else if (fieldType == long.class) {
        f.set(i, c.getLong(c.getColumnIndex(fieldName)));
      } else if (fieldType == boolean.class) {
        f.set(i, c.getInt(c.getColumnIndex(fieldName)) != 0);
      } else if (fieldType == double.class) {
        f.set(i, c.getDouble(c.getColumnIndex(fieldName)));
      } else if (fieldType == float.class) {
        f.set(i, c.getFloat(c.getColumnIndex(fieldName)));
      } else if (fieldType.isEnum()) {
        String name = c.getString(c.getColumnIndex(fieldName));
        f.set(i, (name == null) ? null : Enum.valueOf((Class<Enum>) f.getType(), name));
      }
    }
  }

  // Returns the 12 character driver id part of a database file name, or "" if there is none.
  public static String extractDataPointClass(String tableName) {
    // The prefix "com.gallevo.sdk.db." is 19 characters long, hence substring(19). Example: the
    // prefix plus a 12-character id returns the id, while an 11-character id returns "".
    if (tableName.startsWith("com.gallevo.sdk.db.")) {
      String suffix = tableName.substring(19);
      return 12 != suffix.length() ? "" : suffix;
    }
    return "";
  }

  /**
   * Plain String.compareTo order, so uppercase letters sort before lowercase: fieldB comes before
   * fielda.
   */
  private static class FieldNameComparator implements Comparator<Field> {

    @Override
    public int compare(Field one, Field another) {
      return one.getName().compareTo(another.getName());
    }
  }

  public ArrayList<SpeedLimitDataPoint> getSpeedLimitDataPoints(long start, long end, int limit) {
    return getDataPoints(SpeedLimitDataPoint.class, start, end, limit);
  }

  /**
   * Returns the latest analyzed trip between the two timestamps, or null if none is found.
   */
  @Nullable
  public Trip getAnalyzedTrip(long timestamp_start, long timestamp_end) {
    // Sorted newest first, so the first ANALYZED trip found is the latest in the range; the limit
    // of -1 loads every trip in the range.
    ArrayList<Trip> trips = queryDataPoints(Trip.class, timestamp_start, timestamp_end, -1, SortOrder.DESC);
    for (int i = 0; i < trips.size(); i++) {
      Trip trip = trips.get(i);
      if (trip.state == Trip.TripState.ANALYZED) {
        return trip;
      }
    }
    return null;
  }
}
