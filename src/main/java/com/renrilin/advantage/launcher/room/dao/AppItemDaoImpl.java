/*
 * Implements AppItemDao on a RoomDatabase, with every write running inside its own transaction.
 * Two insert adapters share the same column binding and differ only in their conflict clause,
 * REPLACE or IGNORE. A delete adapter matches rows by packageName, and one shared DELETE statement
 * is reused by deleteAll. Both reads map each cursor row to an AppItem through the same column
 * lookup. getAllAppItems wraps the query in LiveData that reruns whenever AppItem_table is
 * invalidated, while getAllAppItemsRawQuery runs once on the calling thread. All adapters are
 * built in the constructor against the given database.
 */
package com.renrilin.advantage.launcher.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.renrilin.advantage.launcher.room.model.AppItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class AppItemDaoImpl implements AppItemDao {
  /**
   * Database that every adapter, transaction and query in this class goes through.
   */
  private final RoomDatabase __db;

  /**
   * REPLACE adapter, used only by insert.
   */
  private final EntityInsertionAdapter<AppItem> __insertionAdapterOfAppItem;

  /**
   * IGNORE adapter, used by both insertIgnoreExisting and insertAllIgnoreExisting.
   */
  private final EntityInsertionAdapter<AppItem> __insertionAdapterOfAppItem_1;

  private final EntityDeletionOrUpdateAdapter<AppItem> __deletionAdapterOfAppItem;

  /**
   * Pooled statement that deleteAll acquires, then releases after each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppItemDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppItem = new EntityInsertionAdapter<AppItem>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict, SQLite removes the existing row and inserts the new one, so
        // every column takes the new item's values.
        return "INSERT OR REPLACE INTO `AppItem_table` (`packageName`,`icon`,`name`,`category`,`isShown`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AppItem entity) {
        if (entity.packageName == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.packageName);
        }
        if (entity.icon == null) {
          statement.bindNull(2);
        } else {
          statement.bindBlob(2, entity.icon);
        }
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        if (entity.category == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.category);
        }
        // isShown is a primitive boolean, so it is never null and is stored as an integer, for
        // example true becomes 1.
        final int _tmp = entity.isShown ? 1 : 0;
        statement.bindLong(5, (long) _tmp);
      }
    };
    this.__insertionAdapterOfAppItem_1 = new EntityInsertionAdapter<AppItem>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict the new row is skipped and the existing row is left exactly as
        // it was.
        return "INSERT OR IGNORE INTO `AppItem_table` (`packageName`,`icon`,`name`,`category`,`isShown`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AppItem entity) {
        if (entity.packageName == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.packageName);
        }
        if (entity.icon == null) {
          statement.bindNull(2);
        } else {
          statement.bindBlob(2, entity.icon);
        }
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        if (entity.category == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.category);
        }
        final int _tmp = entity.isShown ? 1 : 0;
        statement.bindLong(5, (long) _tmp);
      }
    };
    this.__deletionAdapterOfAppItem = new EntityDeletionOrUpdateAdapter<AppItem>(__db) {
      @Override
      public String createQuery() {
        // Only packageName is bound; the item's other fields play no part in matching. A null
        // packageName binds NULL, and in SQL "= NULL" matches no row, so nothing is deleted.
        return "DELETE FROM `AppItem_table` WHERE `packageName` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AppItem entity) {
        if (entity.packageName == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.packageName);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppItem_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AppItem appItem) {
    // Throws if called from within a suspending transaction, where this blocking call is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppItem.insert(appItem);
      // Marks the transaction successful only after the insert returns. If the insert throws, this
      // line is skipped and endTransaction in the finally block rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertIgnoreExisting(final AppItem appItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppItem_1.insert(appItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllIgnoreExisting(final List<AppItem> appItemList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction. Conflicting rows are skipped one by one, but
      // an exception rolls back every row. An empty list commits an empty transaction.
      __insertionAdapterOfAppItem_1.insert(appItemList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AppItem appItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is dropped here.
      __deletionAdapterOfAppItem.handle(appItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it returns to the pool even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<AppItem>> getAllAppItems() {
    final String _sql = "SELECT * from AppItem_table ORDER BY name ASC";
    // Acquired with 0 arguments because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room reruns the callable after each invalidation of AppItem_table while the LiveData is
    // observed; false means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"AppItem_table"}, false, new Callable<List<AppItem>>() {
      @Override
      public List<AppItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order of columns in SELECT * does not matter. A
          // missing column throws IllegalArgumentException.
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfIsShown = CursorUtil.getColumnIndexOrThrow(_cursor, "isShown");
          // Sized from the row count up front so the list does not grow while rows are added.
          final List<AppItem> _result = new ArrayList<AppItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AppItem _item;
            final String _tmpPackageName;
            if (_cursor.isNull(_cursorIndexOfPackageName)) {
              _tmpPackageName = null;
            } else {
              _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            }
            final byte[] _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final boolean _tmpIsShown;
            final int _tmp;
            // isShown is read as an int, and any nonzero value maps to true, for example 1 gives
            // true and 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfIsShown);
            _tmpIsShown = _tmp != 0;
            _item = new AppItem(_tmpPackageName,_tmpIcon,_tmpName,_tmpCategory,_tmpIsShown);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, but _statement is kept because the LiveData may
          // run the query again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only once the callable itself is finalized, since reruns reuse
        // it until then.
        _statement.release();
      }
    });
  }

  @Override
  public List<AppItem> getAllAppItemsRawQuery() {
    final String _sql = "SELECT * from AppItem_table ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike getAllAppItems, this blocks the calling thread for the whole query.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfIsShown = CursorUtil.getColumnIndexOrThrow(_cursor, "isShown");
      final List<AppItem> _result = new ArrayList<AppItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppItem _item;
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final byte[] _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final boolean _tmpIsShown;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsShown);
        _tmpIsShown = _tmp != 0;
        _item = new AppItem(_tmpPackageName,_tmpIcon,_tmpName,_tmpCategory,_tmpIsShown);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released immediately because this statement is used exactly once.
      _statement.release();
    }
  }

  /**
   * No type converters are needed: every column is a String, a byte[] or a boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
