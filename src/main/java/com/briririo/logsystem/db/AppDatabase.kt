/*
 * Declares the Room database that stores LogFileBean rows and hands out one shared instance, which
 * is built lazily under a lock; logDao returns the DAO that Room generates for it.
 */
package com.briririo.logsystem.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.log.bean.LogFileBean

/**
 * 数据库，单例模式构建，建立数据库连接
 */
@Database(entities = [LogFileBean::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    companion object {
        private var instance: AppDatabase? = null
        private val LOCK = Any()
        /**
         * 建立数据库连接
         */
        fun getDatabase(context: Context): AppDatabase {
            // The null check and the build both run while holding LOCK, so concurrent first calls
            // build at most one database; later calls return the cached one and ignore their
            // context argument.
            synchronized(LOCK) {
                if (null == instance) {
                    instance = Room.databaseBuilder(
                        context,
                        AppDatabase::class.java,
                        "log_files.db"
                    )
                        .build()
                }
                return instance!!
            }
        }

        /**
         * 销毁AppDatabase实例
         */
        fun destroyInstance() {
            instance = null
        }
    }

    /**
     * 获得 LogInfoDao 对象
     */
    abstract fun logDao(): LogInfoDao
}
