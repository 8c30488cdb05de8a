package com.renrilin.advantage.launcher.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.renrilin.advantage.launcher.room.model.AppItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface AppItemDao {

    /**
     * Removes every row and leaves the table itself in place.
     */
    @Query("DELETE FROM AppItem_table")
    void deleteAll();

    /**
     * If we get an insert conflict (ie the row exists) then replace it.
     * @param item An entity to insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@Nullable AppItem item);

    /**
     * If we get an insert conflict (ie the row exists) then ignore it, leaving the existing db row
     * exactly as it is.
     * @param item An entity to insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIgnoreExisting(@Nullable AppItem item);

    /**
     * If we get an insert conflict (ie the row exists) then ignore it, leaving the existing db row
     * exactly as it is.
     * @param items Array of entities to insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAllIgnoreExisting(@Nullable List<AppItem> items);

    /**
     * Matches on packageName only, so the other fields of the passed item need not equal the
     * stored row.
     */
    @Delete
    void delete(@Nullable AppItem appItem);

    // must return sorted by name ascending
    @Query("SELECT * from AppItem_table ORDER BY name ASC")
    @NotNull
    LiveData<List<AppItem>> getAllAppItems();

    // must return sorted by name ascending
    @Query("SELECT * from AppItem_table ORDER BY name ASC")
    @NotNull
    List<AppItem> getAllAppItemsRawQuery();
}
