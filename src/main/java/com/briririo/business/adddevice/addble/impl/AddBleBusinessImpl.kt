/*
 * Drives the Bluetooth add-device flows as a chain of requests and responses. Each command written
 * through BleConnectHelper produces a parsed response in onParseResp, which writes the next
 * command, starts a server call, or reports to registered listeners through notifyListeners. The
 * model code and MAC given to onDataReady choose the chain. Fields carry state between steps: keys
 * and firmware version for 010601, SSID, Wi-Fi password and session ID for 010320 and 011002, and
 * lock PID, lock MAC and the DeviceModel for 010409. Retrofit callbacks either continue the chain
 * or notify an error code, and onDataReady must run first because every later step reads
 * mModelCode and mMacAddress.
 */
package com.briririo.business.adddevice.addble.impl

import android.text.TextUtils
import android.util.Base64

import com.briririo.api.lab.BriririoHttp
import com.briririo.api.lab.storage.MKDataUtil
import com.briririo.basic.encrypt.AesCbcUtil
import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.connect.BleConnectHelper
import com.briririo.blemodule.data.BleCommandHelper
import com.briririo.blemodule.listener.OnBleBusinessListener
import com.briririo.blemodule.model.AegisGetRandomR1Resp
import com.briririo.blemodule.model.AegisGetResetStatusResp
import com.briririo.blemodule.model.AegisSetBindDataResp
import com.briririo.blemodule.model.AegisSetRoleResp
import com.briririo.blemodule.model.BaseModel
import com.briririo.blemodule.model.BoxCheckResetStatusResp
import com.briririo.blemodule.model.BoxSetCountryCodeResp
import com.briririo.blemodule.model.KeyPadBindResp
import com.briririo.blemodule.model.X1CheckResetStatusResp
import com.briririo.blemodule.model.X1DeviceBindResultResp
import com.briririo.blemodule.model.X1SetCountryCodeResp
import com.briririo.blemodule.model.X1SetDevicePasswordResp
import com.briririo.blemodule.model.X1SetOperateModeResp
import com.briririo.blemodule.model.X1SetSessionIdResp
import com.briririo.blemodule.model.X1SetWiFiPasswordResp
import com.briririo.blemodule.model.X1SetWiFiSSidResp
import com.briririo.blemodule.model.X1WiFiListEndResp
import com.briririo.blemodule.model.X1WiFiListResp
import com.briririo.business.adddevice.addble.interf.AddBleBusinessInterface
import com.briririo.business.adddevice.base.impl.BaseBleBusinessImpl
import com.briririo.cipher.MD5
import com.briririo.common.ErrorCode
import com.briririo.encrypt.EncryptUtil
import com.briririo.smarthome.common.RxTimerUtil
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceModel
import com.briririo.smarthome.data.KeypadCheckBindStatusBean
import com.briririo.smarthome.data.OfKeyResult
import com.briririo.smarthome.data.SLFKAndOFKModel
import com.briririo.smarthome.data.SLGenKeyModel
import com.briririo.smarthome.data.success
import com.briririo.smarthome.network.KeypadHttpHelper
import com.briririo.smarthome.network.api.DeviceService
import com.briririo.utils.HandlerUtil
import com.briririo.utils.HexUtil
import com.briririo.utils.NormalUtil
import com.briririo.utils.StringUtils
import com.vise.log.ViseLog

import app.session.SessionManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.HashMap
import java.util.Locale

class AddBleBusinessImpl : BaseBleBusinessImpl(), AddBleBusinessInterface {
    /**
     * Model code and MAC are set by onDataReady. The MAC is stored with colons and every use
     * strips them, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF in requests and storage keys.
     */
    private var mModelCode: String? = null
    private var mMacAddress: String? = null
    /**
     * Decoded by setSessionId and written only to the 011002 device after the operate-mode
     * response; an empty string is sent if it was never set.
     */
    private var sessionId: String? = null
    /**
     * Firmware key and offline key come from fetchKeys and are reused by bindDevice when the
     * 010601 device is bound, so fetchKeys must succeed before the bind-data response arrives.
     */
    private var mFirmwareKey: String? = null
    private var mOfflineKey: String? = null
    private var mFirmwareVersion: String? = null

