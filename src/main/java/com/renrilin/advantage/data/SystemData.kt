/*
 * Holds the system-wide settings and facts in the controller's JSON: names, dealer numbers and
 * PINs, which kinds of devices exist, location, device lists, error codes and module versions.
 * Each field is nullable under its Gson name. update merges another SystemData in through
 * ModelMerge, and clear empties this one. copy makes a separate object by a round trip through
 * generateJSONString, and sanitiseData strips the controller-only fields before data goes back.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

class SystemData {
    @SerializedName("aaServiceRev")
    @JvmField
    var aaServiceRev: String? = null

    @SerializedName("allTspErrorCodes")
    @JvmField
    var allTspErrorCodes: HashMap<String, String>? = null

    @SerializedName("backupId")
    @JvmField
    var backupId: String? = null

    @SerializedName("country")
    @JvmField
    var country: String? = null

    @SerializedName("dealerPhoneNumber")
    @JvmField
    var dealerPhoneNumber: String? = null

    @SerializedName("deletedDevices")
    @JvmField
    var deletedDevices: HashMap<String, Long>? = null

    @SerializedName("deviceIds")
    @JvmField
    var deviceIds: ArrayList<String>? = null

    @SerializedName("deviceIdsV2")
    @JvmField
    var deviceIdsV2: HashMap<String, String>? = null

    @SerializedName("deviceNames")
    @JvmField
    var deviceNames: HashMap<String, String>? = null

    @SerializedName("deviceNotificationVersion")
    @JvmField
    var deviceNotificationVersion: HashMap<String, String>? = null

    @SerializedName("drawLightsTab")
    @JvmField
    var drawLightsTab: Boolean? = null

    @SerializedName("drawThingsTab")
    @JvmField
    var drawThingsTab: Boolean? = null

    @SerializedName("garageDoorReminderWaitTime")
    @JvmField
    var garageDoorReminderWaitTime: Int? = null

    @SerializedName("garageDoorSecurityPin")
    @JvmField
    var garageDoorSecurityPin: String? = null

    @SerializedName("garageDoorSecurityPinEnabled")
    @JvmField
    var garageDoorSecurityPinEnabled: Boolean? = null

    @SerializedName("hasAircons")
    @JvmField
    var hasAircons: Boolean? = null

    @SerializedName("hasLights")
    @JvmField
    var hasLights: Boolean? = null

    @SerializedName("hasLocks")
    @JvmField
    var hasLocks: Boolean? = null

    @SerializedName("hasSensors")
    @JvmField
    var hasSensors: Boolean? = null

    @SerializedName("hasThings")
    @JvmField
    var hasThings: Boolean? = null

    @SerializedName("hasThingsBOG")
    @JvmField
    var hasThingsBOG: Boolean? = null

    @SerializedName("hasThingsLight")
    @JvmField
    var hasThingsLight: Boolean? = null

    @SerializedName("latitude")
    @JvmField
    var latitude: Double? = null

    @SerializedName("lockDoorReminderWaitTime")
    @JvmField
    var lockDoorReminderWaitTime: Int? = null

    @SerializedName("logoPIN")
    @JvmField
    var logoPIN: String? = null

    @SerializedName("longitude")
    @JvmField
    var longitude: Double? = null

    @SerializedName("membershipStatus")
    @JvmField
    var membershipStatus: String? = null

    @SerializedName("mid")
    @JvmField
    var mid: String? = null

    @SerializedName("myAppRev")
    @JvmField
    var myAppRev: String? = null

    @SerializedName("myLightsDealerPhoneNumber")
    @JvmField
    var myLightsDealerPhoneNumber: String? = null

    @SerializedName("myLightsLogoPIN")
    @JvmField
    var myLightsLogoPIN: String? = null

    @SerializedName("myPlaceDealerPhoneNumber")
    @JvmField
    var myPlaceDealerPhoneNumber: String? = null

    @SerializedName("myPlaceLogoPIN")
    @JvmField
    var myPlaceLogoPIN: String? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("needsUpdate")
    @JvmField
    var needsUpdate: Boolean? = null

    @SerializedName("noOfAircons")
    @JvmField
    var noOfAircons: Int? = null

    @SerializedName("noOfSnapshots")
    @JvmField
    var noOfSnapshots: Int? = null

    @SerializedName("postCode")
    @JvmField
    var postCode: String? = null

    @SerializedName("remoteAccessPairingEnabled")
    @JvmField
    var remoteAccessPairingEnabled: Boolean? = null

    @SerializedName("rid")
    @JvmField
    var rid: String? = null

    @SerializedName("showMeasuredTemp")
    @JvmField
    var showMeasuredTemp: Boolean? = null

    @SerializedName("splitTypeSystem")
    @JvmField
    var splitTypeSystem: Boolean? = null

    @SerializedName("suburbTemp")
    @JvmField
    var suburbTemp: Float? = null

    @SerializedName("sysType")
    @JvmField
    var sysType: String? = null

    @SerializedName("tspErrorCode")
    @JvmField
    var tspErrorCode: TspErrorCode? = null

    @SerializedName("tspIp")
    @JvmField
    var tspIp: String? = null

    @SerializedName("tspModel")
    @JvmField
    var tspModel: String? = null

    @SerializedName("versions")
    @JvmField
    var versions: HashMap<String, ModuleVersion>? = null

    /**
     * Unlike Scene and Snapshot, changes defaults to null here, so Java callers can pass just a
     * source. A null source returns false and changes nothing.
     */
    @JvmOverloads
    fun update(source: SystemData?, changes: ChangeSet? = null, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    fun clear() = ModelMerge.clear(this)

    /**
     * Gson builds new objects from the JSON string, so the copy shares no maps or lists with this
     * one and holds just what that JSON carries.
     */
    fun copy(): SystemData = ModelMerge.gson.fromJson(generateJSONString(), SystemData::class.java)

    /** Drops what the app must not send back: the fields the controller alone sets. */
    fun sanitiseData() {
        // Works in place; to keep these values in this object, call it on a copy() instead.
        aaServiceRev = null
        myAppRev = null
        tspErrorCode = null
        versions = null
        noOfAircons = null
        noOfSnapshots = null
    }

    /** A suburb temperature counts once the weather service has sent one. */
    fun isValidSuburbTemp() = suburbTemp != null

    /**
     * Serialises this object directly, with no wrapping key, unlike Scene's JSON.
     */
    fun generateJSONString(): String = ModelMerge.gson.toJson(this)
}
