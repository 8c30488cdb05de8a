/*
 * Implements the weather item DAO on Room's RoomDatabase. Two insertion adapters bind a
 * WeatherDataItem's twenty fields to the positional parameters of an INSERT OR REPLACE or an
 * INSERT OR IGNORE statement, a shared statement clears the table, and a query maps every row back
 * into a new WeatherDataItem. Each write checks Room's suspending-transaction guard, opens a
 * transaction, marks it successful only after the write returns and ends it in a finally block, so
 * a failing write is rolled back. The read side returns LiveData that the invalidation tracker
 * re-queries when WeatherDataItem_table changes. The column order in the SQL, the bind indices and
 * the cursor column names must stay in step.
 */
package com.renrilin.advantage.weather.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.renrilin.advantage.weather.room.model.observations.WeatherDataItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class WeatherDataItemDaoImpl implements WeatherDataItemDao {
    /**
     * Database that every adapter and statement is built against; it also supplies the
     * transactions and the invalidation tracker.
     */
    private final RoomDatabase __db;

    /**
     * Replacing adapter, shared by insert and insertAll.
     */
    private final EntityInsertionAdapter<WeatherDataItem> __insertionAdapterOfWeatherDataItem;

    /**
     * Ignoring adapter, used only by insertOnlyWhenEmpty.
     */
    private final EntityInsertionAdapter<WeatherDataItem> __insertionAdapterOfWeatherDataItem_1;

    /**
     * Reusable DELETE statement; each acquire must be paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Creates the three statement holders once, so every later call reuses them instead of
     * rebuilding the SQL text.
     */
    public WeatherDataItemDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWeatherDataItem = new EntityInsertionAdapter<WeatherDataItem>(__db) {
            @Override
            public String createQuery() {
                // Twenty columns and twenty placeholders: placeholder n takes the nth listed
                // column, so bind below must use the same numbering. On a constraint conflict
                // SQLite removes the clashing row and inserts the new one.
                return "INSERT OR REPLACE INTO `WeatherDataItem_table` (`local_date_time_full`,`name`,`sort_order`,`wmo`,`history_product`,`local_date_time`,`aifstime_utc`,`lat`,`lon`,`cloud`,`cloud_type`,`gust_kt`,`press_tend`,`rain_trace`,`sea_state`,`swell_dir_worded`,`vis_km`,`weather`,`wind_dir`,`wind_spd_kt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final WeatherDataItem value) {
                // Every field repeats this null check: passing a null Integer or Double straight
                // to bindLong or bindDouble would throw NullPointerException on unboxing, so
                // absent values are stored as SQL NULL instead.
                if (value.localDateTimeFull == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.localDateTimeFull);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.sortOrder == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.sortOrder);
                }
                if (value.wmo == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.wmo);
                }
                if (value.historyProduct == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.historyProduct);
                }
                if (value.localDateTime == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.localDateTime);
                }
                if (value.aifstimeUtc == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.aifstimeUtc);
                }
                // Coordinates are stored as REAL values; a null lat or lon stays NULL and is not
                // turned into 0.0.
                if (value.lat == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindDouble(8, value.lat);
                }
                if (value.lon == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindDouble(9, value.lon);
                }
                if (value.cloud == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.cloud);
                }
                if (value.cloudType == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.cloudType);
                }
                if (value.gustKt == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.gustKt);
                }
                if (value.pressTend == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.pressTend);
                }
                if (value.rainTrace == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.rainTrace);
                }
                if (value.seaState == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.seaState);
                }
                if (value.swellDirWorded == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.swellDirWorded);
                }
                if (value.visKm == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.visKm);
                }
                if (value.weather == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.weather);
                }
                if (value.windDir == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.windDir);
                }
                if (value.windSpdKt == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, value.windSpdKt);
                }
            }
        };
        // Binding is identical to the first adapter and only the conflict clause differs, so any
        // column change has to be made in both adapters.
        this.__insertionAdapterOfWeatherDataItem_1 = new EntityInsertionAdapter<WeatherDataItem>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE: a row that would break a constraint is skipped without error and the
                // stored row is left as it was.
                return "INSERT OR IGNORE INTO `WeatherDataItem_table` (`local_date_time_full`,`name`,`sort_order`,`wmo`,`history_product`,`local_date_time`,`aifstime_utc`,`lat`,`lon`,`cloud`,`cloud_type`,`gust_kt`,`press_tend`,`rain_trace`,`sea_state`,`swell_dir_worded`,`vis_km`,`weather`,`wind_dir`,`wind_spd_kt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final WeatherDataItem value) {
                if (value.localDateTimeFull == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.localDateTimeFull);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.sortOrder == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.sortOrder);
                }
                if (value.wmo == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.wmo);
                }
                if (value.historyProduct == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.historyProduct);
                }
                if (value.localDateTime == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.localDateTime);
                }
                if (value.aifstimeUtc == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.aifstimeUtc);
                }
                if (value.lat == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindDouble(8, value.lat);
                }
                if (value.lon == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindDouble(9, value.lon);
                }
                if (value.cloud == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.cloud);
                }
                if (value.cloudType == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.cloudType);
                }
                if (value.gustKt == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.gustKt);
                }
                if (value.pressTend == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.pressTend);
                }
                if (value.rainTrace == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.rainTrace);
                }
                if (value.seaState == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.seaState);
                }
                if (value.swellDirWorded == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.swellDirWorded);
                }
                if (value.visKm == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.visKm);
                }
                if (value.weather == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.weather);
                }
                if (value.windDir == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.windDir);
                }
                if (value.windSpdKt == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, value.windSpdKt);
                }
            }
        };
        // Holder for the table-wide delete, acquired and released by deleteAll.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM WeatherDataItem_table";
            }
        };
    }

    @Override
    public void insert(final WeatherDataItem weatherDataItem) {
        // Room's check that this blocking method is not called from inside a suspending
        // transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Binds the item and executes the replacing insert once.
            __insertionAdapterOfWeatherDataItem.insert(weatherDataItem);
            // Without this mark endTransaction rolls the insert back, so it must come after the
            // write and stay inside the try block.
            __db.setTransactionSuccessful();
        } finally {
            // Runs both on success and on exception; an unmarked transaction is rolled back, and
            // the exception still reaches the caller.
            __db.endTransaction();
        }
    }

    @Override
    public void insertOnlyWhenEmpty(final WeatherDataItem weatherDataItem) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Same transaction pattern, but when the new item clashes with a stored row on a
            // constraint, the table afterwards still holds the stored row's values.
            __insertionAdapterOfWeatherDataItem_1.insert(weatherDataItem);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction opens and released only in the finally
        // block, so it is returned even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The count of deleted rows that this returns is not used; an empty table simply
            // deletes zero rows.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Hands the statement back after the transaction has ended, so the next deleteAll can
            // reuse it.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public LiveData<List<WeatherDataItem>> getAllWeatherItems() {
        // Same SQL as the @Query on the interface.
        final String _sql = "SELECT * from WeatherDataItem_table ORDER BY name ASC";
        // Takes a pooled query with zero bind arguments. The callable keeps it for the life of the
        // LiveData rather than releasing it after one run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Observes one table: while the LiveData is active, the callable runs again whenever the
        // tracker reports a change to WeatherDataItem_table. The false argument means the query is
        // not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"WeatherDataItem_table"}, false, new Callable<List<WeatherDataItem>>() {
            @Override
            public List<WeatherDataItem> call() throws Exception {
                // Runs the query again on each recompute; the cursor is closed in the finally
                // block even if mapping throws.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run; a missing column throws
                    // IllegalArgumentException instead of reading the wrong data.
                    final int _cursorIndexOfLocalDateTimeFull = CursorUtil.getColumnIndexOrThrow(_cursor, "local_date_time_full");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
                    final int _cursorIndexOfWmo = CursorUtil.getColumnIndexOrThrow(_cursor, "wmo");
                    final int _cursorIndexOfHistoryProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "history_product");
                    final int _cursorIndexOfLocalDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "local_date_time");
                    final int _cursorIndexOfAifstimeUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "aifstime_utc");
                    final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
                    final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
                    final int _cursorIndexOfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud");
                    final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
                    final int _cursorIndexOfGustKt = CursorUtil.getColumnIndexOrThrow(_cursor, "gust_kt");
                    final int _cursorIndexOfPressTend = CursorUtil.getColumnIndexOrThrow(_cursor, "press_tend");
                    final int _cursorIndexOfRainTrace = CursorUtil.getColumnIndexOrThrow(_cursor, "rain_trace");
                    final int _cursorIndexOfSeaState = CursorUtil.getColumnIndexOrThrow(_cursor, "sea_state");
                    final int _cursorIndexOfSwellDirWorded = CursorUtil.getColumnIndexOrThrow(_cursor, "swell_dir_worded");
                    final int _cursorIndexOfVisKm = CursorUtil.getColumnIndexOrThrow(_cursor, "vis_km");
                    final int _cursorIndexOfWeather = CursorUtil.getColumnIndexOrThrow(_cursor, "weather");
                    final int _cursorIndexOfWindDir = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_dir");
                    final int _cursorIndexOfWindSpdKt = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_spd_kt");
                    // Presized to the row count; an empty table yields an empty list, not null.
                    final List<WeatherDataItem> _result = new ArrayList<WeatherDataItem>(_cursor.getCount());
                    // Rows arrive sorted by name ascending, and SQLite places NULL names first in
                    // that order.
                    while (_cursor.moveToNext()) {
                        final WeatherDataItem _item;
                        _item = new WeatherDataItem();
                        // Each column is checked for NULL before it is read, so a stored NULL
                        // comes back as a null field and is not read as a string or number.
                        if (_cursor.isNull(_cursorIndexOfLocalDateTimeFull)) {
                            _item.localDateTimeFull = null;
                        } else {
                            _item.localDateTimeFull = _cursor.getString(_cursorIndexOfLocalDateTimeFull);
                        }
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _item.name = null;
                        } else {
                            _item.name = _cursor.getString(_cursorIndexOfName);
                        }
                        // Without this check a NULL sort_order would be read through getInt as a
                        // number, and a missing value could no longer be told apart from a real
                        // one.
                        if (_cursor.isNull(_cursorIndexOfSortOrder)) {
                            _item.sortOrder = null;
                        } else {
                            // Integer columns come back through getInt, the counterpart of the
                            // bindLong used on insert; lat and lon come back through getDouble.
                            _item.sortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
                        }
                        if (_cursor.isNull(_cursorIndexOfWmo)) {
                            _item.wmo = null;
                        } else {
                            _item.wmo = _cursor.getInt(_cursorIndexOfWmo);
                        }
                        if (_cursor.isNull(_cursorIndexOfHistoryProduct)) {
                            _item.historyProduct = null;
                        } else {
                            _item.historyProduct = _cursor.getString(_cursorIndexOfHistoryProduct);
                        }
                        if (_cursor.isNull(_cursorIndexOfLocalDateTime)) {
                            _item.localDateTime = null;
                        } else {
                            _item.localDateTime = _cursor.getString(_cursorIndexOfLocalDateTime);
                        }
                        if (_cursor.isNull(_cursorIndexOfAifstimeUtc)) {
                            _item.aifstimeUtc = null;
                        } else {
                            _item.aifstimeUtc = _cursor.getString(_cursorIndexOfAifstimeUtc);
                        }
                        if (_cursor.isNull(_cursorIndexOfLat)) {
                            _item.lat = null;
                        } else {
                            _item.lat = _cursor.getDouble(_cursorIndexOfLat);
                        }
                        if (_cursor.isNull(_cursorIndexOfLon)) {
                            _item.lon = null;
                        } else {
                            _item.lon = _cursor.getDouble(_cursorIndexOfLon);
                        }
                        if (_cursor.isNull(_cursorIndexOfCloud)) {
                            _item.cloud = null;
                        } else {
                            _item.cloud = _cursor.getString(_cursorIndexOfCloud);
                        }
                        if (_cursor.isNull(_cursorIndexOfCloudType)) {
                            _item.cloudType = null;
                        } else {
                            _item.cloudType = _cursor.getString(_cursorIndexOfCloudType);
                        }
                        if (_cursor.isNull(_cursorIndexOfGustKt)) {
                            _item.gustKt = null;
                        } else {
                            _item.gustKt = _cursor.getInt(_cursorIndexOfGustKt);
                        }
                        if (_cursor.isNull(_cursorIndexOfPressTend)) {
                            _item.pressTend = null;
                        } else {
                            _item.pressTend = _cursor.getString(_cursorIndexOfPressTend);
                        }
                        if (_cursor.isNull(_cursorIndexOfRainTrace)) {
                            _item.rainTrace = null;
                        } else {
                            _item.rainTrace = _cursor.getString(_cursorIndexOfRainTrace);
                        }
                        if (_cursor.isNull(_cursorIndexOfSeaState)) {
                            _item.seaState = null;
                        } else {
                            _item.seaState = _cursor.getString(_cursorIndexOfSeaState);
                        }
                        if (_cursor.isNull(_cursorIndexOfSwellDirWorded)) {
                            _item.swellDirWorded = null;
                        } else {
                            _item.swellDirWorded = _cursor.getString(_cursorIndexOfSwellDirWorded);
                        }
                        if (_cursor.isNull(_cursorIndexOfVisKm)) {
                            _item.visKm = null;
                        } else {
                            _item.visKm = _cursor.getString(_cursorIndexOfVisKm);
                        }
                        if (_cursor.isNull(_cursorIndexOfWeather)) {
                            _item.weather = null;
                        } else {
                            _item.weather = _cursor.getString(_cursorIndexOfWeather);
                        }
                        if (_cursor.isNull(_cursorIndexOfWindDir)) {
                            _item.windDir = null;
                        } else {
                            _item.windDir = _cursor.getString(_cursorIndexOfWindDir);
                        }
                        if (_cursor.isNull(_cursorIndexOfWindSpdKt)) {
                            _item.windSpdKt = null;
                        } else {
                            _item.windSpdKt = _cursor.getInt(_cursorIndexOfWindSpdKt);
                        }
                        // A new WeatherDataItem is created for every row, so the emitted list
                        // never shares objects between recomputes.
                        _result.add(_item);
                    }
                    // This list becomes the LiveData's next value.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query only when the callable is garbage-collected, because the
            // LiveData may run the callable again at any time until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * The whole list is written in one transaction with replace semantics, so an exception part
     * way through rolls back the rows already inserted from that list. An empty list commits a
     * transaction that writes nothing.
     */
    @Override
    public void insertAll(final List<WeatherDataItem> weatherDataItemList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The adapter binds and executes the replacing statement once for each item, in list
            // order.
            __insertionAdapterOfWeatherDataItem.insert(weatherDataItemList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * No type converters are needed: every field maps directly to a SQLite type.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
