/*
 * Caches one MasterData together with the file it came from, and hands the same object to every
 * caller. Callers change it in place and save it through DataPersister. A missing file gives a
 * fresh MasterData that is cached but not written.
 */
package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.ModelMerge
import java.io.File

/**
 * The wall tablet's one MasterData: read once from its file in the app's files directory, then kept
 * in memory (read again when asked for another app's file). Callers lock on this class while they read, change and save it.
 */
object DataRepository {
    private var masterData: MasterData? = null
    private var loadedFrom: File? = null

    internal fun file(context: Context) = File(context.filesDir, "masterData.json")

    @JvmStatic
    @Synchronized
    fun getMasterData(context: Context): MasterData {
        val f = file(context)
        // The cache holds only for the same file. A context with another files directory reloads
        // the data and replaces the cache.
        masterData?.takeIf { f == loadedFrom }?.let { return it }
        // Gson returns null for an empty file, which also falls back to a new MasterData.
        val loaded = if (f.exists()) ModelMerge.gson.fromJson(f.readText(), MasterData::class.java) else null
        // Set even when the file was missing, so later calls return the cached default instead of
        // checking the disk again.
        loadedFrom = f
        return (loaded ?: MasterData()).also { masterData = it }
    }

    @JvmStatic
    fun getInstance() = this

    /** Tells the screens that the stored MasterData changed. */
    fun notifyDataChanged() = SnapshotNotifier.notifyChanged(MyApp.appContext)

    /** The names other parts use for the same stored MasterData. */
    object UartStoreFactory {
        // All three return the same cached object as getMasterData.
        @JvmStatic
        fun getInstance(context: Context): MasterData = getMasterData(context)

        @JvmStatic
        fun get(context: Context): MasterData = getMasterData(context)

        @JvmStatic
        fun getDataStore(context: Context): MasterData = getMasterData(context)
    }
}