    /**
     * Dispatches on the parsed response type: each branch writes the next BLE command, starts a
     * server call, or hands the response to listeners with code 0 so the UI can take the next
     * step.
     */
    override fun onParseResp(respCode: Int, respObj: Any?) {
        ViseLog.i("onParseResp code = $respCode value = $respObj")
        // Any BaseModel whose confirm is not 0 ends here with a data error, so none of the
        // branches below runs for that response.
        if (respObj is BaseModel) {
            val confirm = respObj.confirm
            if (confirm != 0) {
                notifyListeners(ErrorCode.ERROR_CODE_BLE_DATA_ERROR, "Error confirm resp: $confirm")
                return
            }
        }
        when (respObj) {
            is X1CheckResetStatusResp -> {
                ViseLog.i("Check x1 reset status response")
                // A device that is not reset is passed to listeners and the chain stops here; only
                // a reset X1 goes on to receive the country code.
                if (!respObj.isReset) {
                    notifyListeners(0, respObj)
                } else {
                    // The country code is the token info's identity. When it is empty only a
                    // warning is logged, no further command is written and listeners are not
                    // notified.
                    val countryCode = SessionManager.getInstance().tokenInfo.identity
                    if (TextUtils.isEmpty(countryCode)) {
                        ViseLog.w("User country code is empty")
                        return
                    }
                    ViseLog.i("Start send x1 country code command: $countryCode")
                    val command = BleCommandHelper.getX1SetCountryCodeCommand(countryCode!!)
                    BleConnectHelper.getInstance().write(command)
                }
            }
            is BoxCheckResetStatusResp -> {
                // Unlike the X1 branch, this branch reads no reset flag and always proceeds to the
                // country code.
                ViseLog.i("Check mini box reset status response")
                val countryCode = SessionManager.getInstance().tokenInfo.identity
                if (TextUtils.isEmpty(countryCode)) {
                    ViseLog.w("User country code is empty")
                    return
                }
                ViseLog.i("Start send mini box country code command: $countryCode")
                val command = BleCommandHelper.getMiniBoxSetCountryCodeCommand(countryCode!!)
                BleConnectHelper.getInstance().write(command)
            }
            is X1SetCountryCodeResp -> {
                ViseLog.i("Send x1 country code response")
                // Both country-code responses lead to the same next step, a freshly generated
                // device password.
                setDevicePassword()
            }
            is BoxSetCountryCodeResp ->{
                ViseLog.i("Send mini box country code response")
                setDevicePassword()
            }
            is X1SetDevicePasswordResp -> {
                ViseLog.i("Send device password response")
                // Once the password is accepted, the device is switched to its add mode.
                val command = BleCommandHelper.getX1SetOperateModeToAddCommand()
                BleConnectHelper.getInstance().write(command)
            }
            is X1SetOperateModeResp -> {
                ViseLog.i("Send operate mode response")
                // Only 011002 takes the extra session ID step. Every other model is reported as
                // ready for Wi-Fi configuration, which the UI then drives through getWiFiList and
                // setSSidAndPassword.
                if (mModelCode == "011002") {
                    val debugLevel = SessionManager.getInstance().debugLevel
                    ViseLog.i("Start send session ID command")
                    val command = BleCommandHelper.getMiniBoxSessionIdCommand(sessionId ?: "", debugLevel)
                    BleConnectHelper.getInstance().write(command)
                }else{
                    ViseLog.i("Ready to config WiFi")
                    notifyListeners(0, respObj)
                }
            }
            is AegisGetResetStatusResp -> {
                ViseLog.i("Aegis check reset status response")
                // resetStatus 0 continues the setup by requesting the random value r1; any other
                // value is passed to listeners and this flow stops.
                if (respObj.resetStatus == 0) {
                    mFirmwareVersion = "${respObj.ver01}.${respObj.ver02}.${respObj.ver03}.${respObj.ver04}"
                    ViseLog.i("Aegis version: $mFirmwareVersion")
                    ViseLog.i("Start send aegis get random code1 command")
                    val command = BleCommandHelper.getAegisRandomR1Command()
                    BleConnectHelper.getInstance().write(command)
                }else{
                    notifyListeners(0, respObj)
                }
            }

            is X1SetWiFiSSidResp -> {
                ViseLog.i("Set WiFi SSid response")
                // SSID and password go out as two commands in sequence: setSSidAndPassword sends
                // the SSID, and this response triggers the stored password, or an empty string if
                // none was set.
                val command = BleCommandHelper.getX1SetWiFiPasswordCommand(mWiFiPassword ?: "")
                BleConnectHelper.getInstance().write(command)
            }
            is X1SetWiFiPasswordResp -> {
                ViseLog.i("Set WiFi Password Response")
                notifyListeners(0, respObj)
            }

            //------------------------------------AegisSetup------------------------------------

            is AegisGetRandomR1Resp -> {
                ViseLog.i("Aegis get random code1 response")
                // r1 is sent to the server in fetchKeys and is also reused as a field of the
                // bind-data command.
                fetchKeys(respObj.r1)
            }

            is AegisSetBindDataResp -> {
                ViseLog.i("Aegis Send bind data response")
                // The name is Lock- plus the last four characters of the colon-free MAC, so
                // AA:BB:CC:DD:EE:FF gives Lock-EEFF. The MAC itself becomes the device ID, and the
                // password is empty, so bindDevice skips encryption.
                val macAddressFix = mMacAddress?.replace(":", "") ?: ""
                val devicePid = "Lock-${macAddressFix.takeLast(4)}"
                val version = mFirmwareVersion ?: ""
                bindDevice(devicePid, macAddressFix, "", version, mFirmwareKey ?: "")
            }
            is AegisSetRoleResp -> {
                ViseLog.i("aegis Set role response ： $respObj")
                // Only role 1 continues to the lock key query; other roles are logged and nothing
                // further happens.
                when (respObj.role){
                    1 -> {
                        queryLockKeys(lockPid, lockMac)
                    }
                }
            }
            //------------------------------------以上为AegisSetup------------------------------------

            is X1WiFiListResp -> {
                ViseLog.i("Get device around wifi response：$respObj")
                notifyListeners(0, respObj)
            }
            is X1WiFiListEndResp -> {
                ViseLog.i("Get device around wifi end response：$respObj")
                notifyListeners(0, respObj)
            }
            is X1SetSessionIdResp ->{
                ViseLog.i("Set Box SessionID response")
                notifyListeners(0, respObj)
            }
            is X1DeviceBindResultResp -> {
                // result 0 leads to the server bind, which needs a login token; without one,
                // listeners get -90016 and no request is sent.
                if (respObj.result == 0) {
                    ViseLog.i("Bind command response, device has connect to network and waiting app to register info to server. $respObj")
                    val token = SessionManager.getInstance().tokenInfo?.token ?: ""
                    if (TextUtils.isEmpty(token)) {
                        notifyListeners(-90016, respObj)
                        return
                    }
                    // The display name uses the same last-four rule, for example Camera-EEFF. The
                    // uid and password from the response become the server device ID and device
                    // password.
                    val defaultDeviceId = "Camera-${mMacAddress?.replace(":", "")?.takeLast(4)}"
                    val deviceId = respObj.uid ?: ""
                    val password = respObj.password ?: ""
                    // 绑定设备到服务器
                    bindDevice(defaultDeviceId, deviceId, password, "", "")
                } else {
                    ViseLog.i("Bind command response, device failed to connect to network $respObj")
                    notifyListeners(13005, respObj)
                }
            }

            //------------------------------------start KeyPad------------------------------------
            is KeyPadBindResp -> {
                ViseLog.i("keypad绑定接口的返回 ")

                // The keypad flow ends by dropping the BLE link as soon as this response arrives.
                BleConnectHelper.getInstance().disconnect()
                ViseLog.i("offlineKey发送成功，断开与keypad蓝牙连接")
            }
        }
    }

