package com.renrilin.advantage.launcher.livedata

import android.app.Application
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import com.renrilin.advantage.launcher.room.dao.AppItemDao
import com.renrilin.advantage.launcher.room.db.AppItemRoomDatabase
import com.renrilin.advantage.launcher.room.model.AppItem

/**
 * Layer between view model and app item room database abstracting away
 * database calls issued by view model.
 */
class AppItemRepository(application: Application) {

    private val database: AppItemRoomDatabase
    private val dao: AppItemDao

    /**
     * Provides list of all applications
     * @return list of applications available in database
     */
    val allItems: LiveData<List<AppItem>>

    /**
     * All members share the one database instance returned by getDatabase.
     */
    init {
        database = AppItemRoomDatabase.getDatabase(application)
        dao = database.appItemDao()
        // This is read once here, and later database changes reach observers through the same
        // LiveData.
        allItems = dao.allAppItems
    }

    /**
     * Inserts single app item into database
     * @param item inserted app item
     */
    fun insert(item: AppItem?) {
        // Each call starts a new background task, so the insert does not run on the calling
        // thread.
        InsertAsyncTask(dao).execute(item)
    }

    /**
     * Requests database cleanup background task
     */
    fun requestCleanup() {
        database.requestCleanupTask()
    }

    /**
     * App Item async task to insert one record into database
     */
    private class InsertAsyncTask internal constructor(private val dao: AppItemDao?) : AsyncTask<AppItem, Void, Void>() {

        override fun doInBackground(vararg params: AppItem): Void? {
            // Only the first argument is inserted, and any others are ignored.
            dao!!.insert(params[0])
            return null
        }

    }
}
