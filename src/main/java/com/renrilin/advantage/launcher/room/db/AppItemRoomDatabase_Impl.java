/*
 * Defines the Room database that keeps AppItem rows in one table keyed by package name, along with
 * its open helper, change tracker and DAO. RoomOpenHelper calls the delegate to build the tables
 * on first creation, to check the stored identity hash and the live schema on open, and to record
 * the open database before user callbacks run. clearAllTables empties the table off the main
 * thread, and appItemDao hands out one DAO built on first use.
 */
package com.renrilin.advantage.launcher.room.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.renrilin.advantage.launcher.room.dao.AppItemDao;
import com.renrilin.advantage.launcher.room.dao.AppItemDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppItemRoomDatabase_Impl extends AppItemRoomDatabase {
  // Set once by appItemDao and read without a lock; volatile makes a DAO built on one thread
  // visible to the others.
  private volatile AppItemDao _appItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Schema version 3; RoomOpenHelper calls the delegate's methods as the database is created,
    // migrated, validated and opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // packageName is the primary key, so a second row with the same package name conflicts
        // with the first; name and category may be null, while icon and isShown may not.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AppItem_table` (`packageName` TEXT NOT NULL, `icon` BLOB NOT NULL, `name` TEXT, `category` TEXT, `isShown` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first hash string passed to RoomOpenHelper below,
        // or opening an existing file fails the identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1188d97257d0df953125885518f6b476')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Used by destructive fallback when no migration path applies; listeners are told only
        // after the table is gone.
        db.execSQL("DROP TABLE IF EXISTS `AppItem_table`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The database and invalidation tracker are set up before the user onOpen callbacks, so
        // those callbacks can already query and observe changes.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsAppItemTable = new HashMap<String, TableInfo.Column>(5);
        // Each Column takes name, type, not-null flag, primary key position (1 for packageName, 0
        // for the rest), default value and origin; the expected table has no foreign keys or
        // indices.
        _columnsAppItemTable.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppItemTable.put("icon", new TableInfo.Column("icon", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppItemTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppItemTable.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppItemTable.put("isShown", new TableInfo.Column("isShown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppItemTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppItemTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppItemTable = new TableInfo("AppItem_table", _columnsAppItemTable, _foreignKeysAppItemTable, _indicesAppItemTable);
        // Reads the live table's columns, foreign keys and indices; any difference from the
        // expected TableInfo fails validation, and the message carries both shapes.
        final TableInfo _existingAppItemTable = TableInfo.read(db, "AppItem_table");
        if (!_infoAppItemTable.equals(_existingAppItemTable)) {
          return new RoomOpenHelper.ValidationResult(false, "AppItem_table(com.renrilin.advantage.launcher.room.model.AppItem).\n"
                  + " Expected:\n" + _infoAppItemTable + "\n"
                  + " Found:\n" + _existingAppItemTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1188d97257d0df953125885518f6b476", "78245fcdf0af4f37ce3f67cfcbd98be9");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Only AppItem_table is watched, with no FTS shadow tables or views mapped onto it.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "AppItem_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // endTransaction sits in finally, so a failed delete is rolled back rather than leaving the
      // transaction open.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AppItem_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletion into the main file,
      // and VACUUM, which SQLite refuses inside a transaction, shrinks the file when WAL is off.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.isWriteAheadLoggingEnabled()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppItemDao.class, AppItemDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so any spec map passed in is ignored.
    final List<Migration> _autoMigrations = Arrays.asList();
    return _autoMigrations;
  }

  @Override
  public AppItemDao appItemDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each building one.
    if (_appItemDao != null) {
      return _appItemDao;
    } else {
      synchronized(this) {
        if(_appItemDao == null) {
          _appItemDao = new AppItemDaoImpl(this);
        }
        return _appItemDao;
      }
    }
  }
}