    /**
     * 解密offlineKey
     */
    internal fun decryptOfflineKey(unencodeOfflineKey: ByteArray?): String {
        // Returns an empty string on any failure: null input, no token info, empty MAC key or an
        // empty decrypt result. fetchKeys passes that empty string straight into the bind-data
        // command.
        if (unencodeOfflineKey == null) {
            ViseLog.e("OfflineKey is null")
            return ""
        }
        val tokenInfo = SessionManager.getInstance().tokenInfo
        if (tokenInfo == null) {
            ViseLog.e("User information is null.")
            return ""
        }
        val macKey = tokenInfo.macKey
        if (TextUtils.isEmpty(macKey)) {
            ViseLog.e("MAC KEY is empty.")
            return ""
        }
        val encryptUtil = EncryptUtil.getInstance()
        val macKeyPadding = encryptUtil.getAegisSessionKeyPadding(BleHelper.application)
        // The AES key is the hex string macKey followed by a padding string, decoded from hex into
        // bytes. The IV is the bytes of a separate string, and the ciphertext is handed to the
        // decrypt helper re-encoded as hex.
        val aegisSessionKey = macKey + macKeyPadding
        ViseLog.i("macKey loaded")
        val keyArr = HexUtil.decodeHex(aegisSessionKey.toCharArray())
        val aegisLockKeyIV = EncryptUtil.getInstance().getAegisLockKeyIV(BleHelper.application)
        val decryptKey = AesCbcUtil.decrptStrWithPadding(HexUtil.encodeHexStr(unencodeOfflineKey), keyArr, aegisLockKeyIV.toByteArray())
        if (!TextUtils.isEmpty(decryptKey)) {
            return decryptKey
        } else {
            ViseLog.e("OfflineKey decrypt empty")
        }
        return ""
    }

