/*
 * Holds an aircon's info block as nullable Gson fields, where null means the message did not set
 * the field. completeAirconData fills the fields a full frame needs, updateForCBZL copies the
 * zone-link fields wholesale, and update merges through ModelMerge. expireTime is transient, so
 * Gson neither writes nor reads it.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState

class AirconInfo {
    /**
     * Read by AirconData.isAutoFanAvailableAAVersion; only true enables it, and null counts as
     * off.
     */
    @SerializedName("aaAutoFanModeEnabled")
    @JvmField
    var aaAutoFanModeEnabled: Boolean? = null

    /**
     * Cleared by AirconData.sanitiseData, like the board and firmware fields below.
     */
    @SerializedName("activationCodeStatus")
    @JvmField
    var activationCodeStatus: AirconData.ActivationCodeStatus? = null

    @SerializedName("airconErrorCode")
    @JvmField
    var airconErrorCode: String? = null

    @SerializedName("cbFWRevMajor")
    @JvmField
    var cbFWRevMajor: Int? = null

    @SerializedName("cbFWRevMinor")
    @JvmField
    var cbFWRevMinor: Int? = null

    @SerializedName("cbType")
    @JvmField
    var cbType: Int? = null

    @SerializedName("climateControlModeEnabled")
    @JvmField
    var climateControlModeEnabled: Boolean? = null

    @SerializedName("climateControlModeIsRunning")
    @JvmField
    var climateControlModeIsRunning: Boolean? = null

    /**
     * constant1 to constant3 list constant zones, of which AirconData.isZoneConstant counts only
     * the first noOfConstants.
     */
    @SerializedName("constant1")
    @JvmField
    var constant1: Int? = null

    @SerializedName("constant2")
    @JvmField
    var constant2: Int? = null

    @SerializedName("constant3")
    @JvmField
    var constant3: Int? = null

    @SerializedName("countDownToOff")
    @JvmField
    var countDownToOff: Int? = null

    @SerializedName("countDownToOn")
    @JvmField
    var countDownToOn: Int? = null

    /**
     * state, mode, fan, setTemp, myZone and freshAirStatus are the fields whose change
     * AirconData.hasJZ14UpdateToSend reports.
     */
    @SerializedName("fan")
    @JvmField
    var fan: FanSpeed? = null

    /**
     * filterCleanStatus, the zone counts and the constants are the fields hasJZ6UpdateToSend
     * compares.
     */
    @SerializedName("filterCleanStatus")
    @JvmField
    var filterCleanStatus: Int? = null

    /**
     * none is the default completeAirconData gives when this is unset.
     */
    @SerializedName("freshAirStatus")
    @JvmField
    var freshAirStatus: AirconData.FreshAirStatus? = null

    @SerializedName("mode")
    @JvmField
    var mode: AirconMode? = null

    @SerializedName("myAutoCoolTargetTemp")
    @JvmField
    var myAutoCoolTargetTemp: Int? = null

    @SerializedName("myAutoHeatTargetTemp")
    @JvmField
    var myAutoHeatTargetTemp: Int? = null

    @SerializedName("myAutoModeCurrentSetMode")
    @JvmField
    var myAutoModeCurrentSetMode: AirconMode? = null

    @SerializedName("myAutoModeEnabled")
    @JvmField
    var myAutoModeEnabled: Boolean? = null

    @SerializedName("myAutoModeIsRunning")
    @JvmField
    var myAutoModeIsRunning: Boolean? = null

    @SerializedName("dbFWRevMajor")
    @JvmField
    var dbFWRevMajor: Int? = null

    @SerializedName("dbFWRevMinor")
    @JvmField
    var dbFWRevMinor: Int? = null

    @SerializedName("myAirTargetTemperature")
    @JvmField
    var myAirTargetTemperature: Float? = null

    /**
     * 0 means no MyZone; AirconData looks up the zone only for values above 0.
     */
    @SerializedName("myZone")
    @JvmField
    var myZone: Int? = null

    /**
     * Copied by updateForSnapshot, and filled from airconName by Aircon.getDataAircon.
     */
    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("myZoneName")
    @JvmField
    var myZoneName: String? = null

    /**
     * Also caps isZoneConstant; null counts as 0, meaning no constant zones.
     */
    @SerializedName("noOfConstants")
    @JvmField
    var noOfConstants: Int? = null

    @SerializedName("noOfZones")
    @JvmField
    var noOfZones: Int? = null

    @SerializedName("order")
    @JvmField
    var order: Int? = null

    @SerializedName("quietNightModeEnabled")
    @JvmField
    var quietNightModeEnabled: Boolean? = null

    @SerializedName("quietNightModeIsRunning")
    @JvmField
    var quietNightModeIsRunning: Boolean? = null

    @SerializedName("rfFWRevMajor")
    @JvmField
    var rfFWRevMajor: Int? = null

    @SerializedName("rfSysID")
    @JvmField
    var rfSysID: Int? = null

    @SerializedName("setActivationCode")
    @JvmField
    var setActivationCode: AirconData.ActivationAction? = null

    @SerializedName("setActivationTime")
    @JvmField
    var setActivationTime: Int? = null

    /**
     * Defaults to 24 in completeAirconData; when a MyZone is set, its zone's set point takes
     * precedence in targetTemperature.
     */
    @SerializedName("setTemp")
    @JvmField
    var setTemp: Float? = null

    @SerializedName("state")
    @JvmField
    var state: OnOffState? = null

    /**
     * Copied by updateForSnapshot and updateForCBZL, but cleared by sanitiseData.
     */
    @SerializedName("uid")
    @JvmField
    var uid: String? = null

    @SerializedName("unlockCode")
    @JvmField
    var unlockCode: String? = null

    /**
     * Drives AirconData's capability checks; null counts as 0.
     */
    @SerializedName("unitType")
    @JvmField
    var unitType: Int? = null

    /** False once the control board has stopped reporting (expired); true again on its next info message. */
    @SerializedName("enabled")
    @JvmField
    var enabled: Boolean? = null

    /**
     * Cleared by sanitiseData along with the other running flags.
     */
    @SerializedName("myFanSpeedIsRunning")
    @JvmField
    var myFanSpeedIsRunning: Boolean? = null

    /** Uptime second (CommonFuncs.uptimeSeconds) after which the aircon counts as expired; tablet only. */
    @Transient
    @JvmField
    var expireTime: Long? = null

    /** Fills every field a full aircon frame (JZ6, JZ14) needs with its default when unset. */
    fun completeAirconData() {
        // Only nulls are filled, so values already set stay. Example: a message with only mode
        // heat gets state off, fan medium, setTemp 24, myZone 0, and zero zone counts and
        // constants.
        if (state == null) state = AirconData.DEFAULT_STATE
        if (mode == null) mode = AirconData.DEFAULT_MODE
        if (fan == null) fan = AirconData.DEFAULT_FAN
        if (setTemp == null) setTemp = 24f
        if (myZone == null) myZone = 0
        if (freshAirStatus == null) freshAirStatus = AirconData.FreshAirStatus.none
        if (noOfZones == null) noOfZones = 0
        if (noOfConstants == null) noOfConstants = 0
        if (constant1 == null) constant1 = 0
        if (constant2 == null) constant2 = 0
        if (constant3 == null) constant3 = 0
    }

    /** Takes the zone-link part of a status (a board with no aircon): the unit and its zone setup. */
    fun updateForCBZL(source: AirconInfo) {
        // Copied unconditionally, so a null in source clears the field here; fields not listed are
        // left alone.
        uid = source.uid
        cbType = source.cbType
        cbFWRevMajor = source.cbFWRevMajor
        cbFWRevMinor = source.cbFWRevMinor
        noOfZones = source.noOfZones
        noOfConstants = source.noOfConstants
        constant1 = source.constant1
        constant2 = source.constant2
        constant3 = source.constant3
        myZone = source.myZone
    }

    /** Copies each field set in [source] that differs from this one, recording it in [changes]. */
    @JvmOverloads
    fun update(source: AirconInfo?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)
}
