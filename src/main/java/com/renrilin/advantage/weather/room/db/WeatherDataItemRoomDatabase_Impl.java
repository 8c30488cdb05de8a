/*
 * Runs the Room database for a single table, `WeatherDataItem_table`. The database gets its open
 * helper from `createOpenHelper`, whose delegate creates, drops and checks the schema and wires up
 * the callbacks. `createInvalidationTracker` watches that one table for changes. `clearAllTables`
 * empties the table and then compacts the file. The DAO is built once, on first request, and
 * shared through a volatile field guarded by the instance lock.
 */
package com.renrilin.advantage.weather.room.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.renrilin.advantage.weather.room.dao.WeatherDataItemDao;
import com.renrilin.advantage.weather.room.dao.WeatherDataItemDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WeatherDataItemRoomDatabase_Impl extends WeatherDataItemRoomDatabase {
  // Cached DAO instance; volatile so a thread that reads it outside the lock sees a fully
  // constructed object rather than a half-initialised one.
  private volatile WeatherDataItemDao _weatherDataItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate for schema version 1; the first hash string passed after it must equal the one
    // `createAllTables` writes into `room_master_table`, which is how the stored schema is matched
    // to this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key makes `name` plus `local_date_time_full` unique, and both are NOT
        // NULL, so two observations with the same name and full timestamp collide on insert; this
        // column list must stay in step with `onValidateSchema` and the entity fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WeatherDataItem_table` (`local_date_time_full` TEXT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER, `wmo` INTEGER, `history_product` TEXT, `local_date_time` TEXT, `aifstime_utc` TEXT, `lat` REAL, `lon` REAL, `cloud` TEXT, `cloud_type` TEXT, `gust_kt` INTEGER, `press_tend` TEXT, `rain_trace` TEXT, `sea_state` TEXT, `swell_dir_worded` TEXT, `vis_km` TEXT, `weather` TEXT, `wind_dir` TEXT, `wind_spd_kt` INTEGER, PRIMARY KEY(`name`, `local_date_time_full`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one identity row even if this runs again on an existing
        // file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7dfc68065334b65243c6ef15797e7477')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `WeatherDataItem_table`");
        // `mCallbacks` is null when no callbacks were registered, so each callback loop is
        // guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // `mDatabase` must be set before the invalidation tracker is initialised, because the
        // tracker works against this open database.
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
        // Removes Room's FTS sync triggers before any migration runs so a migration does not trip
        // them; `onPostMigrate` has nothing to restore for this schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The last int argument is the column's position in the primary key: `name` is 1 and
        // `local_date_time_full` is 2, matching PRIMARY KEY(`name`, `local_date_time_full`), while
        // 0 marks a column outside the key.
        final HashMap<String, TableInfo.Column> _columnsWeatherDataItemTable = new HashMap<String, TableInfo.Column>(20);
        _columnsWeatherDataItemTable.put("local_date_time_full", new TableInfo.Column("local_date_time_full", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("wmo", new TableInfo.Column("wmo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("history_product", new TableInfo.Column("history_product", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("local_date_time", new TableInfo.Column("local_date_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("aifstime_utc", new TableInfo.Column("aifstime_utc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("lat", new TableInfo.Column("lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("lon", new TableInfo.Column("lon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("cloud", new TableInfo.Column("cloud", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("cloud_type", new TableInfo.Column("cloud_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("gust_kt", new TableInfo.Column("gust_kt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("press_tend", new TableInfo.Column("press_tend", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("rain_trace", new TableInfo.Column("rain_trace", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("sea_state", new TableInfo.Column("sea_state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("swell_dir_worded", new TableInfo.Column("swell_dir_worded", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("vis_km", new TableInfo.Column("vis_km", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("weather", new TableInfo.Column("weather", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("wind_dir", new TableInfo.Column("wind_dir", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeatherDataItemTable.put("wind_spd_kt", new TableInfo.Column("wind_spd_kt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeatherDataItemTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWeatherDataItemTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeatherDataItemTable = new TableInfo("WeatherDataItem_table", _columnsWeatherDataItemTable, _foreignKeysWeatherDataItemTable, _indicesWeatherDataItemTable);
        // Reads the table as it actually exists on disk and compares it column by column,
        // including types, nullability and key positions, with the expected description.
        final TableInfo _existingWeatherDataItemTable = TableInfo.read(_db, "WeatherDataItem_table");
        if (! _infoWeatherDataItemTable.equals(_existingWeatherDataItemTable)) {
          // On mismatch the failure message carries both the expected and the found table
          // descriptions, so a schema drift shows exactly which column differs.
          return new RoomOpenHelper.ValidationResult(false, "WeatherDataItem_table(com.renrilin.advantage.weather.room.model.observations.WeatherDataItem).\n"
                  + " Expected:\n" + _infoWeatherDataItemTable + "\n"
                  + " Found:\n" + _existingWeatherDataItemTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7dfc68065334b65243c6ef15797e7477", "45804e74284da54edc297d62def8ec12");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory from the configuration creates the actual SQLite helper, and the callback
    // above runs through it on create, upgrade and open.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker observes only `WeatherDataItem_table`.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WeatherDataItem_table");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction so that observers are notified once, after it commits.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WeatherDataItem_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in `finally` so the write-ahead log is fully checkpointed even if the delete failed,
      // letting VACUUM reclaim the freed pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so compaction is skipped when a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Tells Room which type converters the DAO needs, as reported by the DAO implementation
    // itself.
    _typeConvertersMap.put(WeatherDataItemDao.class, WeatherDataItemDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so this set and the migration list below are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public WeatherDataItemDao weatherDataItemDao() {
    // Double-checked locking: the fast path avoids locking once the DAO exists, and the second
    // null check inside the lock stops two threads from each creating one.
    if (_weatherDataItemDao != null) {
      return _weatherDataItemDao;
    } else {
      synchronized(this) {
        if(_weatherDataItemDao == null) {
          _weatherDataItemDao = new WeatherDataItemDaoImpl(this);
        }
        return _weatherDataItemDao;
      }
    }
  }
}