    //--------------------------------------------------X1/Box设备配网方法------------------------------------------------------

    /**
     * 获取设备周围的wifi列表
     */
    override fun getWiFiList() {
        // Nearby networks arrive as X1WiFiListResp and the list closes with X1WiFiListEndResp;
        // onParseResp forwards both to listeners unchanged.
        val command = BleCommandHelper.getX1GetDeviceWiFiListCommand()
        ViseLog.i("Start send get WiFi list command")
        BleConnectHelper.getInstance().write(command)
    }

    override fun resendCheckReset() {
        // Repeats the first step of the 010320/011002 chain using the current model code.
        checkResetStatus()
    }

    //--------------------------------------------------AegisSetup配网方法------------------------------------------------------

    private fun queryLockKeys(lockPid:String?, lockMac: String?) {
        // lockPid and lockMac are set only by initParamsForAddKeypad, so that must run before the
        // role response arrives, or listeners get 13005.
        if (TextUtils.isEmpty(lockPid) || TextUtils.isEmpty(lockMac)) {
            notifyListeners(13005, "Please initialize the parameters to add the keypad")
            return
        }
        // The query is keyed by this device's own colon-free MAC, while the lock's MAC only
        // filters the returned list.
        val macAddressFix = mMacAddress?.replace(":", "")
        ViseLog.i("macAddressFix = $macAddressFix")
        KeypadHttpHelper.queryLockOfflineKey(lockPid,macAddressFix)
            .enqueue(object : Callback<BaseTResp<List<SLGenKeyModel?>?>> {
                override fun onFailure(call: Call<BaseTResp<List<SLGenKeyModel?>?>>, t: Throwable) {
                    notifyListeners(13005, t.message)
                }

                override fun onResponse(call: Call<BaseTResp<List<SLGenKeyModel?>?>>, response: Response<BaseTResp<List<SLGenKeyModel?>?>>) {
                    val body = response.body()
                    if (response.isSuccessful && body?.success == true) {
                        // 保存该锁的offline key
                        val lockMacFix = lockMac?.replace(":", "") ?: ""
                        // Only the first entry whose colon-free MAC matches the lock's is stored;
                        // with no match nothing is saved, but the slave search is still sent.
                        body.data?.firstOrNull { key -> key?.macAddress?.replace(":", "") == lockMacFix }?.let { lockKey ->
                            MKDataUtil.putOfflineKey(lockMacFix, lockKey)
                        }
                        sendSlaveSearch(lockPid)
                    } else {
                        notifyListeners(13005, response.message())
                    }
                }
            })
    }

    override fun initParamsForAddKeypad(lockPid: String, lockMac: String) {
        this.lockPid = lockPid
        this.lockMac = lockMac
    }
    //--------------------------------------------------以上为AegisSetup配网方法------------------------------------------------------

    /******************************************** API网络请求 Start ********************************************/

