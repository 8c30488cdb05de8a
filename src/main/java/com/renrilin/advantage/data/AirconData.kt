/*
 * Models one aircon as Gson-mapped info plus zones keyed by string and kept sorted. Incoming data
 * merges through update, snapshots copy settings through updateForSnapshot, and sanitiseData
 * strips board-owned fields from remote requests. The hasJZ14 and hasJZ6 checks compare a proposed
 * copy against this one to decide which frames need sending. Capability checks read info.unitType,
 * and the companion validates MyAuto set points.
 */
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

    /**
     * Returns ModelMerge.gson on every read.
     */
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

    /**
     * What the indoor unit can do, by the unit type its control board reports: 0 or none (no unit
     * named yet) and 26 (zone control with no unit link) offer nothing; 38 (factory auto) dries on
     * auto fan only, with the fan speed fixed; every other unit offers dry, its own auto fan and a
     * set point in dry.
     */
    private val unitType: Int
        get() = info.unitType ?: 0

    /**
     * A missing unitType counts as 0, so it gives no dry mode.
     */
    fun isDryModeAvailable(): Boolean = unitType > 0 && unitType != 26

    /**
     * Follows dry mode exactly: the same unit types offer both.
     */
    fun isAutoFanAvailable(): Boolean = isDryModeAvailable()

    /** The system's own (AA) auto fan, on while the aircon reports aaAutoFanModeEnabled. */
    fun isAutoFanAvailableAAVersion(): Boolean = info.aaAutoFanModeEnabled == true

    fun isAutoFanOnlyInDryMode(): Boolean = unitType == 38

    fun isFanSpeedChangesNotAllowedInDryMode(): Boolean = isAutoFanOnlyInDryMode()

    /**
     * Example: unitType 38 gives dry mode but no set point in dry; unitType 26 gives neither.
     */
    fun isTemperatureControlInDryAvailable(): Boolean = isDryModeAvailable() && !isAutoFanOnlyInDryMode()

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
        // Every listed field is copied even when null in source, so unset settings there clear
        // them here.
        source ?: return
        info.state = source.info.state
        info.mode = source.info.mode
        info.fan = source.info.fan
        info.setTemp = source.info.setTemp
        info.myZone = source.info.myZone
        info.freshAirStatus = source.info.freshAirStatus
        info.name = source.info.name
        info.uid = source.info.uid
        // Zones are replaced, not merged: zones absent or null in source are dropped, and a null
        // source map leaves none. Each copy is rebuilt from zone.number without its name.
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

    /** Drops what a remote request must not set: what the control board and the tablet alone set. */
    fun sanitiseData() {
        info.uid = null
        info.cbType = null
        info.cbFWRevMajor = null
        info.cbFWRevMinor = null
        info.rfFWRevMajor = null
        info.dbFWRevMajor = null
        info.dbFWRevMinor = null
        info.airconErrorCode = null
        info.unitType = null
        info.rfSysID = null
        info.activationCodeStatus = null
        info.enabled = null
        info.myAutoModeIsRunning = null
        info.quietNightModeIsRunning = null
        info.climateControlModeIsRunning = null
        info.myFanSpeedIsRunning = null
        // Each zone strips its own fields through ZoneData.sanitiseData.
        zones?.values?.forEach { it?.sanitiseData() }
    }

    /** [next] sets a JZ14 field (power, mode, fan, set temperature, MyZone, fresh air) to another value. */
    fun hasJZ14UpdateToSend(next: AirconData): Boolean = next.info.let { n ->
        differs(n.state, info.state) || differs(n.mode, info.mode) || differs(n.fan, info.fan) ||
            differs(n.setTemp, info.setTemp) || differs(n.myZone, info.myZone) || differs(n.freshAirStatus, info.freshAirStatus)
    }

    /** [next] sets a JZ6 field (zone count, constants, filter status) to another value. */
    fun hasJZ6UpdateToSend(next: AirconData): Boolean = next.info.let { n ->
        differs(n.noOfZones, info.noOfZones) || differs(n.noOfConstants, info.noOfConstants) ||
            differs(n.constant1, info.constant1) || differs(n.constant2, info.constant2) ||
            differs(n.constant3, info.constant3) || differs(n.filterCleanStatus, info.filterCleanStatus)
    }

    /**
     * A null in next means the field is not being set, so it never counts. Example: next mode heat
     * against cool is a change, next mode null is not, and setTemp 24.0 against 24.0 is not.
     */
    private fun differs(next: Any?, current: Any?) = next != null && next != current

    fun hasAnyConstants(): Boolean = (info.noOfConstants ?: 0) > 0

    /**
     * Creates the zones map when it is null and a new ZoneData for a missing key. getOrPut also
     * replaces a key mapped to null, so the !! cannot fail.
     */
    fun getOrMakeDataZone(zoneKey: String?): ZoneData =
        (zones ?: TreeMap<String?, ZoneData?>().also { zones = it }).getOrPut(zoneKey) { ZoneData(zoneKey) }!!

    /** Takes back the settings kept before MyAuto or quiet night: the aircon's and each zone's. */
    fun updateForAutoModeBackup(source: AirconData?): Boolean {
        source ?: return false
        // Only these five settings are set, so merging leaves every other info field as it is.
        val settings = AirconInfo().apply {
            state = source.info.state
            mode = source.info.mode
            fan = source.info.fan
            setTemp = source.info.setTemp
            myZone = source.info.myZone
        }
        var changed = info.update(settings, null)
        // Zones missing here are created before the merge; changed ends true if info or any zone
        // changed.
        source.zones?.forEach { (key, zone) -> if (zone != null && getOrMakeDataZone(key).updateForAutoModeBackup(zone)) changed = true }
        return changed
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

        /**
         * Example: cool 24 with heat 21 passes; cool 22 with heat 21 fails on a difference of 1;
         * cool 33 fails the range check.
         */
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
