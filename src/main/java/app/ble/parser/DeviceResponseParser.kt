/*
 * Decodes device responses for the X1 camera and the box, and reports each one to the listener
 * given to the constructor. parse first runs the shared checks in
 * AbstractResponseParser.handleData, which also delivers firmware-update responses. It then
 * switches on the command byte and builds a typed response object. Most handlers only confirm the
 * command with confirm 0. The bind, Wi-Fi list and reset-status handlers decode payload fields,
 * and they report ERROR_CODE_BLE_DATA_ERROR with a null object when lengths don't fit. The common
 * non-public command path also reads the firmware version and sub command held in BleHelper.
 */
package app.ble.parser

import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.data.interf.ParseInterface
import com.briririo.blemodule.listener.OnParserListener
import com.briririo.blemodule.model.BoxCheckResetStatusResp
import com.briririo.blemodule.model.BoxResetDeviceResp
import com.briririo.blemodule.model.BoxSetCountryCodeResp
import com.briririo.blemodule.model.X1CheckResetStatusResp
import com.briririo.blemodule.model.X1DeviceBindResultResp
import com.briririo.blemodule.model.X1ResetDeviceResp
import com.briririo.blemodule.model.X1SetCountryCodeResp
import com.briririo.blemodule.model.X1SetDevicePasswordResp
import com.briririo.blemodule.model.X1SetOperateModeResp
import com.briririo.blemodule.model.X1SetSessionIdResp
import com.briririo.blemodule.model.X1SetWiFiPasswordResp
import com.briririo.blemodule.model.X1SetWiFiSSidResp
import com.briririo.blemodule.model.X1WiFiListEndResp
import com.briririo.blemodule.model.X1WiFiListResp
import com.briririo.blemodule.utils.BlueUtils
import com.briririo.common.ErrorCode
import com.vise.log.ViseLog

/**
 * One instance is tied to one listener, and parse re-installs that listener into the base class
 * before each packet.
 */