    private fun fetchKeys(r1: String?) {
        // Without token info, listeners get -90014 and no request is made.
        val tokenInfo = SessionManager.getInstance().tokenInfo
        if (tokenInfo == null) {
            notifyListeners(-90014, null)
            return
        }
        val map = HashMap<String, String>()
        map["token"] = tokenInfo.token ?: ""
        val macAddress = mMacAddress?.replace(":", "") ?: ""
        map["mac"] = macAddress
        map["plaintext"] = r1 ?: ""
        val deviceService = BriririoHttp.getInstance().create(DeviceService::class.java)
        val call = deviceService.doGetFirmwareKeyAndOfflineKey(map)
        call.enqueue(object : Callback<BaseTResp<SLFKAndOFKModel?>> {
            override fun onFailure(call: Call<BaseTResp<SLFKAndOFKModel?>>, t: Throwable) {
                notifyListeners(13008, t)
            }

            override fun onResponse(call: Call<BaseTResp<SLFKAndOFKModel?>>, response: Response<BaseTResp<SLFKAndOFKModel?>>) {
                if (response.body() != null) {
                    val slSlFKAndOFKModelBaseTResp = response.body()
                    // The request counts as successful only when code is 0; a null body or any
                    // other code reports 13009 with the body.
                    if (slSlFKAndOFKModelBaseTResp != null && slSlFKAndOFKModelBaseTResp.code == "0".toInt()) {
                        val slGenKeyModel = SLGenKeyModel()
                        // data is asserted non-null with !!, so a code-0 response without data
                        // throws inside this callback.
                        slGenKeyModel.offlineKey = slSlFKAndOFKModelBaseTResp.data!!.offlineKey
                        slGenKeyModel.tinyUid = slSlFKAndOFKModelBaseTResp.data!!.tinyuid
                        // The offline key is saved here under the colon-free MAC. bindDevice
                        // writes a fuller record under the same key once the server bind succeeds.
                        MKDataUtil.putOfflineKey(mMacAddress?.replace(":", "") ?: "", slGenKeyModel)
                        mFirmwareKey = slSlFKAndOFKModelBaseTResp.data!!.firmwareKey
                        mOfflineKey = slSlFKAndOFKModelBaseTResp.data!!.offlineKey
                        /* 得到绑定数据 */
                        val offlineKey = slSlFKAndOFKModelBaseTResp.data!!.offlineKey
                        // The offline key is Base64 text. It is decoded to bytes and decrypted,
                        // and the plain key goes into the bind-data command together with r1,
                        // tinyuid and the firmware key.
                        val unencodeOfflineKey = NormalUtil.getFromBASE64(offlineKey)
                        val decryptOfflineKey = decryptOfflineKey(unencodeOfflineKey)
                        val randomR1 = r1 ?: ""
                        val tinyUuid = slSlFKAndOFKModelBaseTResp.data!!.tinyuid ?: ""
                        val command = BleCommandHelper.getAegisSetBindDataCommand(randomR1, tinyUuid, slSlFKAndOFKModelBaseTResp.data!!.firmwareKey
                                ?: "", decryptOfflineKey)
                        ViseLog.i("Start to send bind data")
                        BleConnectHelper.getInstance().write(command)
                    } else {
                        notifyListeners(13009, response.body())
                    }
                } else {
                    notifyListeners(13009, response.body())
                }
            }
        })
    }

    /******************************************** API网络请求 End ********************************************/

