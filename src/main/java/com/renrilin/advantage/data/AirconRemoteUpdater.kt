/*
 * Files a copy of each answering system's state under its mid and stamps it with the address it
 * answered from. Only a mid not seen before sends the broadcast, because put returns null just
 * then.
 */
package com.renrilin.advantage.data

import android.content.Context
import app.di2.LocalBroadcaster
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions
import org.koin.java.KoinJavaComponent
import java.util.concurrent.ConcurrentHashMap

/**
 * Systems answering on the local network while the app is still choosing one, by system mid.
 * A system seen for the first time is announced with a systemDiscovered broadcast.
 */
class AirconRemoteUpdater : ConcurrentHashMap<String, MasterData>() {
    fun update(context: Context?, myData: MasterData, ipAddress: String?) {
        // A state without a mid has no key to be filed under, so it is dropped.
        val mid = myData.system.mid ?: return
        val md = myData.copy().apply { wifiIpAddress = ipAddress ?: wifiIpAddress }
        // Later states for a known mid replace the earlier one without any broadcast.
        if (put(mid, md) == null) KoinJavaComponent.get<LocalBroadcaster>(LocalBroadcaster::class.java).sendAction(BroadcastActions.SYSTEM_DISCOVERED)
    }
}
