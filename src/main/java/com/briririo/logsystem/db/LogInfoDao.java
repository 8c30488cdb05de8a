/*
 * Declares the Room operations on log_info: reads as a cursor, a list, a count or a LiveData
 * count, replacing inserts, deletes by entity, and a suspending clear-all. LogInfoDaoImpl supplies
 * the bodies.
 */
package com.briririo.logsystem.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.log.bean.LogFileBean;

@Dao
public interface LogInfoDao {

  @Query("SELECT * FROM log_info")
  @Nullable Cursor queryAllCursor();

  @NonNull
  @Query("SELECT * FROM log_info")
  List<LogFileBean> getAll();

  @Query("SELECT COUNT(1) FROM log_info")
  int count();

  @Query("SELECT COUNT(*) FROM log_info")
  @NonNull LiveData<Integer> observeCount();

  /**
   * REPLACE means a bean whose occurTime already has a row overwrites that row instead of failing.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(@NonNull LogFileBean bean);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAll(@NonNull LogFileBean... beans);

  /**
   * Room matches deletes on the primary key, so only occurTime decides which row goes.
   */
  @Delete
  void delete(@NonNull LogFileBean bean);

  @Delete
  void deleteList(@NonNull List<LogFileBean> bean);

  /**
   * Suspend form as seen from Java: the caller passes a continuation, and the returned Object is
   * either Unit or a suspension marker.
   */
  @Query("DELETE FROM log_info")
  @Nullable Object clearAll(@NonNull Continuation<? super Unit> cont);

}
