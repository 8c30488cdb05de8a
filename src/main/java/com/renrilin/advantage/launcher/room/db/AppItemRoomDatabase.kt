package com.renrilin.advantage.launcher.room.db

import android.content.Context
import android.os.AsyncTask
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.renrilin.advantage.launcher.room.dao.AppItemDao
import com.renrilin.advantage.launcher.room.model.AppItem
import com.renrilin.advantage.launcher.tools.Utility

/**
 * Application item database, provides application level interface between database entity and DAO
 */
@Database(entities = [AppItem::class], version = 3, exportSchema = false)
abstract class AppItemRoomDatabase : RoomDatabase() {

    /**
     * Gives access to dao object for database
     * @return database interface data access object
     */
    abstract fun appItemDao(): AppItemDao

    /**
     * Schedules a background task that syncs the database with the filtered application list
     */
    fun requestCleanupTask() {
        // This uses INSTANCE rather than this object, so getDatabase must have been called first.
        val mAsyncTaskDao = INSTANCE!!.appItemDao()
        CleanUpAsyncTask(mAsyncTaskDao).execute()
    }

    /**
     * Deletes application item AsyncTask
     */
    private class DeleteAsyncTask internal constructor(private val mAsyncTaskDao: AppItemDao) : AsyncTask<AppItem, Void, AppItem>() {

        override fun doInBackground(vararg params: AppItem): AppItem {
            mAsyncTaskDao.delete(params[0])
            return params[0]
        }

        override fun onPostExecute(appItem: AppItem) {
        }
    }

    /**
     * Performs database cleanup in background thread
     */
    private class CleanUpAsyncTask internal constructor(private val mAsyncTaskDao: AppItemDao) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void): Void? {
            requestDataCleanup()
            return null
        }

        /**
         * If given application item exist in collection
         * @param item item to check for existance
         * @param collection collection of items
         * @return if item exist in collection
         */
        private fun existInCollection(item: AppItem?, collection: List<AppItem>?): Boolean {
            // Items match on package name, trimmed and case-insensitive, so " Com.Foo " matches
            // "com.foo". Null entries never match.
            for (itemId in collection!!) {
                // If any null then skip - no point checking
                if (itemId != null && item != null) {
                    if (itemId.packageName.trim { it <= ' ' }.equals(item.packageName.trim { it <= ' ' }, ignoreCase = true)) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Inserts the filtered application list and removes database items that are not in it
         */
        private fun requestDataCleanup() {
            // The stored rows are read before the insert, so newly added apps are never candidates
            // for deletion.
            val appDbItems = mAsyncTaskDao.allAppItemsRawQuery
            val appItems = Utility.getFilteredAppList(context)

            // The filtered list is inserted first, and then rows missing from it are removed.
            mAsyncTaskDao.insertAllIgnoreExisting(appItems)

            // Remove from database applications that are not in viewable list anymore
            for (item in appDbItems) {
                if (!existInCollection(item, appItems)) {
                    // Each stale row gets its own delete task.
                    val databaseTask = DeleteAsyncTask(mAsyncTaskDao)
                    databaseTask.execute(item)
                }
            }
        }
    }

    /**
     * Holds the database singleton and the context used by the background tasks
     */
    companion object {

        /**
         * This holds the last context passed to getDatabase, and the background tasks use it to
         * build the filtered app list.
         */
        private var context: Context? = null
        private var INSTANCE: AppItemRoomDatabase? = null

        /**
         * Synchronized means of obtaining a database
         * @param context application context
         * @return database singleton reference
         */
        fun getDatabase(context: Context): AppItemRoomDatabase {
            // The context is replaced on every call, even when the instance already exists.
            Companion.context = context
            // The outer check skips the lock once the database is built. The inner check stops two
            // threads from each building an instance.
            if (INSTANCE == null) {
                synchronized(AppItemRoomDatabase::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = Room.databaseBuilder(context.applicationContext, AppItemRoomDatabase::class.java, "appItem_database")
                                .fallbackToDestructiveMigration()
                                .addCallback(sRoomDatabaseCallback)
                                .build()
                    }
                }
            }
            return INSTANCE!!
        }

        /**
         * Database callback that adds no behaviour of its own
         */
        private val sRoomDatabaseCallback = object : RoomDatabase.Callback() {
        }
    }

    /**
     * Pre-populates the database with the filtered application list
     */
    private class PopulateAsyncTask internal constructor(db: AppItemRoomDatabase) : AsyncTask<Void, Void, Void>() {

        private val mDao: AppItemDao = db.appItemDao()

        override fun doInBackground(vararg params: Void): Void? {

            val appItems = Utility.getFilteredAppList(context)
            mDao.insertAllIgnoreExisting(appItems)

            return null
        }
    }
}
