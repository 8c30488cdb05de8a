/*
 * Maps each lock, keypad and hub operation to a one-byte command code and frames it with
 * loadCommandWithParams. Most methods pass caller-built hex, often already encrypted, through
 * unchanged as data, and those without input send an empty body. The c1 hub methods build an inner
 * frame with the alternate tags and no params, then send that whole frame as the data of an outer
 * c1 frame together with the caller's params. The keypad bind command is the only one here that
 * encrypts its own payload.
 */
package ble.command

import com.briririo.blemodule.data.interf.SLCommandInterface
import com.briririo.blemodule.utils.BlueUtils
import com.briririo.utils.SBH
import com.vise.log.ViseLog

class SLCommand : BaseCommand(), SLCommandInterface {

    override fun setAegisUserUidAndSN1Command(
        tinyUid: String,
        encryptSn1: String,
        isCaliUser: Boolean
    ): String? {
        // The user id is the tinyUid behind a fixed FFFF prefix, and the encrypted SN1 follows it;
        // calibration users get code 96, all others 95.
        val userUid = "FFFF$tinyUid"
        return if (isCaliUser) {
            loadCommandWithParams("96", userUid + encryptSn1)
        } else {
            loadCommandWithParams("95", userUid + encryptSn1)
        }
    }

    override fun setAegisRoleCommand(role: String): String? {
        return loadCommandWithParams("a1", role)
    }

    override fun getAegisLocalUnLockCommand(encryptedData: String): String? {
        return loadCommandWithParams("ad", encryptedData)
    }

    override fun getAegisLocalLockCommand(encryptedData: String): String? {
        return loadCommandWithParams("ac", encryptedData)
    }

    override fun getAegisEditFbIdCommand(encryptedData: String): String? {
        return loadCommandWithParams("aa", encryptedData)
    }

    override fun getAegisDeleteFbIdCommand(encryptedData: String): String? {
        return loadCommandWithParams("a5", encryptedData)
    }

    override fun getAegisAddNewFbIdCommand(encryptedData: String): String? {
        return loadCommandWithParams("a4", encryptedData)
    }

    /**
     * Commands without arguments go through the no-data branch of loadCommandWithParams, so their
     * length field is 00.
     */
    override fun getAegisFbScanConfirmPercentAskCommand(): String? {
        return loadCommandWithParams("a0")
    }

    override fun getAegisSetHitThresholdCommand(encryptedData: String): String? {
        return loadCommandWithParams("ae", encryptedData)
    }

    override fun getAegisTestMotorCommand(encryptedData: String): String? {
        return loadCommandWithParams("af", encryptedData)
    }

    override fun getAegisGetLockStatusCommand(): String? {
        return loadCommandWithParams("94")
    }

    override fun getAegisGetFbMacAddressCommand(): String? {
        return loadCommandWithParams("a8")
    }

    override fun getAegisGetFbIdListCommand(): String? {
        return loadCommandWithParams("a9")
    }

    override fun getAegisCancelFbScanningCommand(): String? {
        return loadCommandWithParams("b6")
    }

    override fun getAegisGetRandomR1Command(): String? {
        return loadCommandWithParams("91")
    }

    override fun getAegisCheckResetStatusCommand(): String? {
        return loadCommandWithParams("90")
    }

    /**
     * step is appended as given, so the caller must already supply it as the hex text to send.
     */
    override fun getAegisCalibrateCommand(step: String): String? {
        return loadCommandWithParams("b3", step)
    }

    override fun getAegisUnPairGatewayCommand(encryptCommandData: String): String? {
        return loadCommandWithParams("b8", encryptCommandData)
    }

    override fun getAegisSyncTimeCommand(timeHex: String): String? {
        return loadCommandWithParams("b5", timeHex)
    }

    override fun getAegisSetAutoLockCommand(encryptedData: String): String? {
        return loadCommandWithParams("b4", encryptedData)
    }

