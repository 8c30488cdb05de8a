/*
 * Room database implementation for a single log_info table at schema version 1. It creates and
 * validates that table, tracks changes to it for observers, lazily builds one shared DAO, and can
 * wipe the table and compact the file. The open helper built in createOpenHelper drives the
 * lifecycle: the create, open and migrate hooks run the schema SQL and forward each event to any
 * registered callbacks.
 */
package com.briririo.logsystem.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the double-checked locking in logDao publishes a fully built DAO to other threads.
  private volatile LogInfoDao _logInfoDao;

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, so a failure leaves every row in place.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `log_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even on failure. It checkpoints the write-ahead log into
      // the main file; without WAL, VACUUM rebuilds the file to reclaim the freed pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.isWriteAheadLoggingEnabled()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only log_info is tracked. The empty maps mean there are no shadow tables and no views to
    // resolve.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "log_info");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The two hash strings passed after the delegate are compared
    // with what the file stores.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // occurTime is the sole primary key, so at most one row exists per occurTime value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `log_info` (`resType` INTEGER NOT NULL, `resCode` TEXT, `cmd` TEXT, `cmdTo` TEXT, `cmdFrom` TEXT, `cmdType` TEXT, `occurTime` INTEGER NOT NULL, `spendTime` INTEGER NOT NULL, `platform` TEXT, `platformVersion` TEXT, `carrier` TEXT, `operator` TEXT, `rssi` INTEGER, `identity` TEXT, `cmdToVersion` TEXT, `cmdPara` TEXT, `resMsg` TEXT, `version` TEXT, `mobileModelType` TEXT, `relationId` TEXT, PRIMARY KEY(`occurTime`))");
        // Must stay in step with the index expected in onValidateSchema, or validation fails on
        // open.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_log_info_occurTime` ON `log_info` (`occurTime`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 stores the same identity hash that is passed to RoomOpenHelper below. The two
        // must be changed together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3d6e790f0e2e2df79da0941c8bd98eef')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when the schema is dropped instead of migrated. Registered callbacks learn of it
        // after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `log_info`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the invalidation tracker is initialised and before callbacks run, so both see
        // the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of log_info. Each Column gives name, type, not-null flag and primary-key
        // position. occurTime is position 1 and every other column is 0. Only resType, occurTime
        // and spendTime are not-null.
        final HashMap<String, TableInfo.Column> _columnsLogInfo = new HashMap<String, TableInfo.Column>(20);
        _columnsLogInfo.put("resType", new TableInfo.Column("resType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("resCode", new TableInfo.Column("resCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("cmd", new TableInfo.Column("cmd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("cmdTo", new TableInfo.Column("cmdTo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("cmdFrom", new TableInfo.Column("cmdFrom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("cmdType", new TableInfo.Column("cmdType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("occurTime", new TableInfo.Column("occurTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("spendTime", new TableInfo.Column("spendTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("platformVersion", new TableInfo.Column("platformVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("carrier", new TableInfo.Column("carrier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("operator", new TableInfo.Column("operator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // rssi is the one nullable INTEGER column, so a row can hold no signal value rather than
        // 0.
        _columnsLogInfo.put("rssi", new TableInfo.Column("rssi", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("identity", new TableInfo.Column("identity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("cmdToVersion", new TableInfo.Column("cmdToVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("cmdPara", new TableInfo.Column("cmdPara", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("resMsg", new TableInfo.Column("resMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("mobileModelType", new TableInfo.Column("mobileModelType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogInfo.put("relationId", new TableInfo.Column("relationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogInfo = new HashSet<TableInfo.Index>(1);
        _indicesLogInfo.add(new TableInfo.Index("index_log_info_occurTime", true, Arrays.asList("occurTime")));
        final TableInfo _infoLogInfo = new TableInfo("log_info", _columnsLogInfo, _foreignKeysLogInfo, _indicesLogInfo);
        // Reads the live schema from the file. Any difference in columns, keys or indices returns
        // a failed result whose message prints both schemas.
        final TableInfo _existingLogInfo = TableInfo.read(_db, "log_info");
        if (! _infoLogInfo.equals(_existingLogInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "log_info(com.briririo.logsystem.bean.LogFileBean).\n"
                  + " Expected:\n" + _infoLogInfo + "\n"
                  + " Found:\n" + _existingLogInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3d6e790f0e2e2df79da0941c8bd98eef", "3015dc3077f2c6dc22389a9f4556d211");
    // The file name comes from the caller's configuration, and the open callback above drives
    // creation and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public LogInfoDao logDao() {
    // Fast path without locking. Inside the lock the field is checked again, so two racing callers
    // still share one DAO.
    if (_logInfoDao != null) {
      return _logInfoDao;
    } else {
      synchronized(this) {
        if(_logInfoDao == null) {
          _logInfoDao = new LogInfoDaoImpl(this);
        }
        return _logInfoDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO declares no type converters, so its list is empty.
    _typeConvertersMap.put(LogInfoDao.class, LogInfoDaoImpl.emptyConverters());
    return _typeConvertersMap;
  }
}
