package com.renrilin.advantage.data

import com.google.gson.Gson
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

    constructor()

    /** An aircon message addressed to the unit [uid]. */
    constructor(uid: String?) {
        info.uid = uid
    }

    val gsonForSendingExternally: Gson
        get() = ModelMerge.gson

    /** The MyZone's zone; null when MyZone is off (0) or unset. */
    private val myZoneData: ZoneData?
        get() = info.myZone?.takeIf { it > 0 }?.let { zones?.get(ZoneData.getZoneKey(it)) }

    /** The temperature the aircon aims for: the MyZone's set point, else the aircon's. */
    val targetTemperature: Float?
        get() = myZoneData?.setTemp ?: info.setTemp

    val myZoneZoneName: String?
        get() = myZoneData?.name

    /** Zone [zoneNumber] is one of the aircon's constant zones (1 to noOfConstants of constant1..3). */
    fun isZoneConstant(zoneNumber: Int): Boolean =
        listOf(info.constant1, info.constant2, info.constant3).take(info.noOfConstants ?: 0).contains(zoneNumber)

    /** The unit has a dry mode and its own auto fan speed: any unit the system drives (a unit type is known) but type 26, zone control with no unit link. */
    fun isDryModeAvailable(): Boolean = info.unitType.let { it != null && it != 26 }

    fun isAutoFanAvailable(): Boolean = isDryModeAvailable()

    /** Type 38 units dry with the fan on auto only, so the fan speed can't be changed while drying. */
    fun isAutoFanOnlyInDryMode(): Boolean = info.unitType == 38

    fun isFanSpeedChangesNotAllowedInDryMode(): Boolean = isAutoFanOnlyInDryMode()

    enum class FreshAirStatus { none, on, off }

    /** [value] ranks the statuses: over several aircons the highest wins, so one expired code locks the system. */
    enum class ActivationCodeStatus(val value: Int) { noCode(0), expired(2), codeEnabled(1) }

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
