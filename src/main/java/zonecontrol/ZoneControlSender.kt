/*
 * Builds a one-aircon change holding only two info fields and passes it to
 * MasterStore.sendAirconJson.
 */
package zonecontrol

import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.jsondata.MasterStore

/**
 * Sends the current aircon's zone control settings, the MyZone name and the target temperature
 * that AirconFunctions.syncTargetTemperature keeps in its info, to the system as a setAircon change.
 */
class ZoneControlSender {

    fun sendZoneControlSettings() {
        // Reading the aircon and sending the change both happen under MasterStore's class lock;
        // with no current aircon, nothing is sent.
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()
            val aircon = store.currentAircon ?: return
            val change = AirconData()
            change.info.myZoneName = aircon.info.myZoneName
            change.info.myAirTargetTemperature = aircon.info.myAirTargetTemperature
            store.sendAirconJson(change)
        }
    }
}
