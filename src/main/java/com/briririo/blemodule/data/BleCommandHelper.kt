/*
 * Builds BLE command strings for several device families by forwarding each request to one of
 * three delegates: one for firmware update, one for hub, Aegis and keypad commands, and one for X1
 * and MiniBox commands. Each public method first calls the matching ensure method, which creates
 * that delegate on first use. It then passes its arguments on, sometimes reshaping them first into
 * hex, padded timestamps, fixed role or mode codes, or an encrypted key. Delegates persist for the
 * life of the object, and results are the delegate's nullable strings returned unchanged.
 */
package com.briririo.blemodule.data

import ble.command.FwUpdateCommand
import ble.command.SLCommand
import ble.command.X1Command
import com.briririo.basic.encrypt.AesCbcUtil
import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.data.delegate.FwUpdateParserDelegate
import com.briririo.blemodule.data.delegate.SLCommandDelegate
import com.briririo.blemodule.data.delegate.X1CommandDelegate
import com.briririo.blemodule.utils.BlueUtils
import com.briririo.encrypt.EncryptUtil
import com.vise.log.ViseLog

/**
 * 数据处理代理工具类, 用于生成命令
 */
object BleCommandHelper {
    /**
     * Each delegate field starts null and is filled at most once by its ensure method; nothing in
     * this object resets it, so the same delegate serves every later call.
     */
    private var x1CommandDelegate: X1CommandDelegate? = null
    private var slCommandDelegate: SLCommandDelegate? = null
    private var fwUpdateParserDelegate: FwUpdateParserDelegate? = null

    /**
     * The null check and the assignment both run under this object's monitor, so concurrent first
     * calls build only one delegate instead of racing to overwrite each other.
     */
    @Synchronized
    private fun ensureFwUpdateParserDelegate() {
        if (fwUpdateParserDelegate == null) {
            fwUpdateParserDelegate = FwUpdateParserDelegate(FwUpdateCommand())
        }
    }

    @JvmStatic
    fun getStartFwUpdateCommand(
        tinyId: String?,
        fwVer: String?,
        date: Long
    ): String? {
        // The safe call on the next line is required because Kotlin cannot smart-cast a mutable
        // property; after this ensure call the field is non-null, so a null result can come only
        // from the delegate itself.
        ensureFwUpdateParserDelegate()
        return fwUpdateParserDelegate?.getStartFwUpdateCommand(tinyId, fwVer, date)
    }

    /**
     * Passes the transfer state, file password, resume offset and MTU length to the
     * firmware-update delegate in the same order it receives them; no values are checked or
     * converted here.
     */
    @JvmStatic
    fun getUpdateFileInfoRespCommand(
        state: Int,
        tinyId: String?,
        filePassword: String?,
        receivedFileOffset: Long,
        MTULength: Long,
    ): String? {
        ensureFwUpdateParserDelegate()
        return fwUpdateParserDelegate?.getUpdateFileInfoRespCommand(
            state,
            tinyId,
            filePassword,
            receivedFileOffset,
            MTULength
        )
    }

    /**
     * Builds the reply for one received firmware data packet, identified by its index, together
     * with a state code and the file hash.
     */
    @JvmStatic
    fun getUpdateFileDataRespCommand(
        packetIndex: Long,
        state: Int,
        fileHashCode: String?
    ): String? {
        ensureFwUpdateParserDelegate()
        return fwUpdateParserDelegate?.getUpdateFileDataRespCommand(
            packetIndex,
            state,
            fileHashCode
        )
    }


    /**
     * Same lazy, monitor-guarded creation as the firmware-update delegate; every hub, Aegis and
     * keypad method below calls this first.
     */
    @Synchronized
    private fun ensureSLCommandDelegate() {
        if (slCommandDelegate == null) {
            slCommandDelegate = SLCommandDelegate(SLCommand())
        }
    }

