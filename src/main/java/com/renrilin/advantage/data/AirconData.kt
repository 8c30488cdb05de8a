package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import java.util.TreeMap

class AirconData {
    @SerializedName("info")
    @JvmField
    var info: AirconInfo = AirconInfo()

    @SerializedName("zones")
    @JvmField
    var zones: TreeMap<String?, ZoneData?>? = TreeMap()

    enum class FreshAirStatus { none, on, off }

    enum class ActivationCodeStatus { noCode, expired, codeEnabled }

    enum class ActivationAction { setNewCode, unlock }

    /** Merges [source] into this aircon: info fields and zones by key. */
    @JvmOverloads
    fun update(source: AirconData?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    /** Takes the parts of [source] a snapshot or scene keeps: the aircon settings and each zone's settings. */
    fun updateForSnapshot(source: AirconData?) {
        source ?: return
        info.state = source.info.state
        info.mode = source.info.mode
        info.fan = source.info.fan
        info.setTemp = source.info.setTemp
        info.myZone = source.info.myZone
        info.freshAirStatus = source.info.freshAirStatus
        info.name = source.info.name
        info.uid = source.info.uid
        val newZones = TreeMap<String?, ZoneData?>()
        source.zones?.forEach { (key, zone) ->
            zone ?: return@forEach
            newZones[key] = ZoneData(zone.number).apply {
                state = zone.state
                value = zone.value
                setTemp = zone.setTemp
                motionConfig = zone.motionConfig
            }
        }
        zones = newZones
    }

    companion object {
        @JvmField
        val DEFAULT_FAN = FanSpeed.medium
        @JvmField
        val DEFAULT_MODE = AirconMode.cool
        @JvmField
        val DEFAULT_STATE = OnOffState.off

        private const val MYAUTO_MIN_TEMP = 16
        private const val MYAUTO_MAX_TEMP = 32
        private const val MYAUTO_MIN_DIFFERENCE = 2

        @JvmStatic
        fun isMyAutoRangeCoolValueValid(coolTemp: Int) = coolTemp in MYAUTO_MIN_TEMP..MYAUTO_MAX_TEMP

        @JvmStatic
        fun isMyAutoRangeHeatValueValid(heatTemp: Int) = heatTemp in MYAUTO_MIN_TEMP..MYAUTO_MAX_TEMP

        @JvmStatic
        fun isMyAutoRangeHeatAndCoolDifferenceValid(coolTemp: Int, heatTemp: Int) =
            coolTemp - heatTemp >= MYAUTO_MIN_DIFFERENCE

        /** Both set points present, each in range, cool at least the minimum difference above heat. */
        @JvmStatic
        fun isMyAutoRangeValid(coolTemp: Int?, heatTemp: Int?) = coolTemp != null && heatTemp != null &&
            isMyAutoRangeCoolValueValid(coolTemp) && isMyAutoRangeHeatValueValid(heatTemp) &&
            isMyAutoRangeHeatAndCoolDifferenceValid(coolTemp, heatTemp)
    }
}