    /**
     * Unlike b4, which takes encrypted data, b1 carries the plain flag 01 or 00.
     */
    override fun getAegisSetAutoLockCommandNoEncrypt(enable: Boolean): String? {
        return if (enable) {
            loadCommandWithParams("b1", "01")
        } else {
            loadCommandWithParams("b1", "00")
        }
    }

    override fun getAegisQryIsAutoLockCommand(): String? {
        return loadCommandWithParams("b2")
    }

    override fun getAegisSetBindResultCommand(result: String): String? {
        return loadCommandWithParams("93", result)
    }

    override fun getAegisSetBindDataCommand(bindData: String): String? {
        return loadCommandWithParams("92", bindData)
    }

    override fun getAegisGetLockLogsCommand(encryptedData: String, startTime: Long, endTime: Long): String? {
        // Long.toHexString drops leading zeros, so both times are padded with padPreFix before
        // being appended after the encrypted data; 9a uses the same layout for deleting logs.
        val startTimeHex = java.lang.Long.toHexString(startTime)
        val endTimeHex = java.lang.Long.toHexString(endTime)
        return loadCommandWithParams(
            "99",
            encryptedData + BlueUtils.padPreFix(startTimeHex, 4) + BlueUtils.padPreFix(endTimeHex, 4)
        )
    }

    override fun getAegisDeleteLockLogsCommand(
        encryptedData: String,
        startTime: Long,
        endTime: Long
    ): String? {
        val startTimeHex = java.lang.Long.toHexString(startTime)
        val endTimeHex = java.lang.Long.toHexString(endTime)
        return loadCommandWithParams(
            "9a",
            encryptedData + BlueUtils.padPreFix(startTimeHex, 4) + BlueUtils.padPreFix(endTimeHex, 4)
        )
    }

    override fun getAegisFirmwareUpdateCommand(encryptedData: String): String? {
        val command = "9c"
        return loadCommandWithParams(command, encryptedData)
    }

    override fun getAegisSetFbBindFIDCommand(encryptedData: String): String? {
        val command = "9b"
        return loadCommandWithParams(command, encryptedData)
    }

    /**
     * Bind, edit and unbind all send code 9b, so the three frames differ only through
     * encryptedData.
     */
    override fun getAegisSetFbEditBindFIDCommand(encryptedData: String): String? {
        val command = "9b"
        return loadCommandWithParams(command, encryptedData)
    }

    override fun getAegisSetFbUnBindFIDCommand(encryptedData: String): String? {
        val command = "9b"
        return loadCommandWithParams(command, encryptedData)
    }

    override fun getAegisDetailCommand(): String? {
        return loadCommandWithParams("b7")
    }

    override fun getAegisSetParams(property: String, content: String): String? {
        val command = "b9"
        // The padding from getPaddingAppend is computed from content alone, with 16 as its second
        // argument, and placed after content.
        val data = property + content + BlueUtils.getPaddingAppend(content, 16)
        return loadCommandWithParams(command, data)
    }

    override fun getAegisGetParams(property: String): String? {
        val command = "ba"
        return loadCommandWithParams(command, property)
    }

    override fun getHubInformationCommand(params: String?): String? {
        val command = "c1"
        val commandInner = "86"
        // The inner 86 frame has no data, so its length field is 00. Because an inner frame is
        // never empty, the outer c1 frame never takes the fixed 06 branch, and its length covers
        // the colon-stripped params plus the whole inner frame.
        var commandOuter: String? = ""
        commandOuter = loadCommandWithParams(commandInner, null, null, true)
        return loadCommandWithParams(command, commandOuter, params)
    }

    override fun getHubSetAutoUpdateCommand(params: String?, isAutoUpdate: Boolean): String? {
        val command = "c1"
        val commandInner = "87"
        var dataInner = ""
        dataInner = if (isAutoUpdate) {
            "01"
        } else {
            "00"
        }
        // Eight zero characters follow the 01 or 00 flag in every auto-update inner frame.
        dataInner += "00000000"
        var commandOuter: String? = ""
        commandOuter = loadCommandWithParams(commandInner, dataInner, null, true)
        return loadCommandWithParams(command, commandOuter, params)
    }

