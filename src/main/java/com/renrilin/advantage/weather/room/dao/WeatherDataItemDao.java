/*
 * Room DAO contract for WeatherDataItem_table: single and bulk inserts that replace conflicting
 * rows, a single insert that keeps the stored row, a full delete, and an observable read ordered
 * by name.
 */
package com.renrilin.advantage.weather.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.renrilin.advantage.weather.room.model.observations.WeatherDataItem;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@Dao
public interface WeatherDataItemDao {
    // onConflict 1: replace the existing row
    @Insert(
            onConflict = 1
    )
    void insert(@Nullable WeatherDataItem weatherDataItem);

    // onConflict 5: keep the existing row and ignore the new one
    @Insert(
            onConflict = 5
    )
    void insertOnlyWhenEmpty(@Nullable WeatherDataItem weatherDataItem);

    /**
     * Removes every row; there is no filter.
     */
    @Query("DELETE FROM WeatherDataItem_table")
    void deleteAll();

    /**
     * The LiveData emits the whole list again, ordered by name, whenever the table changes.
     */
    @Query("SELECT * from WeatherDataItem_table ORDER BY name ASC")
    @Nullable
    LiveData<List<WeatherDataItem>> getAllWeatherItems();

    /**
     * Uses the same replace rule as insert for each item in the list.
     */
    @Insert(
            onConflict = 1
    )
    void insertAll(@Nullable List<WeatherDataItem> weatherDataItemList);
}
