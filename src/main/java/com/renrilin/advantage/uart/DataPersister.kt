/*
 * Serialises MasterData to the file that DataRepository names, under the DataRepository class
 * lock. merge handles data from the companion service app: it reads the stored data and applies a
 * change. It saves only when the change returns true, then notifies the screens after the lock is
 * released. Both flags live in the companion object, so every DataPersister shares them.
 */
package com.renrilin.advantage.uart

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.ModelMerge
import com.renrilin.advantage.data.SystemData
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/** Writes the wall tablet's MasterData to its file; the reason names the change in the log. */
class DataPersister private constructor(private val context: Context) {

    /** While set, a system received from the network is marked needsUpdate (MasterStore). */
    val isFunctioningDataUpdateEnabled: AtomicBoolean get() = functioningDataUpdateEnabled

    /**
     * Overwrites the whole file with the Gson JSON of the given MasterData; nothing is merged with
     * what is already on disk.
     */
    fun save(masterData: MasterData, reason: String) {
        Timber.d("Saving master data: %s", reason)
        synchronized(DataRepository::class.java) {
            DataRepository.file(context).writeText(ModelMerge.gson.toJson(masterData))
        }
    }

    /** Writes the stored MasterData as it stands. */
    fun persist() = synchronized(DataRepository::class.java) {
        // The lock is taken here and again in save. It is re-entrant, so the nested block does not
        // wait.
        save(DataRepository.getMasterData(context), "persist")
    }

    /** Hands the stored MasterData to the screens again and asks the boards for their state. */
    fun requestUpdate() {
        SnapshotNotifier.notifyChanged(context)
        // The screens get the current data at once. The frame only asks the boards, and nothing
        // here waits for their answer.
        CanBus.instance.send(context, HandlerAircon.getInstance(context).buildCanAirconRequest())
    }

    /** The companion service app's own details (JSON of system fields, e.g. aaServiceRev). */
    fun updateServiceInfo(context: Context, json: String) =
        merge(context, "aaServiceInfo") { it.system.update(ModelMerge.gson.fromJson(json, SystemData::class.java)) }

    /** A backup the companion service app kept (MasterData JSON): merged into the stored data. */
    fun restoreBackup(context: Context, json: String) =
        merge(context, "backupMessage") { it.update(ModelMerge.gson.fromJson(json, MasterData::class.java), null) }

    /**
     * change returns true when it altered the data, and false skips both the save and the
     * notification. Only JsonSyntaxException is caught, so any other exception from change reaches
     * the caller with nothing saved.
     */
    private fun merge(context: Context, reason: String, change: (MasterData) -> Boolean) {
        synchronized(DataRepository::class.java) {
            val master = DataRepository.getMasterData(context)
            try {
                if (!change(master)) return
            } catch (e: JsonSyntaxException) {
                Timber.w(e, "Bad %s", reason)
                return
            }
            save(master, reason)
        }
        // The notification is sent after the lock is released.
        SnapshotNotifier.notifyChanged(context)
    }

    companion object {
        /** Set while the board answers getSystemData in JSON ('{' first), cleared otherwise. */
        @JvmField
        val isSystemACjson = AtomicBoolean(false)

        private val functioningDataUpdateEnabled = AtomicBoolean(false)

        /**
         * Each call builds a new object around the application context, falling back to the given
         * context. All instances share the companion flags.
         */
        @JvmStatic
        fun getInstance(context: Context) = DataPersister(context.applicationContext ?: context)
    }
}