    @JvmStatic
    fun getHubSSidCommand(tinyId: String?): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getHubSSidCommand(tinyId)
    }

    /**
     * Unlike the X1 Wi-Fi setters further down, the SSID is passed on as a raw string, so any hex
     * conversion is left to the delegate.
     */
    @JvmStatic
    fun getSetHubSSidCommand(tinyId: String?, sSid: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getSetHubSSIDCommand(tinyId, sSid)
    }

    @JvmStatic
    fun getSetHubPasswordCommand(tinyId: String?, password: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getSetHubPasswordCommand(tinyId, password)
    }


    @JvmStatic
    fun getHubToAppAskCommand(tinyId: String?): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.askHubToAppRespCommand(tinyId)
    }

    @JvmStatic
    fun getCountryCodeCommand(tinyId: String?, countryCode: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getHubCountryCodeCommand(tinyId, countryCode)
    }


    @JvmStatic
    fun getHubWiFiListCommand(tinyId: String?): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getHubWiFiListCommand(tinyId)
    }

    @JvmStatic
    fun getWiFiListEndAskCommand(tinyId: String?): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.askHubWiFiListEndCommand(tinyId)
    }

    @JvmStatic
    fun getHubSetAutoUpdateCommand(tinyId: String?, isOpen: Boolean): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getHubSetAutoUpdateCommand(tinyId, isOpen)
    }

    @JvmStatic
    fun getHubInformationCommand(tinyId: String?): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getHubInformationCommand(tinyId)
    }


    @JvmStatic
    fun getAegisSyncTimeCommand(timestamp: Long): String? {
        ensureSLCommandDelegate()
        // toInt keeps only the low 32 bits of the Long, and Integer.toHexString prints that value
        // as unsigned lowercase hex without leading zeros. For example, 1700000000 becomes
        // 6553f100 before padPreFix is applied.
        val timeHex: String =
            BlueUtils.padPreFix(Integer.toHexString(timestamp.toInt()), 4)
        return slCommandDelegate?.getAegisSyncTimeCommand(timeHex)
    }

    @JvmStatic
    fun getAegisSetRoleCommand(): String? {
        ensureSLCommandDelegate()
        // Aegis and keypad use the same delegate method and differ only in the role code: 01 here
        // and 02 in getKeyPadSetRoleCommand.
        return slCommandDelegate?.setAegisRoleCommand("01")
    }

    @JvmStatic
    fun getKeyPadSetRoleCommand(): String? {
        ViseLog.i("getKeyPadSetRoleCommand")
        ensureSLCommandDelegate()
        return slCommandDelegate?.setAegisRoleCommand("02")
    }

    @JvmStatic
    fun getAegisGetLockStatusCommand(): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisGetLockStatusCommand()
    }

    @JvmStatic
    fun getAegisRandomR1Command(): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisGetRandomR1Command()
    }

    @JvmStatic
    fun getAegisFirmwareUpdateCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisFirmwareUpdateCommand(encryptCommandData)
    }

    @JvmStatic
    fun getAegisGetFbMacAddressCommand(): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisGetFbMacAddressCommand()
    }

    @JvmStatic
    fun getAegisFbScanConfirmPercentAskCommand(): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisFbScanConfirmPercentAskCommand()
    }

    @JvmStatic
    fun getAegisEditFbIdCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisEditFbIdCommand(encryptCommandData)
    }

    @JvmStatic
    fun getAegisDeleteFbIdCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisDeleteFbIdCommand(encryptCommandData)
    }

    @JvmStatic
    fun getAegisLocalUnLockCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisLocalUnLockCommand(encryptCommandData)
    }

    @JvmStatic
    fun getAegisLocalLockCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisLocalLockCommand(encryptCommandData)
    }

    @JvmStatic
    fun getAegisCancelFbIdScanningCommand(): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisCancelFbScanningCommand()
    }

    @JvmStatic
    fun getAegisAddNewFbIdCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisAddNewFbIdCommand(encryptCommandData)
    }

    @JvmStatic
    fun getAegisGetFbIdListCommand(): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisGetFbIdListCommand()
    }

    @JvmStatic
    fun getAegisDetailInfoCommand(): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisDetailCommand()
    }


    @JvmStatic
    fun getSendTinyUidAndSn1Command(
        tinyUid: String,
        encryptSN1: String,
        isLost: Boolean = false
    ): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.setAegisUserUidAndSN1Command(tinyUid, encryptSN1, isLost)
    }

    @JvmStatic
    fun getAegisSetAutoLockCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisSetAutoLockCommand(encryptCommandData)
    }

    /**
     * Takes a plain Boolean instead of a prepared payload, in contrast to
     * getAegisSetAutoLockCommand, which expects encryptCommandData.
     */
    @JvmStatic
    fun getAegisSetAutoLockCommandNotEncrypt(autoLock: Boolean): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisSetAutoLockCommandNoEncrypt(autoLock)
    }

    @JvmStatic
    fun getAegisQryIsAutoLockCommand(): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisQryIsAutoLockCommand()
    }

    @JvmStatic
    fun getAegisUnPairGatewayCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisUnPairGatewayCommand(encryptCommandData)
    }

    @JvmStatic
    fun getAegisSetParamsCommand(property: String, content: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisSetParams(property, content)
    }

    @JvmStatic
    fun getAegisGetParamsCommand(property: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisGetParams(property)
    }

    @JvmStatic
    fun getAegisSetHitThreshCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisSetHitThresholdCommand(encryptCommandData)
    }

    /**
     * The start and end range travel alongside the prepared payload untouched; no ordering between
     * start and end is checked here.
     */
    @JvmStatic
    fun getAegisGetLockLogsCommand(encryptCommandData: String, start: Long, end: Long): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisGetLockLogsCommand(encryptCommandData, start, end)
    }

    @JvmStatic
    fun getAegisDeleteLockLogsCommand(encryptCommandData: String, start: Long, end: Long): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisDeleteLockLogsCommand(encryptCommandData, start, end)
    }

    @JvmStatic
    fun getAegisSetFbBindCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisSetFbBindFIDCommand(encryptCommandData)
    }

    @JvmStatic
    fun getAegisSetFbUnBindCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisSetFbUnBindFIDCommand(encryptCommandData)
    }

    @JvmStatic
    fun getAegisTestMotorCommand(encryptCommandData: String): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisTestMotorCommand(encryptCommandData)
    }

    @JvmStatic
    fun getAegisCalibrateCommand(opcode: Int): String? {
        ensureSLCommandDelegate()
        // opcode.toString() gives decimal digits, not hex, so opcode 12 yields the text 12 before
        // padding; values of 10 and above differ from their hex spelling.
        val operator = BlueUtils.padPreFix(opcode.toString(), 1)
        return slCommandDelegate?.getAegisCalibrateCommand(operator)
    }

    @JvmStatic
    fun getAegisCheckResetStatusCommand(): String? {
        ensureSLCommandDelegate()
        return slCommandDelegate?.getAegisCheckResetStatusCommand()
    }

    @JvmStatic
    fun getAegisSetBindDataCommand(
        r1Str: String,
        userId: String,
        firmwareKeyHex: String,
        offlineKeyHex: String
    ): String? {
        ensureSLCommandDelegate()
        // The offline key arrives as hex, is turned into bytes, and is encrypted with AES-CBC. The
        // key and IV strings come from EncryptUtil for the application, and toByteArray encodes
        // them as UTF-8.
        val hwKeyDataEnc: String =
            AesCbcUtil.encryptStrWithNoPadding(
                BlueUtils.hexStringToBytes(offlineKeyHex),
                EncryptUtil.getInstance().getAegisLockKey(BleHelper.application)
                    .toByteArray(),
                EncryptUtil.getInstance().getAegisLockKeyIV(BleHelper.application)
                    .toByteArray()
            )
        ViseLog.i("===== offlineKyeEnc computed ======")
        // The bind payload is a plain concatenation of R1, the literal FFFF, the user id, the
        // firmware key hex and the encrypted offline key. No separators or length fields are
        // added, so each part keeps exactly the length the caller supplied.
        val encKey = "${r1Str}FFFF$userId$firmwareKeyHex$hwKeyDataEnc"
        return slCommandDelegate?.getAegisSetBindDataCommand(encKey)
    }

    @JvmStatic
    fun getAegisSetBindResultCommand(mBindFlag: Boolean, timestamp: Long = (System.currentTimeMillis() / 1000)): String? {
        ensureSLCommandDelegate()
        // true maps to 01 and false to 00. This is the reverse of the X1 bind-result methods
        // below, where 00 means success.
        val flag: String = if (mBindFlag) "01" else "00"
        //number to hex string
        val timeStr: String =
            BlueUtils.padPreFix(Integer.toHexString(timestamp.toInt()), 4)
        // The flag goes first and the time second. For a true flag at 1700000000, the payload
        // starts with 01 followed by the processed hex of 6553f100.
        val command: String = flag + timeStr
        return slCommandDelegate?.getAegisSetBindResultCommand(command)
    }

    //keypad
    @JvmStatic
    fun getKeyPadBindCommand(
        firmware_flag: String?,
        hardware_version: String?,
        timestamp: Long
    ): String? {
        ViseLog.i("getKeyPadBindCommand")
        ensureSLCommandDelegate()
        // Firmware flag, hardware version and timestamp go to the delegate unchanged and may be
        // null; here the timestamp is not converted to hex.
        return slCommandDelegate?.getKeyPadBindCommand(
            firmware_flag,
            hardware_version,
            timestamp
        )
    }

    @JvmStatic
    fun getKeypadVersionCommand(): String? {
        ViseLog.i("getKeypadVersionCommand")
        ensureSLCommandDelegate()
        return slCommandDelegate?.getKeypadVersionCommand()
    }

    /**
     * Lazily creates the X1 and MiniBox delegate under the same monitor as the other two ensure
     * methods.
     */
    @Synchronized
    private fun ensureX1CommandDelegate() {
        if (x1CommandDelegate == null) {
            x1CommandDelegate = X1CommandDelegate(X1Command())
        }
    }

    /**
     * The session id and its length are passed separately, and this method does not check that the
     * length matches the id.
     */
    @JvmStatic
    fun getMiniBoxSessionIdCommand(sessionId: String, length: Int): String? {
        ensureX1CommandDelegate()
        return x1CommandDelegate?.getMiniBoxSessionIdCommand(sessionId, length)
    }

    @JvmStatic
    fun getMiniBoxSetCountryCodeCommand(countryCode: String): String? {
        ensureX1CommandDelegate()
        return x1CommandDelegate?.getMiniBoxSetCountryCode(countryCode)
    }

    @JvmStatic
    fun getMiniBoxResetCommand(): String? {
        ensureX1CommandDelegate()
        return x1CommandDelegate?.getMiniBoxResetCommand()
    }

    @JvmStatic
    fun getMiniBoxCheckResetStatusCommand(): String? {
        ensureX1CommandDelegate()
        return x1CommandDelegate?.getMiniBoxCheckResetCommand()
    }


    @JvmStatic
    fun getX1CheckResetStatusCommand(): String? {
        ensureX1CommandDelegate()
        return x1CommandDelegate?.getX1CheckResetStatusCommand()
    }

    @JvmStatic
    fun getX1ResetDeviceCommand(): String? {
        ensureX1CommandDelegate()
        return x1CommandDelegate?.getX1ResetCommand()
    }

    @JvmStatic
    fun getX1GetDeviceWiFiListCommand(): String? {
        ensureX1CommandDelegate()
        return x1CommandDelegate?.getX1GetDeviceWiFiListCommand()
    }

    @JvmStatic
    fun getX1SetWiFiSSidCommand(sSid: String): String? {
        ensureX1CommandDelegate()
        // The SSID is hex-encoded here before forwarding; the X1 password setters below do the
        // same.
        val sSidHex = BlueUtils.convertStringToHex(sSid)
        return x1CommandDelegate?.getX1SetDeviceWiFiSSidCommand(sSidHex)
    }

    @JvmStatic
    fun getX1SetWiFiPasswordCommand(password: String): String? {
        ensureX1CommandDelegate()
        val passwordHex = BlueUtils.convertStringToHex(password)
        return x1CommandDelegate?.getX1SetDeviceWiFiPasswordCommand(passwordHex)
    }

    @JvmStatic
    fun getX1SetDevicePasswordCommand(password: String): String? {
        ensureX1CommandDelegate()
        val pwdHex = BlueUtils.convertStringToHex(password)
        return x1CommandDelegate?.getX1SetDevicePasswordCommand(pwdHex)
    }

    @JvmStatic
    fun getX1SetCountryCodeCommand(countryCode: String): String? {
        ensureX1CommandDelegate()
        return x1CommandDelegate?.getX1SetCountryCodeCommand(countryCode)
    }

    @JvmStatic
    fun getX1SetOperateModeToAddCommand(): String? {
        ensureX1CommandDelegate()
        // Operate-mode code 01 selects adding a device; getX1SetOperateModeToResetWifiCommand
        // sends 02 through the same delegate method.
        return x1CommandDelegate?.getX1SetOperateModeCommand("01")
    }

    @JvmStatic
    fun getX1SetOperateModeToResetWifiCommand(): String? {
        ensureX1CommandDelegate()
        return x1CommandDelegate?.getX1SetOperateModeCommand("02")
    }

    @JvmStatic
    fun getX1SetBindResultSuccessAskCommand(): String? {
        ensureX1CommandDelegate()
        // Success is sent as 00 and failure as 01 in getX1SetBindResultFailureAskCommand.
        return x1CommandDelegate?.getX1SetBindResultToDeviceCommand("00")
    }

    @JvmStatic
    fun getX1SetBindResultFailureAskCommand(): String? {
        ensureX1CommandDelegate()
        return x1CommandDelegate?.getX1SetBindResultToDeviceCommand("01")
    }

    @JvmStatic
    fun getX1CommonAskCommand(): String? {
        ensureX1CommandDelegate()
        // Builds the X1 common acknowledgement with no arguments; the reply content is decided
        // entirely by the delegate.
        return x1CommandDelegate?.getX1CommonAskCommand()
    }
}
