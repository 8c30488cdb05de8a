package com.renrilin.advantage.uart

import android.content.Context
import android.content.Intent
import com.renrilin.advantage.IntentActions
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.ModelMerge
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/** Writes the wall tablet's MasterData to its file; the reason names the change in the log. */
class DataPersister private constructor(private val context: Context) {

    fun save(masterData: MasterData, reason: String) {
        Timber.d("Saving master data: %s", reason)
        synchronized(DataRepository::class.java) {
            DataRepository.file(context).writeText(ModelMerge.gson.toJson(masterData))
        }
    }

    /** Asks the companion service app to send all of the system's data again. */
    fun requestUpdate() = context.sendBroadcast(Intent(IntentActions.instance.getAllDataAction))

    companion object {
        /** Set while the board answers getSystemData in JSON ('{' first), cleared otherwise. */
        @JvmField
        val isSystemACjson = AtomicBoolean(false)

        @JvmStatic
        fun getInstance(context: Context) = DataPersister(context.applicationContext ?: context)
    }
}