    /**
     * 绑定设备到服务器
     * @param defaultDeviceId 默认的设备ID
     * @param deviceId 设备ID（正式）
     * @param password 设备密码
     * @param version 设备版本
     * @param fkey 设备firmware key
     */
    private fun bindDevice(defaultDeviceId: String, deviceId: String, password: String, version: String, fkey: String) {
        var pwd = ""
        // An empty password stays empty; only a non-empty one is encrypted before being sent as
        // devicePassword.
        if (!TextUtils.isEmpty(password)) {
            pwd = EncryptUtil.getInstance().encryptDefault(BleHelper.application, password)
        }
        val token = SessionManager.getInstance().tokenInfo?.token ?: ""
        val macAddress = mMacAddress?.replace(":", "")
        val map = HashMap<String, String>()
        map["token"] = token
        map["deviceId"] = deviceId
        map["modelCode"] = mModelCode ?: ""
        // gatewayDeviceId is always sent empty from this class.
        map["gatewayDeviceId"] = ""
        map["devicePassword"] = pwd
        map["deviceName"] = defaultDeviceId
        map["btAddress"] = macAddress ?: ""
        map["fkeyOfLock"] = fkey
        map["deviceVersion"] = version

        val deviceService = BriririoHttp.getInstance().create(DeviceService::class.java)
        val call = deviceService.doBindDevice(map)
        call.enqueue(object : Callback<BaseTResp<DeviceModel?>> {
            override fun onFailure(call: Call<BaseTResp<DeviceModel?>>, t: Throwable) {
                notifyListeners(13008, t)
            }

            override fun onResponse(call: Call<BaseTResp<DeviceModel?>>, response: Response<BaseTResp<DeviceModel?>>) {
                if (response.body() != null) {
                    val slCameraNetModelBaseTResp = response.body()
                    if (slCameraNetModelBaseTResp != null && slCameraNetModelBaseTResp.code == "0".toInt()) {
                        ViseLog.i("AddDevice Success " + slCameraNetModelBaseTResp.data)
                        // 010320 and 011002 both answer the device with the same success
                        // acknowledgment. 010601 gets its own bind-result command and also stores
                        // its keys.
                        if (mModelCode == "010320") {
                            ViseLog.i("X1 Start send result to device")
                            // X1
                            val command = BleCommandHelper.getX1SetBindResultSuccessAskCommand()
                            BleConnectHelper.getInstance().write(command)
                        } else if (mModelCode == "011002") {
                            ViseLog.i("Home Station Start send result to device")
                            // Home Station
                            val command = BleCommandHelper.getX1SetBindResultSuccessAskCommand()
                            BleConnectHelper.getInstance().write(command)
                        } else if (mModelCode == "010601") {
                            ViseLog.i("Aegis Start send result to device")
                            val command = BleCommandHelper.getAegisSetBindResultCommand(true)
                            BleConnectHelper.getInstance().write(command)
                            // 将offline key存储在tokenVo对象
                            val slGenKeyModel = SLGenKeyModel()
                            // The stored record combines the keys from fetchKeys with the
                            // session's tinyuid and the colon-free MAC, under the same key
                            // fetchKeys used.
                            slGenKeyModel.offlineKey = mOfflineKey
                            slGenKeyModel.firmwareKey = mFirmwareKey
                            slGenKeyModel.tinyUid = SessionManager.getInstance().tokenInfo!!.tinyuid
                            slGenKeyModel.macAddress = macAddress
                            // 存储
                            ViseLog.i("Save Aegis keys")
                            MKDataUtil.putOfflineKey(macAddress ?: "", slGenKeyModel)
                            val ticket = SessionManager.getInstance().tokenInfo
                            if (ticket == null) {
                                ViseLog.e("Ticket not initialize")
                                notifyListeners(-90014, "Ticket not initialize")
                                return
                            }
                            // Without a key list nothing is added to the session, and the
                            // delayed 13006 notification below still goes out.
                            if (ticket.oflKeys == null) {
                                ViseLog.e("Aegis keys not initialize")
                            }
                            // A key is added only when no entry in oflKeys has the returned pid.
                            // For example, if oflKeys already holds that pid, exist is true and
                            // the list is left as it is.
                            val exist = ticket.oflKeys?.any { slCameraNetModelBaseTResp.data?.pid == it.devicePid } ?: true
                            if (!exist) {
                                ViseLog.i("Add Aegis Key to Session")
                                val addKey = OfKeyResult()
                                addKey.devicePid = slCameraNetModelBaseTResp.data?.pid
                                addKey.key = mOfflineKey
                                ticket.oflKeys?.add(addKey)
                            }
                        }
                        // Every model that reaches this point, including ones with no branch
                        // above, gets 13006 with the returned DeviceModel about 100 ms later on
                        // the UI thread, after any acknowledgment write has been issued.
                        HandlerUtil.runOnUiThreadDelay({
                            val deviceModel = slCameraNetModelBaseTResp.data
                            notifyListeners(13006, deviceModel)
                        }, 100)
                    } else {
                        notifyListeners(13009, response.body())
                    }
                } else {
                    notifyListeners(13009, response.body())
                }
            }
        })
    }