    override fun getHubCountryCodeCommand(params: String?, countryCode: String): String? {
        val command = "c1"
        val commandInner = "81"
        var dataInner = countryCode + "000000"
        var commandOuter: String? = ""
        commandOuter = loadCommandWithParams(commandInner, dataInner, null, true)
        return loadCommandWithParams(command, commandOuter, params)
    }

    override fun getHubWiFiListCommand(params: String?): String? {
        val command = "c1"
        val commandInner = "84"
        // An empty dataInner takes the same no-data path as null, so the 84, 88 and 85 inner
        // frames carry only their code and 00.
        var dataInner = ""
        var commandOuter: String? = ""
        commandOuter = loadCommandWithParams(commandInner, dataInner, null, true)
        return loadCommandWithParams(command, commandOuter, params)
    }

    override fun getHubSSidCommand(params: String?): String? {
        val command = "c1"
        val commandInner = "88"
        var dataInner = ""
        var commandOuter: String? = ""
        commandOuter = loadCommandWithParams(commandInner, dataInner, null, true)
        return loadCommandWithParams(command, commandOuter, params)
    }

    override fun askHubWiFiListEndCommand(params: String?): String? {
        val command = "c1"
        val commandInner = "85"
        var dataInner = ""
        var commandOuter: String? = ""
        commandOuter = loadCommandWithParams(commandInner, dataInner, null, true)
        return loadCommandWithParams(command, commandOuter, params)
    }

    override fun getSetHubSSIDCommand(params: String?, sSid: String): String? {
        val command = "c1"
        val commandInner = "82"
        var dataInner =""
        // The SSID is encoded with SBH.string2HexUTF8, whereas the password below uses
        // BlueUtils.convertStringToHex, so each field keeps its own encoder.
        dataInner = SBH.string2HexUTF8(sSid)
        var commandOuter: String? = ""
        commandOuter = loadCommandWithParams(commandInner, dataInner, null, true)
        return loadCommandWithParams(command, commandOuter, params)
    }

    override fun getSetHubPasswordCommand(params: String?, password: String): String? {
        val command = "c1"
        val commandInner = "83"
        var dataInner = ""
        dataInner = BlueUtils.convertStringToHex(password)
        var commandOuter: String? = ""
        commandOuter = loadCommandWithParams(commandInner, dataInner, null, true)
        return loadCommandWithParams(command, commandOuter, params)
    }

    override fun askHubToAppRespCommand(params: String?): String? {
        // The 42 reply is not wrapped in an inner frame: its fixed 00 data goes straight into the
        // outer frame with params, so with non-empty params the length is taken over the
        // colon-stripped params plus 00.
        val command = "42"
        val dataInner = "00"
        return loadCommandWithParams(command, dataInner, params)
    }

    override fun getKeyPadBindCommand(keyPadId: String?, macAddress: String?, timeStamp: Long): String? {
        val command = "c8"
        // Colons are stripped from macAddress here because it travels as data, where
        // loadCommandWithParams does not remove them; the timestamp follows in hex, and sixteen
        // zero characters complete the plaintext.
        var params = keyPadId + macAddress?.replace(":", "")
        val timeStampString = BlueUtils.padPreFix(java.lang.Long.toHexString(timeStamp), 2)
        params += timeStampString
        params += "0000000000000000"
        ViseLog.i("params = $params")
        // The plaintext is encrypted with 200 as the second argument. c8 is appended after
        // encryption, so it stays outside the ciphertext but inside the framed data.
        var encryptParams = BlueUtils.encrypt(params, 200)
        encryptParams += "c8"
        ViseLog.i("encryptParams = $encryptParams")
        return loadCommandWithParams(command, encryptParams)
    }

    override fun getKeypadVersionCommand(): String? {
        return loadCommandWithParams("c9")
    }
}
