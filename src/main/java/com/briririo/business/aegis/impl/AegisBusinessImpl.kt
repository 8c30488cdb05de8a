/*
 * Drives an Aegis lock and its gateway over BLE and a REST backend, and keeps the lock's last
 * known state. Commands come from BleCommandHelper, or from the encrypted
 * AegisEncryptCommandHelper, and are written through BleConnectHelper. Parsed replies come back
 * through onParseAegisResp and onParseGatewayResp, update the cached lock, door, battery and
 * calibration values, and are passed to every registered OnBleBusinessListener with a numeric
 * code. initOfflineKey must run first: it stores the device, clears cached state and loads the
 * offline key that encrypted and remote commands need. Methods that need the device throw or
 * report 23003 when it is missing.
 */
package com.briririo.business.aegis.impl

import android.text.TextUtils

import com.briririo.api.lab.BriririoHttp
import com.briririo.api.lab.storage.MKDataUtil
import com.briririo.basic.encrypt.AesCbcUtil
import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.connect.BleConnectHelper
import com.briririo.blemodule.data.AegisEncryptCommandHelper
import com.briririo.blemodule.data.BleCommandHelper
import com.briririo.blemodule.listener.OnBleBusinessListener
import com.briririo.blemodule.model.AegisDetailResp
import com.briririo.blemodule.model.AegisGetResetStatusResp
import com.briririo.blemodule.model.AegisLockStatusAutoResp
import com.briririo.blemodule.model.AegisSetRoleResp
import com.briririo.blemodule.model.HubDetailResp
import com.briririo.blemodule.model.HubGetWiFiListEndResp
import com.briririo.blemodule.model.HubGetWiFiListResp
import com.briririo.blemodule.model.HubGetWiFiSSidResp
import com.briririo.blemodule.model.HubSetCountryCodeResp
import com.briririo.blemodule.model.HubSetWiFiPasswordResp
import com.briririo.blemodule.model.HubSetWiFiResultResp
import com.briririo.blemodule.model.HubSetWiFiSSIDResp
import com.briririo.blemodule.utils.BlueUtils
import com.briririo.blemodule.utils.HexCodeUtil
import com.briririo.business.aegis.interf.AegisBusinessInterface
import com.briririo.encrypt.EncryptUtil
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceModel
import com.briririo.smarthome.data.DeviceRemoteStausModel
import com.briririo.smarthome.data.OfKeyResult
import com.briririo.smarthome.data.OfflineKeyModel
import com.briririo.smarthome.data.RemoteRandomModel
import com.briririo.smarthome.data.SLGenKeyModel
import com.briririo.smarthome.data.UnLockResultModel
import com.briririo.smarthome.network.api.AegisService
import com.briririo.smarthome.network.api.DeviceSettingService
import com.briririo.utils.HandlerUtil
import com.briririo.utils.HexUtil
import com.briririo.utils.NormalUtil
import com.vise.log.ViseLog

