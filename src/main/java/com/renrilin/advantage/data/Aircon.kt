/*
 * Lets schedule code treat AirconSettings as an aircon and turn it into the AirconData model.
 */
package com.renrilin.advantage.data

import app.model.AirconSettings

/** A schedule's aircon is the stored aircon state of app.model. */
typealias Aircon = AirconSettings

/** The aircon state as AirconData: its settings in info, its zones by key. */
fun Aircon.getDataAircon(): AirconData {
    val data = AirconData()
    data.info.name = airconName
    data.info.state = state
    data.info.mode = mode
    data.info.fan = fan
    data.info.setTemp = setTemp
    data.info.myZone = myZone
    // Only name, state, value and setTemp are copied per zone; zones is non-null here because
    // AirconData() starts it as an empty map.
    zonesBackup?.forEach { (key, zone) ->
        data.zones!![key] = ZoneData(key).apply {
            state = zone.state
            value = zone.value
            setTemp = zone.setTemp
            name = zone.name
        }
    }
    return data
}
