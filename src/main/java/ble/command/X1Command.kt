/*
 * Builds X1 and MiniBox frames, and most methods hand their argument to loadCommandWithParams
 * unchanged, so callers must pass hex text. The 8b commands share one code and tell reset check,
 * country code and reset apart by a leading sub-code. That sub-code is also written to
 * BleHelper.x1CurrentCommonSubCommand when the frame is built rather than when it is sent, so
 * building another 8b frame overwrites it.
 */
package ble.command

import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.data.interf.X1CommandInterface
import com.briririo.blemodule.utils.BlueUtils
import com.briririo.blemodule.utils.HexCodeUtil

class X1Command : BaseCommand(), X1CommandInterface {
    override fun getX1SetOperateModeCommand(operateCode: String): String? {
        return loadCommandWithParams("82",operateCode)
    }

    override fun getX1SetDeviceWiFiSSidCommand(sSid: String): String? {
        return loadCommandWithParams("83",sSid)
    }

    override fun getX1SetDeviceWiFiPasswordCommand(password: String): String? {
        return loadCommandWithParams("84",password)
    }

    override fun getX1SetBindResultToDeviceCommand(ask: String): String? {
        return loadCommandWithParams("89",ask)
    }

    override fun getX1SetDevicePasswordCommand(password: String): String? {
        return loadCommandWithParams("8a",password)
    }

    override fun getX1GetDeviceWiFiListCommand(): String? {
        return loadCommandWithParams("87")
    }

    override fun getX1CommonAskCommand(): String? {
        return loadCommandWithParams("8c","00",null,false)
    }

    override fun getMiniBoxSessionIdCommand(sessionId: String,index:Int): String? {
        // index is written with toString, so its decimal digits are padded rather than a hex
        // value.
        val data = BlueUtils.convertStringToHex(sessionId) + BlueUtils.padPreFix(index.toString(),2)
        return loadCommandWithParams("8d",data)
    }

    override fun getMiniBoxSetCountryCode(countryCode: String): String? {
        val data = HexCodeUtil.string2Unicode(countryCode)
        return loadCommandWithParams("e0" , data)
    }

    override fun getX1CheckResetStatusCommand(): String? {
        BleHelper.x1CurrentCommonSubCommand = "01"
        return loadCommandWithParams("8b", "01")
    }

    override fun getX1ResetCommand(): String? {
        BleHelper.x1CurrentCommonSubCommand = "03"
        return loadCommandWithParams("8b", "03")
    }

    override fun getX1SetCountryCodeCommand(countryCode: String): String? {
        BleHelper.x1CurrentCommonSubCommand = "02"
        // The country field is its own sub-record inside the 8b data: 02, then the length from
        // getByteOfData of the encoded code plus the encoded 00, then those bytes.
        var totalString: String? = HexCodeUtil.string2Unicode(countryCode)
        totalString += HexCodeUtil.stringTo16("00")
        val countryByteLength = BlueUtils.getByteOfData(totalString)
        totalString = "02$countryByteLength$totalString"
        return loadCommandWithParams("8b", totalString)
    }

    /**
     * Without data, these frames take the 00 length field.
     */
    override fun getMiniBoxCheckResetCommand() = loadCommandWithParams("8e",null,null,false)

    override fun getMiniBoxResetCommand() = loadCommandWithParams("8f",null,null,false)

}