    override fun onDataReady(modelCode: String, macAddress: String?) {
        ViseLog.i("onDataReady, modeCode: $modelCode")
        mModelCode = modelCode
        mMacAddress = macAddress
        // Unlisted model codes only record the model and MAC. 010409 sets the keypad's role, then
        // waits 5 s before querying device info.
        when (modelCode) {
            "010409" -> {
                // The delay runs inside the coroutine, so onDataReady returns at once.
                // queryDeviceInfo then fills device, which pollBindStatus requires before it can
                // report 13006.
                launch {
                    keypadRoleCoroutine()
                    delay(5000L)
                    queryDeviceInfo()
                }
            }
            "010601" -> {
                // The Aegis chain starts with the reset-status check, and its response decides
                // whether keys are fetched.
                launch {
                    ViseLog.i("Start check aegis reset status command")
                    BleConnectHelper.getInstance().write(BleCommandHelper.getAegisCheckResetStatusCommand())
                }
            }
            "010320", "011002" -> {
                checkResetStatus()
            }
        }
    }
    private fun checkResetStatus() {
        // Any model other than 011002 gets the X1 reset check, because the X1 command is the
        // default.
        var command = BleCommandHelper.getX1CheckResetStatusCommand()
        when (mModelCode) {
            "010320" -> {
                ViseLog.i("Start check x1 reset status command")
                command = BleCommandHelper.getX1CheckResetStatusCommand()
            }
            "011002" -> {
                ViseLog.i("Start check mini box reset status command")
                command = BleCommandHelper.getMiniBoxCheckResetStatusCommand()
            }
        }
        BleConnectHelper.getInstance().write(command)
    }

    var listeners: MutableList<OnBleBusinessListener> = ArrayList()

    override fun registerBusinessListener(listener: OnBleBusinessListener?) {
        // Listeners are compared with ==, so an equal listener is added only once; a null listener
        // throws at !!.
        if (listeners.size <= 0) {
            listeners.add(listener!!)
        } else {
            var isExist = false
            for (item in listeners) {
                if (item == listener) {
                    isExist = true
                    break
                }
            }
            if (!isExist) {
                listeners.add(listener!!)
            }
        }
    }

