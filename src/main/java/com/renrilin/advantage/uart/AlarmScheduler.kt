/*
 * A process-wide singleton. Each method that touches stored data reads MasterData from
 * DataRepository while holding the DataRepository class lock, applies a change, and saves and
 * notifies only when the change took. runScene passes a scene's aircon to HandlerAircon, and
 * handleAirconChange merges a change that was already sent. handleXmlMessage only forwards XML
 * answers as local broadcasts and never touches the stored data.
 */
package com.renrilin.advantage.uart

import android.content.Context
import android.content.Intent
import app.di2.LocalBroadcaster
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Carries the aircon changes the wall tablet makes by itself (scenes, snapshots run now, MyAuto,
 * quiet night, activation) into the stored system state, and passes on the XML answers of older
 * (iZS10.3) systems to the screens.
 */
class AlarmScheduler private constructor() {

    /** Tells the screens which part of an XML system changed; the XML goes with it as "message". */
    fun handleXmlMessage(context: Context, masterData: MasterData, request: String, message: ByteArray) {
        // The action is chosen by request prefix; any other request returns without a broadcast.
        val action = when {
            request.startsWith("getSystemData") -> BroadcastActions.SYSTEM_DATA_UPDATE
            request.startsWith("getZoneData") -> BroadcastActions.ZONE_DATA_UPDATE
            request.startsWith("getScheduleData") -> BroadcastActions.SCHEDULE_DATA_UPDATE
            request.startsWith("getClock") -> BroadcastActions.CLOCK_DATA_UPDATE
            else -> return
        }
        Timber.d("XML %s for system %s", request, masterData.system.name)
        // The message bytes are decoded with the platform default charset.
        KoinJavaComponent.get<LocalBroadcaster>(LocalBroadcaster::class.java)
            .broadcast(Intent(action).putExtra("message", String(message)))
    }

    /** Sends a scene's settings to the stored aircon with the same uid (else the first one). */
    fun runScene(context: Context, aircon: AirconData) {
        synchronized(DataRepository::class.java) {
            val master = DataRepository.getMasterData(context)
            // Example: with stored aircons ac1 (uid A) and ac2 (uid B), a scene aircon with uid B
            // picks ac2, and uid C picks ac1. With no stored aircons the call returns.
            val key = master.aircons.entries.firstOrNull { it.value?.info?.uid == aircon.info.uid }?.key
                ?: master.aircons.keys.firstOrNull() ?: return
            try {
                HandlerAircon.getInstance().runSceneAircon(master, key, aircon)
            } catch (e: UartException) {
                // A UartException is only logged, so the caller never sees it.
                Timber.w(e)
            }
        }
    }

    /** Merges a change already sent to the board (identified by its uid) into the stored aircon. */
    fun handleAirconChange(context: Context, update: AirconData) {
        synchronized(DataRepository::class.java) {
            val master = DataRepository.getMasterData(context)
            // If the update has no uid, or no stored aircon has that uid, the call ends with
            // nothing saved.
            val aircon = master.getAirconByUid(update.info.uid ?: return) ?: return
            // The save and the notification both happen only when update returns true.
            if (aircon.update(update, null)) {
                DataPersister.getInstance(context).save(master, "alarmScheduler")
                SnapshotNotifier.notifyChanged(context)
            }
        }
    }

    companion object {
        /** Cleared by every control board message that reaches the aircon handler. */
        @JvmField
        val alarmFlag = AtomicBoolean(false)

        /**
         * Built eagerly with the class, so getInstance always returns this one object.
         */
        private val instance = AlarmScheduler()

        @JvmStatic
        fun getInstance() = instance
    }
}
