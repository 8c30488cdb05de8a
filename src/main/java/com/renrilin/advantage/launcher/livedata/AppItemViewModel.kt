package com.renrilin.advantage.launcher.livedata

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renrilin.advantage.launcher.room.model.AppItem

/**
 * View Model, container for not view related data. Provides bridge between database repository and fragment.
 */
class AppItemViewModel(application: Application): AndroidViewModel(application) {

    private val repository = AppItemRepository(application)
    /**
     * This is taken once when the model is built, so every caller of getItems gets the same
     * LiveData.
     */
    private val items = repository.allItems

    /**
     * Returns back packages list
     * @return packages list
     */
    fun getItems(): LiveData<List<AppItem>> {
        return items
    }

    /**
     * Inserst single app item into database
     */
    fun insert(item: AppItem?) {
        repository.insert(item)
    }

    /**
     * Inserts multiple item into database
     * @param appItemList items to insert
     */
    fun insertAll(appItemList: List<AppItem>) {
        // Each item gets its own insert task rather than a single batch.
        for(item in appItemList) {
            repository.insert(item)
        }
    }

    /**
     * Request database cleanup - remvoes items that are no longer of interest
     */
    fun cleanup() {
        repository.requestCleanup()
    }

}