    override fun unRegisterBusinessListener(listener: OnBleBusinessListener?) {
        // Removes every entry equal to the given listener.
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item == listener) {
                iterator.remove()
            }
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                ViseLog.e(e.toString())
            }
        }
    }

    internal fun notifyListeners(what: Int, obj: Any?) {
        // Iterates over a copy, so a listener may register or unregister from inside its callback
        // without disturbing the loop.
        listeners.toList().forEach { it.onBusinessResp(what, obj) }
    }


    //--------------------------------------------------X1/Box设备配网------------------------------------------------------
    /**
     * ssid
     */
    private var mSSid: String? = null
    /**
     * wifi密码
     */
    private var mWiFiPassword: String? = null

    /**
     * 开始发送SSID
     */
    override fun setSSidAndPassword(SSid: String?, password: String?) {
        // The password is only stored here; it is written to the device when the SSID response
        // arrives.
        mSSid = SSid
        mWiFiPassword = password
        val command = BleCommandHelper.getX1SetWiFiSSidCommand(mSSid ?: "")
        ViseLog.i("Start send Set WiFi SSID command")
        BleConnectHelper.getInstance().write(command)
    }

    /**
     * 解码并保存session id
     */
    override fun setSessionId(sessionId: String?) {
        // The Base64-decoded bytes become the stored string, which the 011002 branch of
        // onParseResp sends after the operate-mode response.
        val sIdBytes = Base64.decode(sessionId, Base64.DEFAULT)
        this.sessionId = String(sIdBytes)
    }

    //------------------------------------以上为X1/Box设备配网方法------------------------------------


    internal var maxChecks = 24
    /**
     * Reset to 0 each time a slave search succeeds and a new polling run starts.
     */
    internal var searchState = 0

    /**
     * Created on first use by sendSlaveSearch.
     */
    internal val timer by lazy { RxTimerUtil() }

    internal fun pollBindStatus() {
        // Reports 13006 only when the bind check succeeds and device is already set. A successful
        // check that comes before queryDeviceInfo has filled device still yields 13005.
        KeypadHttpHelper.checkBindStatus(mMacAddress?.replace(":", ""))
                .enqueue(object : Callback<BaseTResp<KeypadCheckBindStatusBean?>?> {
                    override fun onFailure(call: Call<BaseTResp<KeypadCheckBindStatusBean?>?>, t: Throwable) {
                        ViseLog.i(t.printStackTrace())
                        notifyListeners(13005, t.message)
                    }

                    override fun onResponse(call: Call<BaseTResp<KeypadCheckBindStatusBean?>?>, response: Response<BaseTResp<KeypadCheckBindStatusBean?>?>) {
                        if (response.isSuccessful) {
                            if (response.body()?.success == true && device != null) {
                                HandlerUtil.runOnUiThreadDelay(Runnable { notifyListeners(13006, device) }, 100)
                            } else {
                                notifyListeners(13005, response.message())
                            }
                        } else {
                            notifyListeners(13005, response.message())
                        }
                    }
                })
    }

    internal fun sendSlaveSearch(deviceId: String?) {
        KeypadHttpHelper.sendSlaveSearchToGateway(deviceId, mMacAddress?.replace(":", ""))
                .enqueue(object : Callback<BaseTResp<String?>?> {
                    override fun onFailure(call: Call<BaseTResp<String?>?>, t: Throwable) {
                        ViseLog.i(t.printStackTrace())
                        notifyListeners(13005, t.message)
                    }

                    override fun onResponse(call: Call<BaseTResp<String?>?>, response: Response<BaseTResp<String?>?>) {
                        if (response.isSuccessful) {
                            if (response.body()?.success == true) {
                                // cancel runs before interval and searchState is cleared, so each
                                // successful search restarts polling from the same starting state
                                // on the one shared timer.
                                timer.cancel()
                                searchState = 0
                                // 每5秒查询一次绑定状态，超过最大次数后停止
                                // maxChecks 24 at one tick per 5 s gives about 120 s of
                                // polling before the timer stops itself.
                                timer.interval(5000L, TimeoutCheckNext(this@AddBleBusinessImpl))
                            } else {
                                notifyListeners(13005, response.message())
                            }
                        } else {
                            notifyListeners(13005, response.message())
                        }
                    }
                })
    }

    internal fun queryDeviceInfo() {
        // On success the result is only stored in device and listeners are not notified; failures
        // report 13005.
        KeypadHttpHelper.queryDeviceInfo(mMacAddress?.replace(":", ""))
                .enqueue(object : Callback<BaseTResp<DeviceModel?>?> {
                    override fun onFailure(call: Call<BaseTResp<DeviceModel?>?>, t: Throwable) {
                        ViseLog.i(t.printStackTrace())
                        notifyListeners(13005, t.message)
                    }

                    override fun onResponse(call: Call<BaseTResp<DeviceModel?>?>, response: Response<BaseTResp<DeviceModel?>?>) {
                        if (response.isSuccessful) {
                            if (response.body()?.success == true) {
                                device = response.body()?.data
                            } else {
                                notifyListeners(13005, response.message())
                            }
                        } else {
                            notifyListeners(13005, response.message())
                        }
                    }
                })
    }

    /**
     * Set by queryDeviceInfo or setDevice and read by pollBindStatus, which will not report 13006
     * while it is null.
     */
    private var device: DeviceModel? = null

    //------------------------------------以下为start KeyPad---------------------------------------

    private var lockPid: String? = null
    private var lockMac: String? = null
    fun setDevice(device: DeviceModel?) { this.device = device }
    fun getDevice(): DeviceModel? { return device }

    private fun setDevicePassword() {
        // A 16-character random string is hashed with MD5. The first 16 characters of the digest,
        // lowercased, become the device password, and the random original stays local to this
        // call.
        val originPassword = StringUtils.getRandomNumbersAndLetters(16)
        val md5Password = MD5.getMD5(originPassword)
        val password = md5Password.substring(0, 16).lowercase(Locale.getDefault())
        ViseLog.i("Start set password to device")
        val command = BleCommandHelper.getX1SetDevicePasswordCommand(password)
        BleConnectHelper.getInstance().write(command)
    }
}
