/*
 * Implements the log DAO on a RoomDatabase. The insert and delete-by-occurTime statements are set
 * up once in the constructor and reused, while each read acquires a pooled query, runs it through
 * DBUtil and maps columns by name back into LogFileBean. Blocking writes check they are not inside
 * a suspending transaction, then wrap the adapter call in a transaction. clearAll runs through
 * CoroutinesRoom instead. observeCount ties its query to the invalidation tracker, so the LiveData
 * recomputes when log_info changes.
 */
package com.briririo.logsystem.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.log.bean.LogFileBean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogInfoDaoImpl implements LogInfoDao {
  // Shared by every method for transactions, queries and invalidation tracking.
  private final RoomDatabase database;

  // The column order in its SQL must match the bind indices 1 to 20 used in bind.
  private final EntityInsertionAdapter<LogFileBean> insertionAdapter;

  // Binds only occurTime, the primary key.
  private final EntityDeletionOrUpdateAdapter<LogFileBean> deletionAdapter;

  // Pooled statement for clearAll. Each acquire must be matched by a release.
  private final SharedSQLiteStatement deleteAllStatement;

  public LogInfoDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<LogFileBean>(database) {
      @Override
      public String createQuery() {
        // On an occurTime clash, SQLite deletes the old row and inserts the new one, so the latest
        // bean wins.
        return "INSERT OR REPLACE INTO `log_info` (`resType`,`resCode`,`cmd`,`cmdTo`,`cmdFrom`,`cmdType`,`occurTime`,`spendTime`,`platform`,`platformVersion`,`carrier`,`operator`,`rssi`,`identity`,`cmdToVersion`,`cmdPara`,`resMsg`,`version`,`mobileModelType`,`relationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogFileBean value) {
        // resType, occurTime and spendTime are primitives and are bound directly. Each object
        // getter is checked first, so a null field is stored as SQL NULL instead of going to
        // bindString.
        stmt.bindLong(1, value.getResType());
        if (value.getResCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getResCode());
        }
        if (value.getCmd() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCmd());
        }
        if (value.getCmdTo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCmdTo());
        }
        if (value.getCmdFrom() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCmdFrom());
        }
        if (value.getCmdType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCmdType());
        }
        stmt.bindLong(7, value.getOccurTime());
        stmt.bindLong(8, value.getSpendTime());
        if (value.getPlatform() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPlatform());
        }
        if (value.getPlatformVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPlatformVersion());
        }
        if (value.getCarrier() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCarrier());
        }
        if (value.getOperator() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOperator());
        }
        // rssi is an Integer. The null check must come before bindLong, because unboxing a null
        // would throw NullPointerException.
        if (value.getRssi() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getRssi());
        }
        if (value.getIdentity() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getIdentity());
        }
        if (value.getCmdToVersion() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCmdToVersion());
        }
        if (value.getCmdPara() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCmdPara());
        }
        if (value.getResMsg() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getResMsg());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getVersion());
        }
        if (value.getMobileModelType() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getMobileModelType());
        }
        if (value.getRelationId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getRelationId());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LogFileBean>(database) {
      @Override
      public String createQuery() {
        // A bean deletes the row with the same occurTime, whatever its other fields hold.
        return "DELETE FROM `log_info` WHERE `occurTime` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogFileBean value) {
        stmt.bindLong(1, value.getOccurTime());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log_info";
        return _query;
      }
    };
  }

  // Used by AppDatabase_Impl.getRequiredTypeConverters to report that this DAO needs no
  // converters.
  public static List<Class<?>> emptyConverters() {
    return Collections.emptyList();
  }

  @Override
  public @NonNull LiveData<Integer> observeCount() {
    final String _sql = "SELECT COUNT(*) FROM log_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Recomputes whenever the tracker reports a change to log_info while the LiveData is active.
    // The false flag runs the callable outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{DbConstants.TABLE_NAME}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // Reads the single count column. A cursor with no row, or a NULL value, gives a null
          // Integer, whereas count() falls back to 0.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Every rerun of call() reuses the one pooled statement, so it goes back to the pool only
        // when the callable is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(LogFileBean... beans) {
    // Blocking DAO calls may not run inside a suspending transaction, so this check throws instead
    // of joining one.
    this.database.assertNotSuspendingTransaction();
    // All beans share one transaction: they are all written or none are. Example: beans with
    // occurTime 10, 10 and 20 leave two rows, and row 10 holds the second bean, since REPLACE
    // applies within the batch.
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(beans);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public @Nullable Cursor queryAllCursor() {
    final String _sql = "SELECT * FROM log_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The caller owns the returned cursor and must close it. The rows are not mapped into beans
    // here.
    final Cursor _result = database.query(_statement);
    return _result;
  }

  @Override
  public void insert(@NonNull LogFileBean bean) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // A single bean still gets its own transaction, so a failed write is rolled back.
      this.insertionAdapter.insert(bean);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public @Nullable Object clearAll(@NonNull Continuation<? super Unit> p1) {
    // The true flag runs the callable as a transaction on Room's coroutine side. The continuation
    // is resumed with Unit once the delete commits.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is released only after the transaction ends, so a later clearAll can
        // acquire it again.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteAllStatement.release(_stmt);
        }
      }
    }, p1);
  }

  @Override
  public void deleteList(@NonNull List<LogFileBean> bean) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Deletes each bean by occurTime inside the one transaction. A bean with no matching row
      // affects nothing and raises no error.
      this.deletionAdapter.handleMultiple(bean);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(1) FROM log_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // On an empty table COUNT(1) still returns one row holding 0. A cursor with no row also gives
    // 0.
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed, which returns the query to Room's pool.
      _statement.release();
    }
  }

  @Override
  public @NonNull List<LogFileBean> getAll() {
    final String _sql = "SELECT * FROM log_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Indices are looked up by name once, before the loop. If a column is missing,
      // getColumnIndexOrThrow throws rather than the loop reading the wrong column.
      final int _cursorIndexOfResType = CursorUtil.getColumnIndexOrThrow(_cursor, "resType");
      final int _cursorIndexOfResCode = CursorUtil.getColumnIndexOrThrow(_cursor, "resCode");
      final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
      final int _cursorIndexOfCmdTo = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdTo");
      final int _cursorIndexOfCmdFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdFrom");
      final int _cursorIndexOfCmdType = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdType");
      final int _cursorIndexOfOccurTime = CursorUtil.getColumnIndexOrThrow(_cursor, "occurTime");
      final int _cursorIndexOfSpendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "spendTime");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfPlatformVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "platformVersion");
      final int _cursorIndexOfCarrier = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier");
      final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfCmdToVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdToVersion");
      final int _cursorIndexOfCmdPara = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdPara");
      final int _cursorIndexOfResMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "resMsg");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfMobileModelType = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileModelType");
      final int _cursorIndexOfRelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "relationId");
      // Sized to the row count up front, so the list does not grow while rows are added.
      final List<LogFileBean> _result = new ArrayList<LogFileBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LogFileBean _item;
        final int _tmpResType;
        // NOT NULL columns are read directly. Each nullable column is checked with isNull first.
        _tmpResType = _cursor.getInt(_cursorIndexOfResType);
        final String _tmpResCode;
        if (_cursor.isNull(_cursorIndexOfResCode)) {
          _tmpResCode = null;
        } else {
          _tmpResCode = _cursor.getString(_cursorIndexOfResCode);
        }
        final String _tmpCmd;
        if (_cursor.isNull(_cursorIndexOfCmd)) {
          _tmpCmd = null;
        } else {
          _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        }
        final String _tmpCmdTo;
        if (_cursor.isNull(_cursorIndexOfCmdTo)) {
          _tmpCmdTo = null;
        } else {
          _tmpCmdTo = _cursor.getString(_cursorIndexOfCmdTo);
        }
        final String _tmpCmdFrom;
        if (_cursor.isNull(_cursorIndexOfCmdFrom)) {
          _tmpCmdFrom = null;
        } else {
          _tmpCmdFrom = _cursor.getString(_cursorIndexOfCmdFrom);
        }
        final String _tmpCmdType;
        if (_cursor.isNull(_cursorIndexOfCmdType)) {
          _tmpCmdType = null;
        } else {
          _tmpCmdType = _cursor.getString(_cursorIndexOfCmdType);
        }
        final long _tmpOccurTime;
        _tmpOccurTime = _cursor.getLong(_cursorIndexOfOccurTime);
        final long _tmpSpendTime;
        _tmpSpendTime = _cursor.getLong(_cursorIndexOfSpendTime);
        final String _tmpPlatform;
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _tmpPlatform = null;
        } else {
          _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        }
        final String _tmpPlatformVersion;
        if (_cursor.isNull(_cursorIndexOfPlatformVersion)) {
          _tmpPlatformVersion = null;
        } else {
          _tmpPlatformVersion = _cursor.getString(_cursorIndexOfPlatformVersion);
        }
        final String _tmpCarrier;
        if (_cursor.isNull(_cursorIndexOfCarrier)) {
          _tmpCarrier = null;
        } else {
          _tmpCarrier = _cursor.getString(_cursorIndexOfCarrier);
        }
        final String _tmpOperator;
        if (_cursor.isNull(_cursorIndexOfOperator)) {
          _tmpOperator = null;
        } else {
          _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
        }
        final Integer _tmpRssi;
        // getInt would return 0 for NULL, so the check keeps a missing rssi apart from a real 0.
        if (_cursor.isNull(_cursorIndexOfRssi)) {
          _tmpRssi = null;
        } else {
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
        }
        final String _tmpIdentity;
        if (_cursor.isNull(_cursorIndexOfIdentity)) {
          _tmpIdentity = null;
        } else {
          _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        }
        final String _tmpCmdToVersion;
        if (_cursor.isNull(_cursorIndexOfCmdToVersion)) {
          _tmpCmdToVersion = null;
        } else {
          _tmpCmdToVersion = _cursor.getString(_cursorIndexOfCmdToVersion);
        }
        final String _tmpCmdPara;
        if (_cursor.isNull(_cursorIndexOfCmdPara)) {
          _tmpCmdPara = null;
        } else {
          _tmpCmdPara = _cursor.getString(_cursorIndexOfCmdPara);
        }
        final String _tmpResMsg;
        if (_cursor.isNull(_cursorIndexOfResMsg)) {
          _tmpResMsg = null;
        } else {
          _tmpResMsg = _cursor.getString(_cursorIndexOfResMsg);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpMobileModelType;
        if (_cursor.isNull(_cursorIndexOfMobileModelType)) {
          _tmpMobileModelType = null;
        } else {
          _tmpMobileModelType = _cursor.getString(_cursorIndexOfMobileModelType);
        }
        final String _tmpRelationId;
        if (_cursor.isNull(_cursorIndexOfRelationId)) {
          _tmpRelationId = null;
        } else {
          _tmpRelationId = _cursor.getString(_cursorIndexOfRelationId);
        }
        // Arguments follow the LogFileBean constructor's order, which here matches the table's
        // column order.
        _item = new LogFileBean(_tmpResType,_tmpResCode,_tmpCmd,_tmpCmdTo,_tmpCmdFrom,_tmpCmdType,_tmpOccurTime,_tmpSpendTime,_tmpPlatform,_tmpPlatformVersion,_tmpCarrier,_tmpOperator,_tmpRssi,_tmpIdentity,_tmpCmdToVersion,_tmpCmdPara,_tmpResMsg,_tmpVersion,_tmpMobileModelType,_tmpRelationId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(@NonNull LogFileBean bean) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Removes the row with this bean's occurTime. If there is none, nothing changes and the
      // transaction still commits.
      this.deletionAdapter.handle(bean);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
