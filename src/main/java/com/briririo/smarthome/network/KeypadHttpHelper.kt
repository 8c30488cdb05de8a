/*
 * Builds form maps for the keypad and hub endpoints and passes them to KeyPadService through
 * KeypadDelegate. Most calls start from params, which puts the stored token first and swaps null
 * values for empty strings, then add an optional deviceId through withDevice. Several helpers
 * share one endpoint and differ only in their fields, so the endpoint a method reaches is not
 * always the one its name suggests.
 */
package com.briririo.smarthome.network

import app.network.KeyPadApiProxy
import com.briririo.api.lab.storage.MKDataUtil
import com.briririo.smarthome.network.api.KeyPadService
import com.briririo.smarthome.network.delegate.KeypadDelegate

/**
 * The keypad and hub requests, like FingerPrintHttpHelper2: each call sends the user's token and its
 * own fields (null sent as "") and returns the service's Call unrun.
 */
object KeypadHttpHelper {

    /**
     * Made once when the object loads and shared by every call.
     */
    private val delegate: KeyPadService = KeypadDelegate(KeyPadApiProxy())

    /**
     * Token first, then the pairs in order; a later pair with the same key replaces the earlier
     * value. Example: params("mac" to null) gives the token plus mac set to an empty string.
     */
    private fun params(vararg pairs: Pair<String, String?>): MutableMap<String, String> =
        mutableMapOf("token" to (MKDataUtil.getToken() ?: "")).apply { pairs.forEach { put(it.first, it.second ?: "") } }

    /** An empty device id leaves the field out. */
    private fun MutableMap<String, String>.withDevice(deviceId: String?) = apply { if (!deviceId.isNullOrEmpty()) put("deviceId", deviceId) }

    @JvmStatic
    fun checkBindStatus(mac: String?) = delegate.checkBindStatus(params("mac" to mac))

    @JvmStatic
    fun queryDeviceInfo(mac: String?) = delegate.queryDeviceInfo(params("mac" to mac))

    @JvmStatic
    fun sendSlaveSearchToGateway(deviceId: String?, mac: String?) =
        delegate.sendSlaveSearchToGateway(params("deviceId" to deviceId, "mac" to mac))

    @JvmStatic
    fun queryLockOfflineKey(lockPid: String?, mac: String?) =
        delegate.queryLockOfflineKey(params("lockPid" to lockPid, "mac" to mac))

    /**
     * Builds its own map, sending the token passed in rather than the stored one, and deviceId as
     * an empty string when null.
     */
    @JvmStatic
    fun fetchRemoteStatus(deviceId: String?, token: String?) =
        delegate.queryDoorbellInfo(mutableMapOf("token" to (token ?: ""), "deviceId" to (deviceId ?: "")))

    /** authOnly asks only whether the user may enrol; otherwise the progress of deviceId's enrolment. */
    @JvmStatic
    fun fetchProgressForFinger(deviceId: String? = "", authOnly: Boolean = false) =
        delegate.queryFbInputProgress(params("authOnly" to authOnly.toString()).withDevice(deviceId))

    /**
     * Same endpoint as fetchProgressForFinger, keyed by mac instead of deviceId and authOnly.
     */
    @JvmStatic
    fun queryFbInputProgress(mac: String?) = delegate.queryFbInputProgress(params("mac" to mac))

    /**
     * Posts page, size and type to the queryFbInputProgress endpoint, so its answer arrives as a
     * KeypadFingerProgressModel.
     */
    @JvmStatic
    fun queryNfcListFor(pageNum: Int, pageSize: Int, type: String, deviceId: String? = "") = delegate.queryFbInputProgress(
        params("pageNum" to pageNum.toString(), "pageSize" to pageSize.toString(), "type" to type).withDevice(deviceId)
    )

    /**
     * Page number and size arrive as strings and are sent unchanged; the default empty device id
     * is left out.
     */
    @JvmStatic
    fun fetchPasswordListForKeypad(pageNum: String, pageSize: String, deviceId: String? = "") =
        delegate.queryPasswordList(params("pageNum" to pageNum, "pageSize" to pageSize).withDevice(deviceId))

    @JvmStatic
    fun queryPasswordList(mac: String?, passwordType: String?, dataType: String?) =
        delegate.queryPasswordList(params("mac" to mac, "passwordType" to passwordType, "dataType" to dataType))

    /**
     * Sends only the token, plus deviceId when one is given; shares its endpoint with
     * getHomeKeyFunction.
     */
    @JvmStatic
    fun getScopeOfFingerprintUse(deviceId: String? = "") = delegate.getHomeKeyFunction(params().withDevice(deviceId))