class DeviceResponseParser(private val listener: OnParserListener) :
    AbstractResponseParser(), ParseInterface {

    /**
     * 解析蓝牙数据
     *
     * @param data HexStr
     */
    override fun parse(data: String) {
        //设置消息监听
        setListener(listener)
        // A false result means the packet was too short or failed its checksum, so the caller gets
        // a single error callback and nothing is decoded.
        if (!handleData(data)) {
            //解析数据出错
            listener.onParseResp(ErrorCode.ERROR_CODE_BLE_DATA_ERROR, null)
            return
        }
        // Commands "70" to "73" were already delivered inside handleData and match no branch here.
        // Any other unlisted command produces no callback at all.
        when (getCommandType(data)) {
            "0c" -> {
                //通用公共命令
                handleCommonResp(data)
            }

            "0b" -> {
                //通用非公共命令
                handleCommonCommandResp(data)
            }

            "0a" -> {
                handleSetPasswordResp()
            }

            "0d" -> {
                handleSessionIdResp()
            }

            "06" -> {
                handleDeviceBindResp(data)
            }

            "03" -> {
                //设置wifi名称
                handleSetWiFiSsidResp()
            }

            "04" -> {
                //设置wifi密码
                handleSetWiFiPasswordResp()
            }

            "07" -> {
                // wifi列表
                handleWiFiListResp(data)
            }

            "08" -> {
                handleWiFiListEndResp()
            }

            "02" -> {
                //设置工作方式
                handleSetOperateModeResp()
            }

            "0e" -> {
                //查询原盒子的重设中命令
                handleBoxResetStatusResp(data)
            }

            "0f" -> {
                //开始重设 盒子初始化命令
                handleBoxResetResp()
            }

            "60" -> {
                handleBoxCountryCodeResp()
            }
        }
    }

    private fun handleBoxCountryCodeResp() {
        val boxResp = BoxSetCountryCodeResp()
        boxResp.confirm = 0
        listener.onParseResp(0, boxResp)
    }


    private fun handleBoxResetResp() {
        val boxResp = BoxResetDeviceResp()
        boxResp.confirm = 0
        listener.onParseResp(0, boxResp)
    }

    private fun handleWiFiListEndResp() {
        val wiFiListEndResp = X1WiFiListEndResp()
        wiFiListEndResp.confirm = 0
        listener.onParseResp(0, wiFiListEndResp)
    }

    private fun handleSetOperateModeResp() {
        val setOperateModeResp = X1SetOperateModeResp()
        setOperateModeResp.confirm = 0
        listener.onParseResp(0, setOperateModeResp)
    }

    // 处理通用非公共命令响应
    private fun handleCommonCommandResp(data: String) {
        // This response carries no sub command of its own, so it relies on
        // BleHelper.x1CurrentCommonSubCommand, which is set elsewhere when the request is sent.
        ViseLog.i("Common command response, current sub command：${BleHelper.x1CurrentCommonSubCommand}")
        val firmwareVer = BleHelper.x1FirmwareVersion
        if (compareVersion(firmwareVer, "v9.1.12.48") <= 0
            && BleHelper.x1CurrentCommonSubCommand == "02"
        ) {
            handleX1CountryCodeResp()
        }
    }

    private fun compareVersion(a: String, b: String): Int {
        val x = Regex("\\d+").findAll(a).map { it.value.toLong() }.toList()
        val y = Regex("\\d+").findAll(b).map { it.value.toLong() }.toList()
        for (i in 0 until minOf(x.size, y.size)) {
            if (x[i] != y[i]) return x[i].compareTo(y[i])
        }
        return x.size.compareTo(y.size)
    }

    private fun handleDeviceBindResp(data: String) {
        // Sixteen characters cover the header, the bind result byte at 8 to 10, and the three
        // length bytes at 10 to 16 that give the user, password and uid sizes in bytes.
        if (data.length < 16) {
            listener.onParseResp(ErrorCode.ERROR_CODE_BLE_DATA_ERROR, null)
            return
        }
        val bindResult = BlueUtils.parseInt(BlueUtils.getSubString(data, 8, 10))
        val userLen = BlueUtils.parseInt(BlueUtils.getSubString(data, 10, 12))
        val pwdLen = BlueUtils.parseInt(BlueUtils.getSubString(data, 12, 14))
        val uidLen = BlueUtils.parseInt(BlueUtils.getSubString(data, 14, 16))
        var pos = 16
        // The sum is done in Long so that large lengths cannot overflow Int. For example, lengths
        // 3, 4 and 2 need 16 + 9 × 2 = 34 characters, and the fields then sit at 16 to 22, 22 to
        // 30 and 30 to 34.
        if (userLen < 0 || pwdLen < 0 || uidLen < 0
            || pos.toLong() + (userLen.toLong() + pwdLen.toLong() + uidLen.toLong()) * 2 > data.length
        ) {
            listener.onParseResp(ErrorCode.ERROR_CODE_BLE_DATA_ERROR, null)
            return
        }
        val userName =
            BlueUtils.convertHexToString(
                BlueUtils.getSubString(
                    data,
                    pos,
                    pos + userLen * 2
                )
            )
        pos += userLen * 2
        val userPwd =
            BlueUtils.convertHexToString(
                BlueUtils.getSubString(
                    data,
                    pos,
                    pos + pwdLen * 2
                )
            )
        pos += pwdLen * 2
        val uidStr =
            BlueUtils.convertHexToString(
                BlueUtils.getSubString(
                    data,
                    pos,
                    pos + uidLen * 2
                )
            )
        val bindResultResp =
            X1DeviceBindResultResp().apply {
                confirm = 0
                result = bindResult
                user = userName
                uid = uidStr
                password = userPwd
            }
        listener.onParseResp(0, bindResultResp)
    }


    private fun handleWiFiListResp(data: String) {
        if (data.length < 10) {
            listener.onParseResp(ErrorCode.ERROR_CODE_BLE_DATA_ERROR, null)
            return
        }
        // Characters 6 to 8 give a size, and characters 8 to 10 give a signal byte. The SSID takes
        // size − 1 bytes starting at character 10.
        val size = BlueUtils.parseInt(BlueUtils.getSubString(data, 6, 8))
        val rssi = BlueUtils.parseInt(BlueUtils.getSubString(data, 8, 10))
        // For example, a size of 5 means a 4-byte SSID at characters 10 to 18, so the packet must
        // be at least 18 characters long. A size below 1 would give a negative span and is
        // rejected.
        if (size < 1 || 10L + (size.toLong() - 1) * 2 > data.length) {
            listener.onParseResp(ErrorCode.ERROR_CODE_BLE_DATA_ERROR, null)
            return
        }
        val ssid = BlueUtils.convertHexToString(
            BlueUtils.getSubString(
                data,
                10,
                10 + (size - 1) * 2
            )
        )
        // Only the signal and SSID come from the packet; mode, connection status and encryption
        // type are always set to 0.
        val wiFiResp = X1WiFiListResp().apply {
            confirm = 0
            mode = 0
            this.signal = rssi
            sSid = ssid
            connectStatus = 0
            encType = 0
        }
        listener.onParseResp(0, wiFiResp)
    }


    private fun handleSetPasswordResp() {
        val setPwdResp = X1SetDevicePasswordResp()
        setPwdResp.confirm = 0
        listener.onParseResp(0, setPwdResp)
    }

    //是否重置中
    private fun handleX1ResetStatus(data: String) {
        // isReset is true only when the byte at characters 10 to 12 is 0.
        val flag = BlueUtils.parseInt(BlueUtils.getSubString(data, 10, 12)) == 0
        val resetStatusResp = X1CheckResetStatusResp().apply {
            isReset = flag
            confirm = 0
        }
        listener.onParseResp(0, resetStatusResp)
    }

    private fun handleCommonResp(data: String) {
        // The sub command byte at characters 8 to 10 picks the handler, and any value other than
        // "01", "02" or "03" gives no callback.
        when (BlueUtils.getSubString(data, 8, 10)) {
            "01" -> {
                //查询当前camera是否重置中的命令
                handleX1ResetStatus(data)
            }

            "02" -> {
                //it is set country code response.
                handleX1CountryCodeResp()
            }

            "03" -> {
                handleX1ResetResp()
            }
        }
    }

    private fun handleX1ResetResp() {
        val resetResp = X1ResetDeviceResp().apply {
            confirm = 0
        }
        listener.onParseResp(0, resetResp)
    }


    private fun handleBoxResetStatusResp(data: String) {
        // This reads the same byte as handleX1ResetStatus, with the same rule that 0 means
        // resetting, but it reports a box response type.
        val flag = BlueUtils.parseInt(BlueUtils.getSubString(data, 10, 12)) == 0
        BoxCheckResetStatusResp().apply {
            confirm = 0
            isReset = flag
        }.run {
            listener.onParseResp(0, this)
        }
    }

    private fun handleX1CountryCodeResp() {
        val setCountryCodeResp = X1SetCountryCodeResp().apply {
            confirm = 0
        }
        listener.onParseResp(0, setCountryCodeResp)
    }


    private fun handleSessionIdResp() {
        val sessionIdResp =
            X1SetSessionIdResp().apply { confirm = 0 }
        listener.onParseResp(0, sessionIdResp)
    }

    private fun handleSetWiFiPasswordResp() {
        val wiFiPasswordResp = X1SetWiFiPasswordResp().apply { confirm = 0 }
        listener.onParseResp(0, wiFiPasswordResp)
    }

    private fun handleSetWiFiSsidResp() {
        val wiFiSSidResp = X1SetWiFiSSidResp()
        wiFiSSidResp.confirm = 0
        listener.onParseResp(0, wiFiSSidResp)
    }


}