import app.session.SessionManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AegisBusinessImpl : AegisBusinessInterface {

    /**
     * Set only by initOfflineKey; while it is null, the methods that need a device throw or report
     * code 23003.
     */
    private var device: DeviceModel? = null
    private var aegisDetail: AegisDetailResp? = null
    /**
     * Defaults of 1 for lock, 2 for door and -1 for battery are restored by resetState. They are
     * overwritten by detail replies, automatic status replies and the remote status query.
     */
    private var lockStatus = 1
    private var doorStatus = 2
    /**
     * Set true only by a successful queryRemoteInfoStatus and cleared by resetState.
     */
    private var remoteSynced = false
    private var battery = -1
    /**
     * Filled by the remote status query; getVersion replaces it with a value built from
     * aegisDetail once a detail reply has been cached.
     */
    private var version: String? = null

    /**
     * Decrypted key text; updateEncryptHelper uses it, and doRemoteUnlockTask hex-decodes it into
     * an AES key.
     */
    private var offlineKey: String? = null
    private var tinyUid: String? = null
    /**
     * Created on the first updateEncryptHelper call; until then every call made through ?. on it
     * does nothing.
     */
    private var encryptCommandHelper: AegisEncryptCommandHelper? = null

    /**
     * Kept between the country-code write and the gateway replies that trigger the SSID and
     * password writes; onParseGatewayResp reads both with !!.
     */
    private var gatewayWifiSsid: String? = null
    private var gatewayWifiPassword: String? = null

    /**
     * The value 1 means calibrated, and isCalibrate tests for exactly that value.
     */
    private var calibrateStatus = 1
    private var gatewayDetail: HubDetailResp? = null

    /**
     * Sent as dbPid in the remote unlock request.
     */
    private var hubMac: String? = null

    /**
     * registerBusinessListener keeps it free of duplicates, and notifyListeners walks it from last
     * to first.
     */
    private val businessListeners = mutableListOf<OnBleBusinessListener>()

    /**
     * Log parsed response
     */
    override fun onParseResp(code: Int, result: Any?) {
        ViseLog.i("onParseResp code = $code value = $result")
    }

    /**
     * Send role command, then check reset status
     */
    override fun onDataReady() {
        // The role write happens 100 ms later, and sendRoleCommand schedules the reset-status
        // check a further 100 ms after that. The reset-status reply is then handled by
        // onParseAegisResp.
        HandlerUtil.runOnUiThreadDelay({ sendRoleCommand() }, 100L)
    }

    override fun unRegisterBusinessListener(listener: OnBleBusinessListener?) {
        // Removing through the iterator avoids a ConcurrentModificationException and removes every
        // equal entry. The 100 ms sleep runs once for each element visited, so the caller's thread
        // blocks for about 100 ms times the list size.
        val iterator = businessListeners.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == listener) {
                iterator.remove()
            }
            try {
                Thread.sleep(100)
            } catch (ex: InterruptedException) {
                ViseLog.e(ex.toString())
            }
        }
    }

    /**
     * Send calibrate command
     */
    override fun sendCalibrateCommand(calibrateValue: Int) {
        ViseLog.i("Send calibrate command = $calibrateValue")
        val command = BleCommandHelper.getAegisCalibrateCommand(calibrateValue)
        BleConnectHelper.getInstance().write(command)
    }

    /**
     * Remove device
     */
    override fun removeAegis(): Call<BaseTResp<String>> {
        // Throws instead of notifying listeners; on success it returns an unsent Call, which the
        // caller must execute or enqueue.
        return if (device?.pid == null) {
            ViseLog.e("Please init aegis key.")
            throw RuntimeException("Please init aegis key.")
        } else {
            val params = HashMap<String, String>()
            params["token"] = MKDataUtil.getToken() ?: ""
            params["pid"] = device?.pid ?: ""
            val service = BriririoHttp.getInstance().create(DeviceSettingService::class.java)
            service.deleteDevice(params)
        }
    }

    /**
     * Send command to keep heart beat
     */
    override fun keepHeartBeatCommand() {
        ViseLog.i("Send command to keep heart beat")
        // The heartbeat reuses the set-role command.
        val command = BleCommandHelper.getAegisSetRoleCommand()
        BleConnectHelper.getInstance().write(command)
    }

    override fun sendSetAutoLockCommand(enabled: Boolean, lockDelayTime: Int) {
        var command: String? = ""
        if (isVersionAtLeast(getVersion(), "2.1.3.9")) {
            val enableIntToStr = if (enabled) "01" else "00"
            val delay = BlueUtils.padPreFix(Integer.toHexString(lockDelayTime), 2)
            command = BleCommandHelper.getAegisSetParamsCommand("02", enableIntToStr + delay)
        } else {
            command = BleCommandHelper.getAegisSetAutoLockCommandNotEncrypt(enabled)
        }

        ViseLog.e("Start set auto lock params command")
        BleConnectHelper.getInstance().write(command)
    }

    override fun sendGetAutoLockCommand() {
        var command: String? = ""
        // Uses the same version gate and param id "02" as sendSetAutoLockCommand, so a reply
        // matches the way the value was set.
        if (isVersionAtLeast(getVersion(), "2.1.3.9")) {
            command = BleCommandHelper.getAegisGetParamsCommand("02")
        } else {
            command = BleCommandHelper.getAegisQryIsAutoLockCommand()
        }

        ViseLog.e("Start get auto lock params command")
        BleConnectHelper.getInstance().write(command)
    }

    /**
     * Register business listener
     */
    override fun registerBusinessListener(listener: OnBleBusinessListener?) {
        // Avoid duplication
        if (businessListeners.size > 0) {
            // The return inside the inline forEach leaves registerBusinessListener itself, so a
            // listener already present is never added twice.
            businessListeners.forEach {
                if (it == listener) {
                    return
                }
            }
        }

        // Passing a null listener makes !! throw a NullPointerException.
        businessListeners.add(listener!!)
    }

    override fun sendGetAegisDetailCommand() {
        ViseLog.i("Send get aegis detail command")
        val command = BleCommandHelper.getAegisDetailInfoCommand()
        BleConnectHelper.getInstance().write(command)
    }

    override fun sendSetImpactCommand(impact: Int) {
        ViseLog.i("Start set aegis impact:$impact")
        // Goes through the encrypted helper, so it does nothing before an offline key has been
        // loaded.
        encryptCommandHelper?.setHitThresholdCommand(impact)
    }

    override fun sendSetSoundParamsCommand(params: String) {
        // Param id "01" selects the sound settings, in the same set/get scheme as the newer
        // auto-lock commands.
        val command = BleCommandHelper.getAegisSetParamsCommand("01", params)
        ViseLog.e("Start set aegis sound")
        BleConnectHelper.getInstance().write(command)
    }

    override fun sendGetSoundParamsCommand() {
        val command = BleCommandHelper.getAegisGetParamsCommand("01")
        ViseLog.e("Start get aegis sound")
        BleConnectHelper.getInstance().write(command)
    }

    override fun ownerLocalLockCommand() {
        ViseLog.i("Start aegis Local lock command")
        // Owner lock, unlock and motor-test commands all need encryptCommandHelper and do nothing
        // until initOfflineKey has produced a key.
        encryptCommandHelper?.ownerLocalLockCommand()
    }

    override fun ownerLocalUnLockCommand() {
        ViseLog.i("Start aegis Local unlock command")
        encryptCommandHelper?.ownerLocalUnlockCommand()
    }

    override fun testMotorCommand() {
        ViseLog.i("Start aegis test motor command")
        encryptCommandHelper?.testMotorCommand()
    }

    override fun queryRemoteInfoStatus() {
        if (device?.pid == null) {
            ViseLog.e("Please init aegis key.")
            throw RuntimeException("Please init aegis key.")
        } else {
            val params = LinkedHashMap<String, String>()
            params["token"] = MKDataUtil.getToken() ?: ""
            params["deviceId"] = device?.pid ?: ""
            // Asks the server for only the listed status fields; the success path also copies
            // version from the reply.
            params["fields"] = "lockStatus,doorStatus,battery"
            val service = BriririoHttp.getInstance().create(AegisService::class.java)
            val call = service.getAegisRemoteInfo(params)
            // A transport failure reports 22001 with the Throwable. A missing body or a nonzero
            // code reports 23001 with the body. Success copies the status fields into the cache,
            // sets remoteSynced and reports 22003.
            call.enqueue(object : Callback<BaseTResp<DeviceRemoteStausModel>> {
                override fun onFailure(call: Call<BaseTResp<DeviceRemoteStausModel>>, t: Throwable) {
                    notifyListeners(22001, t)
                }

                override fun onResponse(
                    call: Call<BaseTResp<DeviceRemoteStausModel>>,
                    response: Response<BaseTResp<DeviceRemoteStausModel>>
                ) {
                    val data = response.body()
                    // Integer.parseInt("0") is simply 0, so any nonzero server code counts as an
                    // error.
                    if (null == data || data.code != Integer.parseInt("0")) {
                        notifyListeners(23001, data)
                        ViseLog.e("Get Aegis keys response data error")
                    } else {
                        ViseLog.i("Update aegis status from remote success")
                        lockStatus = data.data.lockStatus
                        doorStatus = data.data.doorStatus
                        battery = data.data.battery
                        version = data.data.version

                        remoteSynced = true

                        notifyListeners(22003, null)
                    }
                }

            })
        }
    }

    /**
     * Returns an unsent Call; a null msgId is sent as an empty string.
     */
    override fun queryRemoteUnLockStatus(msgId: String?): Call<BaseTResp<UnLockResultModel>> {
        if (device?.pid == null) {
            ViseLog.e("Please init aegis key.")
            throw RuntimeException("Please init aegis key.")
        } else {
            val params = LinkedHashMap<String, String>()
            params["token"] = MKDataUtil.getToken() ?: ""
            params["devicePid"] = device?.pid ?: ""
            params["msgId"] = msgId ?: ""
            val service = BriririoHttp.getInstance().create(AegisService::class.java)
            return service.doGetRemoteUnLockResult(params)
        }
    }

    /**
     * Unlocking remotely is a two-request exchange. First doRemoteUnLockBefore returns a random
     * value rnd. That value is then AES-CBC encrypted under the offline key and sent as rndEn to
     * doRemoteUnLock. A missing device reports 23003 rather than throwing.
     */
    override fun doRemoteUnlockTask() {
        if (device == null) {
            notifyListeners(23003, null)
            ViseLog.e("Please init aegis key.")
            return
        }
        val params: LinkedHashMap<String, String> = LinkedHashMap()
        params["token"] = MKDataUtil.getToken() ?: ""
        params["devicePid"] = device?.pid ?: ""
        val service = BriririoHttp.getInstance().create(AegisService::class.java)
        val call = service.doRemoteUnLockBefore(params)
        call.enqueue(object : Callback<BaseTResp<RemoteRandomModel>> {
            override fun onFailure(call: Call<BaseTResp<RemoteRandomModel>>, t: Throwable) {
                notifyListeners(22001, t)
            }

            override fun onResponse(
                call: Call<BaseTResp<RemoteRandomModel>>,
                response: Response<BaseTResp<RemoteRandomModel>>
            ) {
                val data = response.body()
                if (null == data || data.code != Integer.parseInt("0")) {
                    ViseLog.e("Aegis before remote unlock error")
                    notifyListeners(23004, data)
                } else {
                    val offKey = offlineKey
                    val keyPre = data.data.rnd
                    val aegisLockKeyIV =
                        EncryptUtil.getInstance().getAegisLockKeyIV(BleHelper.application)
                    // Both rnd and the offline key are hex-decoded first: rnd is the data and the
                    // key bytes are the AES key. The IV comes from EncryptUtil.
                    val aesEncrypt = AesCbcUtil.encryptWithIvHexStr(
                        HexUtil.decodeHex(keyPre?.toCharArray()),
                        HexUtil.decodeHex(offKey?.toCharArray()),
                        aegisLockKeyIV.toByteArray(),
                        false
                    )
                    // The first request's map is reused, and clearing it first means only the
                    // second request's keys are sent.
                    params.clear()
                    params["token"] = MKDataUtil.getToken() ?: ""
                    // The device was checked before the first request, but a null pid still makes
                    // !! throw inside this callback.
                    params["devicePid"] = device?.pid!!
                    params["dbPid"] = hubMac ?: ""
                    params["rndEn"] = aesEncrypt
                    // Sends the cached lockStatus as a decimal string, such as "1" or "0".
                    params["isUnlock"] = lockStatus.toString()
                    val call = service.doRemoteUnLock(params)
                    // RemoteUnlockCallback is given this instance to handle the final reply.
                    call.enqueue(RemoteUnlockCallback(this@AegisBusinessImpl))
                }
            }

        })
    }

    /**
     * 获取设备版本号
     *
     */
    override fun getVersion(): String? {
        // Joins the four version fields with dots. When all four equal "FF", ignoring case, the
        // raw text "FF.FF.FF.FF" is kept; otherwise each field goes through BlueUtils.parseInt.
        // Without a cached detail, it returns whatever the remote query stored, or null.
        aegisDetail?.let {
            val sb = StringBuilder()
            if ("FF".equals(aegisDetail?.ver01, true)
                && "FF".equals(aegisDetail?.ver02, true)
                && "FF".equals(aegisDetail?.ver03, true)
                && "FF".equals(aegisDetail?.ver04, true)
            ) {
                sb.append(it.ver01).append(".").append(it.ver02).append(".")
                    .append(it.ver03).append(".").append(it.ver04)
            } else {
                sb.append(BlueUtils.parseInt(it.ver01)).append(".")
                    .append(BlueUtils.parseInt(it.ver02)).append(".")
                    .append(BlueUtils.parseInt(it.ver03)).append(".")
                    .append(BlueUtils.parseInt(it.ver04))
            }

            // Replaces any version stored by the remote query, so a detail reply takes precedence
            // from then on.
            version = sb.toString()
        }
        return version
    }

    override fun revertLockStatus() {
        // Only 1 becomes 0; any other value, such as 2, becomes 1.
        lockStatus = if (lockStatus == 1) 0 else 1
    }

    override fun sendSetGatewayWiFiAndPassword(ssid: String?, password: String?) {
        if (device == null) {
            notifyListeners(23003, null)
            ViseLog.e("Please init aegis key.")
            return
        }

        val countryCode = SessionManager.getInstance().tokenInfo.identity
        if (TextUtils.isEmpty(countryCode)) {
            ViseLog.w("User country code is empty")
            return
        }

        // The checks run in order: device, country code, then SSID and password. Only a missing
        // device notifies listeners; the other failures just log and return.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            ViseLog.w("WiFi ssid or password is empty")
            return
        }

        // Stored before the first write because the later SSID and password writes are triggered
        // by replies, in onParseGatewayResp.
        gatewayWifiSsid = ssid
        gatewayWifiPassword = password

        ViseLog.w("===== Country：$countryCode")
        val envCode = SessionManager.getInstance().serverEnv
        // The country code is converted by HexCodeUtil.string2Unicode, then "0" and the server
        // environment code are appended. The log line prints the same "0" prefix.
        val combineCountryCode = HexCodeUtil.string2Unicode(countryCode) + "0" + envCode
        ViseLog.w("===== Server env：0$envCode")
        val command = BleCommandHelper.getCountryCodeCommand(device?.btAddress, combineCountryCode)

        ViseLog.i("Start send country info to gateway")
        BleConnectHelper.getInstance().write(command)
    }

    override fun initOfflineKey(device: DeviceModel?) {
        // resetState clears the previous device's cached values. encryptCommandHelper,
        // gatewayDetail, the gateway WiFi fields and the listeners are kept.
        this.device = device
        resetState()

        // Falls back to lockPid when hubMac is null or empty.
        hubMac = if (!TextUtils.isEmpty(device?.hubMac)) {
            device?.hubMac
        } else {
            device?.lockPid
        }

        val userInfo = SessionManager.getInstance().tokenInfo
        val devicePid = device?.pid
        // A null or empty pid only logs, so neither the key lookup nor the server request happens.
        if (devicePid == null || TextUtils.isEmpty(devicePid)) {
            ViseLog.e("Pid can not be empty")
        } else {
            // A missing ticket reports -90014 and stops before any key lookup or server request.
            if (null == userInfo) {
                ViseLog.e("Ticket not initialize")
                notifyListeners(-90014, "Ticket not initialize")
                return
            }

            //Find aegis offline key from ticket firstly
            if (userInfo.oflKeys != null) {
                // The loop does not stop at a match, so if several entries share the pid, the last
                // one wins.
                val iterator = userInfo.oflKeys.iterator()
                while (iterator.hasNext()) {
                    val ksInfo = iterator.next()
                    if (devicePid == ksInfo.devicePid) {
                        ViseLog.i("Found aegis key in user information")
                        // The stored key is Base64 text. decryptOfflineKey returns an empty string
                        // on failure, and the check below treats that as "not found".
                        val keyStr = decryptOfflineKey(NormalUtil.getFromBASE64(ksInfo.key))
                        offlineKey = keyStr
                        tinyUid = userInfo.tinyuid
                    }
                }
            }

            // When ticket not found, try find from session
            if (offlineKey == null || TextUtils.isEmpty(offlineKey)) {
                // The local store is keyed by the MAC with colons removed, so "12:34:56:78:9A:BC"
                // becomes "123456789ABC".
                val macAddress = device?.btAddress?.replace(":", "")
                val model: SLGenKeyModel? = MKDataUtil.getOfflineKey(
                    macAddress ?: "",
                    SLGenKeyModel::class.java
                ) as SLGenKeyModel?
                if (null != model) {
                    ViseLog.i("Found aegis key in session")
                    val keyStr = decryptOfflineKey(NormalUtil.getFromBASE64(model.offlineKey))
                    offlineKey = keyStr
                    tinyUid = model.tinyUid
                }
            }

            // Building the helper from a cached key lets encrypted commands work before the server
            // replies.
            if (!(offlineKey == null || TextUtils.isEmpty(offlineKey))) {
                updateEncryptHelper()
            }

            // Always asks the server for a fresh key, even when a cached one was found; the reply
            // replaces offlineKey.
            requestOfflineKey(devicePid, device?.deviceId, device?.btAddress)
        }
    }

    override fun isCalibrate(): Boolean {
        return calibrateStatus == 1
    }

    override fun getLockStatus(): Int {
        return this.lockStatus
    }

    override fun getDoorStatus(): Int {
        return doorStatus
    }

    override fun getBattery(): Int {
        return battery
    }

    override fun getAegisDetail(): AegisDetailResp? {
        return aegisDetail
    }

    override fun getImpact(): Int {
        // Returns -1 until a calibrated detail reply has been cached.
        return aegisDetail?.impact ?: -1
    }

    override fun sendGetGatewayDetailCommand() {
        if (device == null) {
            notifyListeners(23003, null)
            ViseLog.e("Please init aegis key.")
            return
        }

        ViseLog.i("Send get gateway detail command")
        // An unknown btAddress falls back to the fixed string shown, while
        // sendGetGatewayWiFiListCommand falls back to an empty string.
        val mac = device?.btAddress ?: "FFFFFFFFFFFF"
        val command = BleCommandHelper.getHubInformationCommand(mac)
        BleConnectHelper.getInstance().write(command)
    }

    override fun getGatewayDetail(): HubDetailResp? {
        return gatewayDetail
    }

    override fun sendGetGatewayCurrentWiFiCommand() {
        if (device == null) {
            notifyListeners(23003, null)
            ViseLog.e("Please init aegis key.")
            return
        }

        ViseLog.i("Send get Gateway current wifi command")
        val mac = device?.btAddress ?: "FFFFFFFFFFFF"
        val command = BleCommandHelper.getHubSSidCommand(mac)
        BleConnectHelper.getInstance().write(command)
    }

    override fun sendGetGatewayWiFiListCommand() {
        if (device == null) {
            notifyListeners(23003, null)
            ViseLog.e("Please init aegis key.")
            return
        }

        ViseLog.i("Send get Gateway wifi list command")
        val mac = device?.btAddress ?: ""
        val command = BleCommandHelper.getHubWiFiListCommand(mac)
        BleConnectHelper.getInstance().write(command)
    }

    override fun onParseGatewayResp(result: Any?) {
        // AegisDetailResp goes to handleAegisDetail. The other reply types split three ways. Types
        // that only log fall through to notify code 0. Country-code and SSID replies write the
        // next setup step and return without notifying. Set-role and unknown replies return
        // silently.
        if (result !is AegisDetailResp) {
            when (result) {
                is HubDetailResp -> {
                    ViseLog.i("Gateway detail response: $result")
                    gatewayDetail = result
                }
                is HubGetWiFiListResp -> {
                    ViseLog.i("Gateway WiFi list response: $result")
                }
                is HubGetWiFiListEndResp -> {
                    ViseLog.i("Gateway WiFi list end response: $result")
                }
                is HubGetWiFiSSidResp -> {
                    ViseLog.i("Gateway Current WiFi response: $result")
                }
                is HubSetCountryCodeResp -> {
                    ViseLog.i("Send gateway country info response")
                    ViseLog.i("Start send gateway wifi ssid")
                    val command = BleCommandHelper.getSetHubSSidCommand(
                        device?.btAddress,
                        gatewayWifiSsid!!
                    )
                    BleConnectHelper.getInstance().write(command)
                    return
                }
                is HubSetWiFiSSIDResp -> {
                    ViseLog.i("Send gateway wifi ssid response")
                    ViseLog.i("Start send gateway wifi password")

                    val command = BleCommandHelper.getSetHubPasswordCommand(
                        device?.btAddress,
                        gatewayWifiPassword!!
                    )
                    BleConnectHelper.getInstance().write(command)
                    return
                }
                is HubSetWiFiPasswordResp -> {
                    ViseLog.i("Send gateway wifi password response")
                }
                is HubSetWiFiResultResp -> {
                    ViseLog.i("Send gateway wifi result response")
                }
                is AegisSetRoleResp -> {
                    ViseLog.i("Aegis set role repose：$result")
                    return
                }
                else -> {
                    ViseLog.e("Not Gateway value response $result")
                    return
                }
            }

            notifyListeners(0, result)
        } else {
            handleAegisDetail(result)
        }
    }

    override fun onParseAegisResp(result: Any?) {
        // A detail reply goes to handleAegisDetail, which does its own notifying, so it skips the
        // code-0 notification at the end.
        if (result is AegisDetailResp) {
            handleAegisDetail(result)
        } else {
            if (result is AegisGetResetStatusResp) {
                ViseLog.i("Aegis check reset status response")
                // A reset status of 0 reports 21001 and stops. Any other value requests the
                // detail, and the reset reply is still passed on with code 0.
                if (result.resetStatus == 0) {
                    notifyListeners(
                        21001,
                        result
                    )
                    return
                } else {
                    ViseLog.i("Start send aegis get detail command")
                    val command = BleCommandHelper.getAegisDetailInfoCommand()
                    BleConnectHelper.getInstance().write(command)
                }
            } else if (result is AegisLockStatusAutoResp) {
                // Automatic lock and unlock reports refresh the cached door, lock and battery
                // values before listeners see them.
                doorStatus = result.doorStatus
                lockStatus = result.lockStatus
                battery = result.battery
                ViseLog.i("Aegis auto Lock/Unlock response ： $result")
            }

            notifyListeners(0, result)
        }
    }

    /**
     * Walks by index from last to first. A listener that unregisters itself during its callback
     * does not shift the entries still to be visited, and listeners added during the walk are not
     * called this round. It is internal so code outside this class in the module can notify
     * listeners too.
     */
    internal fun notifyListeners(code: Int, result: Any?) {
        var index = businessListeners.size - 1
        while (index >= 0) {
            businessListeners[index].onBusinessResp(code, result)
            --index
        }
    }

    override fun updateDeviceName(name: String?): Call<BaseTResp<String>> {
        // An empty name throws before the device is checked. A missing pid both reports 23003 and
        // throws.
        if (TextUtils.isEmpty(name)) {
            ViseLog.e("Device name can not be empty")
            throw RuntimeException("Device name can not be empty")
        } else {
            return if (device?.pid == null) {
                notifyListeners(23003, null)
                ViseLog.e("Please init aegis key.")
                throw RuntimeException("Please init aegis key.")
            } else {
                val params = LinkedHashMap<String, String>()
                params["token"] = MKDataUtil.getToken() ?: ""
                params["deviceName"] = name ?: ""
                val service = BriririoHttp.getInstance().create(DeviceSettingService::class.java)
                // The pid is passed as a separate argument, apart from the token and name map; the
                // returned Call is unsent.
                service.doDevNameSet(device?.pid ?: "", params)
            }
        }
    }

    override fun unPairGateway(): Call<BaseTResp<String>> {
        return if (device?.pid == null) {
            ViseLog.e("Please init aegis key.")
            throw RuntimeException("Please init aegis key.")
        } else {
            val params = LinkedHashMap<String, String>()
            params["token"] = MKDataUtil.getToken() ?: ""
            params["devicePid"] = device?.pid ?: ""
            val service = BriririoHttp.getInstance().create(AegisService::class.java)
            service.doUnPairGateway(params)
        }
    }

    /**
     * Builds the AES key by appending EncryptUtil's padding hex to the ticket's macKey and
     * hex-decoding the result. It then decrypts the hex-encoded ciphertext with AES-CBC and the
     * lock IV. Any missing input or empty result gives "", never null.
     */
    private fun decryptOfflineKey(offlineKey: ByteArray?): String {
        if (null == offlineKey) {
            ViseLog.e("OfflineKey is null")
            return ""
        }

        val userInfo = SessionManager.getInstance().tokenInfo
        if (null == userInfo) {
            ViseLog.e("User information is null.")
            return ""
        }

        val macKey = userInfo.macKey
        if (TextUtils.isEmpty(macKey)) {
            ViseLog.e("MAC KEY is empty.")
            return ""
        }

        val keyHex = EncryptUtil.getInstance().getAegisSessionKeyPadding(BleHelper.application)
        val decryptKey =
            macKey + keyHex
        val byteKey = HexUtil.decodeHex(decryptKey.toCharArray())
        val aegisLockKeyIV =
            EncryptUtil.getInstance().getAegisLockKeyIV(BleHelper.application)
        val decrpt = AesCbcUtil.decrptStrWithPadding(
            HexUtil.encodeHexStr(offlineKey),
            byteKey,
            aegisLockKeyIV.toByteArray()
        )
        if (TextUtils.isEmpty(decrpt)) {
            ViseLog.e("OfflineKey decrypt empty")
            return ""
        }

        return decrpt!!
    }

    /**
     * Restores the same defaults as the field initializers and leaves device,
     * encryptCommandHelper, gateway data and listeners untouched.
     */
    private fun resetState() {
        hubMac = null
        lockStatus = 1
        doorStatus = 2
        battery = -1
        calibrateStatus = 1

        aegisDetail = null
        version = null

        offlineKey = null
        tinyUid = null
        remoteSynced = false
    }

    private fun handleAegisDetail(result: AegisDetailResp) {
        // When the lock reports it is not calibrated, only calibrateStatus changes. The cached
        // detail and the status fields are left as they were, and listeners get 21002.
        if (result.calibrateStatus != 1) {
            ViseLog.w("Aegis not calibrate: ${result.calibrateStatus}")
            calibrateStatus = result.calibrateStatus
            notifyListeners(
                21002,
                result
            )
        } else {
            // A calibrated reply replaces the cached detail and statuses, with battery taken from
            // electric, then notifies code 0.
            aegisDetail = result

            doorStatus = result.doorStatus
            lockStatus = result.lockStatus
            battery = result.electric

            calibrateStatus = result.calibrateStatus
            notifyListeners(0, result)
        }
    }

    /**
     * Fetches the offline key from the server. Success decrypts the key, keeps the old tinyUid if
     * the reply's is empty, and rebuilds the helper. It also reports 22002, saves the key locally
     * and adds it to the ticket. A failure reports 22001, and a missing body or nonzero code
     * reports 23002.
     */
    private fun requestOfflineKey(devicePid: String?, devNo: String?, macAddress: String?) {
        val params: MutableMap<String, String> = HashMap()
        // Takes the token from the session ticket, whereas the other requests use
        // MKDataUtil.getToken().
        val token = SessionManager.getInstance().tokenInfo.token
        params["token"] = token ?: ""
        params["devicePid"] = devicePid ?: ""
        params["deviceId"] = devNo ?: ""

        val service = BriririoHttp.getInstance().create(
            AegisService::class.java
        )
        val call = service.getAegisOfflineKey(params)
        call.enqueue(object : Callback<BaseTResp<OfflineKeyModel>> {
            override fun onFailure(call: Call<BaseTResp<OfflineKeyModel>>, t: Throwable) {
                notifyListeners(22001, t)
            }

            override fun onResponse(
                call: Call<BaseTResp<OfflineKeyModel>>,
                response: Response<BaseTResp<OfflineKeyModel>>
            ) {
                val data = response.body()
                if (null == data || data.code != Integer.parseInt("0")) {
                    notifyListeners(23002, data)
                    ViseLog.e("Get Aegis keys response data error")
                } else {
                    val model = data.data

                    val key = NormalUtil.getFromBASE64(model.offlineKey)
                    val keyStr = decryptOfflineKey(key)
                    offlineKey = keyStr
                    if (!TextUtils.isEmpty(model.tinyuid)) {
                        tinyUid = model.tinyuid
                    }
                    updateEncryptHelper()

                    notifyListeners(22002, null)

                    // Saves the still-encrypted Base64 key, the same form initOfflineKey decodes
                    // and decrypts on the next start.
                    val keyModel = SLGenKeyModel()
                    val macAddress = macAddress?.replace(":", "")
                    keyModel.macAddress = macAddress
                    keyModel.offlineKey = model.offlineKey
                    keyModel.tinyUid = model.tinyuid
                    MKDataUtil.putOfflineKey(macAddress ?: "", keyModel)

                    ViseLog.i("Update aegis key successfully")

                    val userInfo = SessionManager.getInstance().tokenInfo
                    if (null == userInfo) {
                        ViseLog.e("Ticket not initialize")
                        notifyListeners(-90014, "Ticket not initialize")
                        return
                    } else {
                        if (userInfo.oflKeys == null) {
                            ViseLog.e("Aegis keys not initialize")
                        } else {
                            val keyList = userInfo.oflKeys
                            var devicePidFound = false
                            val it = keyList.iterator()
                            while (it.hasNext()) {
                                val ksInfo = it.next()
                                if (devicePid == ksInfo.devicePid) {
                                    devicePidFound = true
                                }
                            }
                            // An entry is added to the ticket only when none exists for this pid;
                            // an existing entry keeps its older key.
                            if (!devicePidFound) {
                                ViseLog.i("Add Aegis Key to Session")
                                val ksInfo = OfKeyResult()
                                ksInfo.devicePid = devicePid
                                ksInfo.key = model.offlineKey
                                userInfo.oflKeys.add(ksInfo)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun isVersionAtLeast(current: String?, target: String?): Boolean {
        // An unknown version counts as older, so callers fall back to the legacy commands.
        if (current == null || TextUtils.isEmpty(current)) {
            return false
        } else {
            return NormalUtil.compareVersion(current, target)
        }
    }

    private fun sendRoleCommand() {
        ViseLog.i("Start send aegis role command")
        val command = BleCommandHelper.getAegisSetRoleCommand()
        BleConnectHelper.getInstance().write(command)
        // The reset-status check is scheduled 100 ms after the role write, which keeps the two
        // writes in order.
        HandlerUtil.runOnUiThreadDelay({ checkResetStatus() }, 100L)
    }

    private fun checkResetStatus() {
        ViseLog.i("Start check aegis reset status command")
        val command = BleCommandHelper.getAegisCheckResetStatusCommand()
        BleConnectHelper.getInstance().write(command)
    }

    /**
     * One helper lives across initOfflineKey calls. The first call constructs it, and later calls
     * update its key and tinyUid in place, with null values passed as "".
     */
    private fun updateEncryptHelper() {
        if (encryptCommandHelper == null) {
            encryptCommandHelper = AegisEncryptCommandHelper(
                BleHelper.application,
                offlineKey ?: "",
                tinyUid ?: ""
            )
        } else {
            encryptCommandHelper!!.updateOfflineKey(offlineKey ?: "", tinyUid ?: "")
        }
    }
}