    /**
     * Shares updateHomeKeyFunction's endpoint, sending setForHall where that method sends the two
     * switches.
     */
    @JvmStatic
    fun setScopeOfFingerprintUse(setForHall: String?, deviceId: String? = "") =
        delegate.updateHomeKeyFunction(params("setForHall" to setForHall).withDevice(deviceId))

    @JvmStatic
    fun getHomeKeyFunction(keypadMac: String?) = delegate.getHomeKeyFunction(params("mac" to keypadMac))

    @JvmStatic
    fun updateHomeKeyFunction(keypadMac: String?, defendedSwitch: String?, undefendedSwitch: String?) =
        delegate.updateHomeKeyFunction(
            params("mac" to keypadMac, "defendedSwitch" to defendedSwitch, "undefendedSwitch" to undefendedSwitch)
        )

    /**
     * NFC cards go through addFingerPrint too, told apart by fbType nfc; the card name travels as
     * nickName.
     */
    @JvmStatic
    fun registerNfcCard(deviceId: String?, cardName: String?) =
        delegate.addFingerPrint(params("deviceId" to deviceId, "nickName" to cardName, "fbType" to "nfc"))

    /**
     * Same endpoint as registerNfcCard but with operationType and no fbType.
     */
    @JvmStatic
    fun startCollectingFingerprint(deviceId: String?, fingerName: String?, operationType: String?) =
        delegate.addFingerPrint(params("deviceId" to deviceId, "nickName" to fingerName, "operationType" to operationType))

    /**
     * Sends deviceId and userId to sendFingerEnterCmd; the next method reaches the same endpoint
     * with mac and lockDevicePid.
     */
    @JvmStatic
    fun acquisition(deviceId: String?, userId: String?) =
        delegate.sendFingerEnterCmd(params("deviceId" to deviceId, "userId" to userId))

    @JvmStatic
    fun sendFingerEnterCmd(mac: String?, lockDevicePid: String?) =
        delegate.sendFingerEnterCmd(params("mac" to mac, "lockDevicePid" to lockDevicePid))

    @JvmStatic
    fun sendMovesDownward(mac: String?, gatewayId: String?, subCMD: String?) =
        delegate.sendMovesDownward(params("mac" to mac, "gatewayId" to gatewayId, "subCMD" to subCMD))

    @JvmStatic
    fun getResponseStatusByMsgId(msgId: String?, mac: String?) =
        delegate.getResponseStatusByMsgId(params("msgId" to msgId, "mac" to mac))

    /**
     * All nine values go as form fields, null ones as empty strings.
     */
    @JvmStatic
    fun addPasswordToHub(
        password: String?, mac: String?, passwordType: String?, passwordName: String?, dataType: String?,
        startTime: String?, endTime: String?, useTimes: String?, lockDevicePid: String?
    ) = delegate.addPasswordToHub(
        params(
            "password" to password, "mac" to mac, "passwordType" to passwordType, "passwordName" to passwordName,
            "dataType" to dataType, "startTime" to startTime, "endTime" to endTime, "useTimes" to useTimes,
            "lockDevicePid" to lockDevicePid
        )
    )

    /**
     * nickname is sent under the key nickName.
     */
    @JvmStatic
    fun manageFingerprintOrPassword(fbIdPid: String?, operateType: String?, type: String?, nickname: String?) =
        delegate.manageFingerprintOrPassword(
            params("fbIdPid" to fbIdPid, "operateType" to operateType, "type" to type, "nickName" to nickname)
        )

    @JvmStatic
    fun sendQueryAndSetParamProperties(mac: String?, gatewayId: String?, attrType: String?, param: String?) =
        delegate.sendQueryAndSetParamProperties(
            params("mac" to mac, "gatewayId" to gatewayId, "attrType" to attrType, "param" to param)
        )

    /**
     * keypadMac goes under mac beside hubMac; the forced variant below sends no hub MAC.
     */
    @JvmStatic
    fun unBindGatewayAndMac(lockPid: String?, hubMac: String?, keypadMac: String?) =
        delegate.unBindGatewayAndMac(params("lockPid" to lockPid, "hubMac" to hubMac, "mac" to keypadMac))

    @JvmStatic
    fun mandatoryUnBindGatewayAndMac(lockPid: String?, keypadMac: String?) =
        delegate.mandatoryUnBindGatewayAndMac(params("lockPid" to lockPid, "mac" to keypadMac))

    /**
     * timeStamp is sent as given; this helper does not fill in the current time.
     */
    @JvmStatic
    fun sendEnterIntoOTA(mac: String?, gatewayId: String?, firmwareVersion: String?, timeStamp: String?) =
        delegate.sendEnterIntoOTA(
            params("mac" to mac, "gatewayId" to gatewayId, "firmwareVersion" to firmwareVersion, "timeStamp" to timeStamp)
        )
}
