/*
 * Turns Bluetooth response frames, given as hex strings, into typed response models for a lock,
 * its hub and a keypad. parse checks a frame with the base class's handleData, reads its command
 * ID and hands the whole string to one private parser for that ID. Each parser cuts fixed
 * character ranges out of the string, two characters per byte, fills one model and passes it to
 * listener2.onParseResp with code 0. A frame that fails validation is reported as
 * ERROR_CODE_BLE_DATA_ERROR with no model, and an ID with no branch produces no callback. Hub
 * pass-through frames are reported and then their embedded payload is fed back into parse, so one
 * input can yield several callbacks.
 */
package app.ble.parser

import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.data.interf.ParseInterface
import com.briririo.blemodule.listener.OnParserListener
import com.briririo.blemodule.model.AegisAddFbIdResp
import com.briririo.blemodule.model.AegisCalibrateResult
import com.briririo.blemodule.model.AegisCancelFbScanResp
import com.briririo.blemodule.model.AegisDeleteFbIdResp
import com.briririo.blemodule.model.AegisDeleteLogResp
import com.briririo.blemodule.model.AegisDetailResp
import com.briririo.blemodule.model.AegisEditFbIdResp
import com.briririo.blemodule.model.AegisFbScanPercentResp
import com.briririo.blemodule.model.AegisFingerUpResp
import com.briririo.blemodule.model.AegisFirmwareUpdateResp
import com.briririo.blemodule.model.AegisGetFbIdListResp
import com.briririo.blemodule.model.AegisGetFbMacResp
import com.briririo.blemodule.model.AegisGetLockStatusResp
import com.briririo.blemodule.model.AegisGetLogResp
import com.briririo.blemodule.model.AegisGetParamsResp
import com.briririo.blemodule.model.AegisGetRandomR1Resp
import com.briririo.blemodule.model.AegisGetResetStatusResp
import com.briririo.blemodule.model.AegisIsAutoLockResp
import com.briririo.blemodule.model.AegisLocalLockResp
import com.briririo.blemodule.model.AegisLocalUnLockResp
import com.briririo.blemodule.model.AegisLockStatusAutoResp
import com.briririo.blemodule.model.AegisSetAutoLockResp
import com.briririo.blemodule.model.AegisSetBindDataResp
import com.briririo.blemodule.model.AegisSetBindResultResp
import com.briririo.blemodule.model.AegisSetFbBindOrUnBindResp
import com.briririo.blemodule.model.AegisSetGuestTUidAndSN1Resp
import com.briririo.blemodule.model.AegisSetHitThresholdResp
import com.briririo.blemodule.model.AegisSetParamsResp
import com.briririo.blemodule.model.AegisSetRoleResp
import com.briririo.blemodule.model.AegisSetTUidAndSN1Resp
import com.briririo.blemodule.model.AegisSyncTimeResp
import com.briririo.blemodule.model.AegisTestMotorResp
import com.briririo.blemodule.model.AegisUnPairGatewayResp
import com.briririo.blemodule.model.AppToHubDataResp
import com.briririo.blemodule.model.BaseModel
import com.briririo.blemodule.model.HubDetailResp
import com.briririo.blemodule.model.HubGetWiFiListEndResp
import com.briririo.blemodule.model.HubGetWiFiListResp
import com.briririo.blemodule.model.HubGetWiFiSSidResp
import com.briririo.blemodule.model.HubSetAutoUpdateResp
import com.briririo.blemodule.model.HubSetCountryCodeResp
import com.briririo.blemodule.model.HubSetWiFiPasswordResp
import com.briririo.blemodule.model.HubSetWiFiResultResp
import com.briririo.blemodule.model.HubSetWiFiSSIDResp
import com.briririo.blemodule.model.HubToAppDataResp
import com.briririo.blemodule.model.KeyPadBindResp
import com.briririo.blemodule.model.KeypadDetailResp
import com.briririo.blemodule.utils.BlueUtils
import com.briririo.common.ErrorCode
import com.briririo.utils.SBH
import com.vise.log.ViseLog
import java.util.ArrayList

/**
 *desc  : 对应蓝牙各API的解析方法
 */
class BleResponseParser(val listener2: OnParserListener)
    : AbstractResponseParser(), ParseInterface {

    /**
     * Reports one Wi-Fi network per frame. The byte at characters 6–8 counts the signal byte plus
     * the name bytes, so the name takes nextLen - 1 bytes starting right after the signal. With
     * nextLen 5 the signal sits at 8–10 and the name at 10–18 (four bytes). The name is then
     * decoded by SBH.hexUTF82String, and a nextLen of 1 gives an empty name range.
     */
    private fun parseWifiList(content: String) {
        //数据长度
        val nextLen = BlueUtils.parseInt(BlueUtils.getSubString(content, 6, 8))
        //信号强度
        val signal = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        //wifi名
        val wifiName = SBH.hexUTF82String(BlueUtils.getSubString(content, 10, 10 + (nextLen - 1) * 2))
        val response = HubGetWiFiListResp()
        response.sSid = wifiName
        response.signal = signal
        listener2.onParseResp(0, response)
    }

    /**
     * The on/off flag comes before the confirm byte in this reply. Characters 8–10 set isOpen only
     * when the value equals 1, so any other value reads as off, while characters 10–12 become
     * confirm.
     */
    private fun parseAutoLockResp(content: String) {
        //是否开启自动上锁
        val openAutoLock = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 10, 12))
        val response = AegisIsAutoLockResp()
        response.confirm = result
        response.isOpen = openAutoLock == 1
        listener2.onParseResp(0, response)
    }

    /**
     * confirm is fixed at 0 and the device's byte at 8–10 is carried in result instead, so the
     * outcome of the keypad bind has to be read from result.
     */
    private fun parseKeypadBindResp(content: String) {
        val response = KeyPadBindResp()
        response.confirm = 0
        response.result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        listener2.onParseResp(0, response)
    }

    /**
     * Like the other single-confirm parsers, this reads one byte at characters 8–10 as confirm and
     * sets nothing else on the model.
     */
    private fun parseLocalLockResp(content: String) {
        //确认应答
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisLocalLockResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * Decodes a lock status push with fixed offsets from character 8 to 52. In order these are one
     * byte each for lock, door, battery and unlock type, then a six-byte lock MAC, a six-byte uid,
     * a fingerprint ID byte, four time bytes and an alarm byte. confirm is always set to 0 because
     * no confirm byte is read from this frame.
     */
    private fun parseLockStatusAuto(content: String) {
        //锁状态
        val lockStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        //门状态
        val doorStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 10, 12))
        //电池电量百分比
        val lockPercent = BlueUtils.parseInt(BlueUtils.getSubString(content, 12, 14))
        //开锁类型
        val unlockType = BlueUtils.parseInt(BlueUtils.getSubString(content, 14, 16))
        //锁MAC
        val lockId = BlueUtils.getSubString(content, 16, 28)
        //开锁人tUID
        val uidHex = BlueUtils.getSubString(content, 28, 40)
        // Drops the first four characters (two bytes) of the 12-character uid, so userId keeps the
        // last eight; for example 0000A1B2C3D4 becomes A1B2C3D4.
        val userId = BlueUtils.getSubString(uidHex, 4, uidHex.length)
        //指纹id
        val fbId = BlueUtils.parseInt(BlueUtils.getSubString(content, 40, 42))
        //开锁时间
        val openTime = BlueUtils.getBigSmallChange(4, BlueUtils.getSubString(content, 42, 50))
        // The four time bytes pass through getBigSmallChange(4, …) before convertHexToLong, the
        // same steps used for the log and detail timestamps.
        var time = BlueUtils.convertHexToLong(openTime)
        //报警提示
        val alarmTips = BlueUtils.parseInt(BlueUtils.getSubString(content, 50, 52))
        // A zero or negative time is replaced with the phone's current epoch time in seconds, so
        // the reported time is always positive.
        if (time <= 0) time = System.currentTimeMillis() / 1000
        val response = AegisLockStatusAutoResp()
        response.alarmTips = alarmTips
        response.lockStatus = lockStatus
        response.doorStatus = doorStatus
        response.battery = lockPercent
        response.unlockType = unlockType
        response.lockId = lockId
        response.userId = userId
        response.fbId = fbId
        response.time = time
        response.confirm = 0
        listener2.onParseResp(0, response)
    }

    /**
     * parse routes both command 31 and command 34 here, so both report an AegisSetAutoLockResp
     * whose confirm comes from characters 8–10.
     */
    private fun parseSetAutoLockResp(content: String) {
        //确认应答
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisSetAutoLockResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * Acknowledges the hub's auto-update setting; only the confirm byte at 8–10 is read.
     */
    private fun parseHubAutoUpdateResp(content: String) {
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = HubSetAutoUpdateResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    private fun parseSetBindDataResp(content: String) {
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisSetBindDataResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * The six-byte lock MAC at characters 8–20 comes before the result byte, so confirm is read at
     * 20–22 here rather than at 8–10.
     */
    private fun parseSetBindResultResp(content: String) {
        val lockAddress = BlueUtils.getSubString(content, 8, 20)
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 20, 22))
        val response = AegisSetBindResultResp()
        response.macAddress = lockAddress
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    private fun parseSetCountryCodeResp(content: String) {
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = HubSetCountryCodeResp()
        response.confirm = 0
        listener2.onParseResp(0, response)
    }

    /**
     * Handles command 1b. One response type covers both bind and unbind, and only the confirm byte
     * is read.
     */
    private fun parseSetFbBindResp(content: String) {
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisSetFbBindOrUnBindResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    private fun parseSetHitThresholdResp(content: String) {
        //确认应答
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisSetHitThresholdResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * confirm is fixed at 0 and the device's byte at 8–10 goes to result, the same split used by
     * parseKeypadBindResp.
     */
    private fun parseSetWiFiResultResp(content: String) {
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = HubSetWiFiResultResp()
        response.confirm = 0
        response.result = result
        listener2.onParseResp(0, response)
    }

    /**
     * The byte at 8–10 is the role reported back, not a confirm code, so confirm is set to 0
     * separately.
     */
    private fun parseSetRoleResp(content: String) {
        ViseLog.i("parseSetRoleResp")
        val role = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisSetRoleResp()
        response.confirm = 0
        response.role = role
        listener2.onParseResp(0, response)
    }

    /**
     * Time sync acknowledgement: confirm from 8–10 and no other fields.
     */
    private fun parseSyncTimeResp(content: String) {
        //确认应答
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisSyncTimeResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    private fun parseTestMotorResp(content: String) {
        //确认应答
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisTestMotorResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    private fun parseLocalUnlockResp(content: String) {
        //确认应答
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisLocalUnLockResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    private fun parseUnPairGatewayResp(content: String) {
        //确认应答
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisUnPairGatewayResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * Commands 15 and 16 share this layout: a 16-byte sn2 kept as 32 hex characters at 8–40, then
     * a result byte at 40–42. isGuest chooses the model type. Command 15 passes the default false
     * and gets AegisSetTUidAndSN1Resp, while 16 passes true and gets AegisSetGuestTUidAndSN1Resp.
     */
    private fun parseGuestTUidResp(content: String, isGuest: Boolean = false) {
        val sn2 = BlueUtils.getSubString(content, 8, 40)
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 40, 42))
        // Declared as BaseModel so that each branch sets sn2 on its own concrete type, while
        // confirm is assigned once after the if for both.
        val response: BaseModel
        if (isGuest) {
            val guestResponse = AegisSetGuestTUidAndSN1Resp()
            response = guestResponse
            guestResponse.sn2 = sn2
        } else {
            val userResponse = AegisSetTUidAndSN1Resp()
            response = userResponse
            userResponse.sn2 = sn2
        }
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * Consumes the fingerprint ID list four characters (two bytes) per entry, ID then type, and
     * recurses on the rest. Entries are appended to the caller's list in frame order. For "0301"
     * followed by "0502" it adds (3,1), then (5,2), and then stops at the empty remainder. The
     * recursion depth equals the number of entries.
     */
    private fun parseFbIdList(list: ArrayList<AegisGetFbIdListResp.FbIDModel>,
                              content: String?) {
        // This is the recursion's only exit. It returns on a null or empty string or on a tail
        // shorter than one full entry, so a trailing fragment of one to three characters is
        // dropped.
        if (content.isNullOrEmpty() || content.length < 4) return
        val fbId = BlueUtils.parseInt(BlueUtils.getSubString(content, 0, 2))
        val fbType = BlueUtils.parseInt(BlueUtils.getSubString(content, 2, 4))
        val model = AegisGetFbIdListResp.FbIDModel()
        model.fbId = fbId
        model.fbType = fbType
        list.add(model)
        // Each step removes exactly four characters, so the remainder shrinks on every call and
        // the recursion always reaches the exit test.
        parseFbIdList(list, BlueUtils.getSubString(content, 4, content.length))
    }


    /**
     * Splits the log payload into records of getResultOffset() characters each and recurses on
     * what is left, appending records in frame order. Within a record the event type sits at 0–2,
     * a six-byte uid at 2–14, the fingerprint ID at 14–16 and four time bytes at 16–24. The record
     * size comes from the base class, and these reads reach character 24.
     */
    private fun parseLogList(list: ArrayList<AegisGetLogResp.LogModel>,
                             content: String?) {
        // A remainder shorter than one record ends the recursion, so a partial trailing record is
        // ignored rather than parsed.
        if (content.isNullOrEmpty() || content.length < getResultOffset()) return
        val temp = BlueUtils.getSubString(content, 0, getResultOffset())
        ViseLog.i("==每帧日志： $temp ==")
        val log = AegisGetLogResp.LogModel()
        val eventType = BlueUtils.parseInt(BlueUtils.getSubString(temp, 0, 2))
        val uid = BlueUtils.getSubString(temp, 2, 14)
        // As in parseLockStatusAuto, the first four characters of the uid are dropped to form
        // tinyuid.
        val tinyuid = BlueUtils.getSubString(uid, 4, uid.length)
        val fid = BlueUtils.parseInt(BlueUtils.getSubString(temp, 14, 16))
        val timestemp = BlueUtils.getBigSmallChange(4, BlueUtils.getSubString(temp, 16, 24))
        val ts = BlueUtils.convertHexToLong(timestemp)
        log.fid = fid
        log.timestamp = ts
        log.tinyuid = tinyuid
        log.actType = eventType
        list.add(log)
        parseLogList(list, BlueUtils.getSubString(content, getResultOffset(), content.length))
    }

    /**
     * No field of the frame is read for command 27, so the content is not passed in, and the model
     * carries only confirm 0.
     */
    private fun parseFingerUpResp() {
        val response = AegisFingerUpResp()
        response.confirm = 0
        listener2.onParseResp(0, response)
    }


    /**
     * Fingerprint-add acknowledgement: confirm comes from the byte at 8–10.
     */
    private fun parseAddFbIdResp(content: String) {
        //确认应答
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisAddFbIdResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * The get-parameter and set-parameter replies share one layout. A property byte sits at 8–10,
     * then 16 bytes of raw content kept as a 32-character hex string at 10–42, then a result byte
     * at 42–44. confirm is fixed at 0.
     */
    private fun parseGetParamsResp(content: String) {
        val response = AegisGetParamsResp()
        response.confirm = 0
        response.property = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        response.content = BlueUtils.getSubString(content, 10, 42)
        response.result = BlueUtils.parseInt(BlueUtils.getSubString(content, 42, 44))
        listener2.onParseResp(0, response)
    }

    /**
     * Uses the same offsets as parseGetParamsResp and differs only in reporting an
     * AegisSetParamsResp.
     */
    private fun parseSetParamsResp(content: String) {
        val response = AegisSetParamsResp()
        response.confirm = 0
        response.property = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        response.content = BlueUtils.getSubString(content, 10, 42)
        response.result = BlueUtils.parseInt(BlueUtils.getSubString(content, 42, 44))
        listener2.onParseResp(0, response)
    }

    /**
     * The first byte (8–10) names the calibration step being acknowledged, and the second (10–12)
     * is its result, which is stored in confirm.
     */
    private fun parseCalibrateResp(content: String) {
        val cmd = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 10, 12))
        val model = AegisCalibrateResult()
        model.cmdStep = cmd
        model.confirm = result
        listener2.onParseResp(0, model)

    }

    /**
     * Cancel-scan acknowledgement: confirm comes from 8–10.
     */
    private fun parseCancelFbScanResp(content: String) {
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisCancelFbScanResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * Reads the reset status, the impact state and four one-byte version parts. Unlike
     * parseDetailResp, the version parts are converted to ints before they are stored.
     */
    private fun parseResetStatusResp(content: String) {
        //重启状态
        val resetStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        //冲击状态
        val impactStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 10, 12))
        //Ver01
        val ver01 = BlueUtils.getSubString(content, 12, 14)
        //Ver02
        val ver02 = BlueUtils.getSubString(content, 14, 16)
        //Ver03
        val ver03 = BlueUtils.getSubString(content, 16, 18)
        //Ver04
        val ver04 = BlueUtils.getSubString(content, 18, 20)

        val response = AegisGetResetStatusResp()
        response.resetStatus = resetStatus
        response.impact = impactStatus
        response.ver01 = BlueUtils.parseInt(ver01)
        response.ver02 = BlueUtils.parseInt(ver02)
        response.ver03 = BlueUtils.parseInt(ver03)
        response.ver04 = BlueUtils.parseInt(ver04)
        listener2.onParseResp(0, response)
    }

    /**
     * Fingerprint-delete acknowledgement: confirm comes from 8–10.
     */
    private fun parseDeleteFbIdResp(content: String) {
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisDeleteFbIdResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * Log-delete acknowledgement: confirm comes from 8–10.
     */
    private fun parseDeleteLogResp(content: String) {
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisDeleteLogResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    private fun parseEditFbIdResp(content: String) {
        //确认应答
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisEditFbIdResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * Percent comes first (8–10) and the fingerprint ID second (10–12), the reverse of the order
     * in which the model fields are assigned below.
     */
    private fun parseFbScanPercentResp(content: String) {
        val percent = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val fid = BlueUtils.parseInt(BlueUtils.getSubString(content, 10, 12))
        val response = AegisFbScanPercentResp()
        response.fid = fid
        response.percent = percent
        listener2.onParseResp(0, response)
    }


    /**
     * Firmware update acknowledgement; only the confirm byte is read.
     */
    private fun parseFirmwareUpdateResp(content: String) {
        //确认应答
        val result = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = AegisFirmwareUpdateResp()
        response.confirm = result
        listener2.onParseResp(0, response)
    }

    /**
     * Decodes the full lock detail frame from character 8 to 66. Version parts stay as
     * two-character hex strings here. The time bytes take the same getBigSmallChange and
     * convertHexToLong steps as the other timestamps. The timeout value is the only two-byte
     * number: characters 62–66 are passed to parseInt as one value. enableTimeoutAutoLock is true
     * only for a byte equal to 1.
     */
    private fun parseDetailResp(content: String) {
        //重启状态
        val resetStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        //Ver01
        val ver01 = BlueUtils.getSubString(content, 10, 12)
        //Ver02
        val ver02 = BlueUtils.getSubString(content, 12, 14)
        //Ver03
        val ver03 = BlueUtils.getSubString(content, 14, 16)
        //Ver04
        val ver04 = BlueUtils.getSubString(content, 16, 18)
        //开机自校准
        val calibrateStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 18, 20))
        //电量百分比
        val electric = BlueUtils.parseInt(BlueUtils.getSubString(content, 20, 22))
        //时间戳
        val timestemp = BlueUtils.getBigSmallChange(4, BlueUtils.getSubString(content, 22, 30))
        val timestempLong = BlueUtils.convertHexToLong(timestemp)
        //重撞状态
        val impactStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 30, 32))
        //自动锁门状态
        val autoLockStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 32, 34))
        //上锁状态
        val lockStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 34, 36))
        //门状态
        val doorStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 36, 38))
        //报警状态
        val alarmStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 38, 40))
        //Hub绑定状态
        val hubBindStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 40, 42))
        //Hub连接状态
        val hubConnectStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 42, 44))
        //指纹模块连接状态
        val fpConnectStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 44, 46))
        //锁MAC地址
        val lockId = BlueUtils.getSubString(content, 46, 58)
        //结果
        val confirm = BlueUtils.parseInt(BlueUtils.getSubString(content, 58, 60))
        //超时自动上锁
        val isEnableTimeOutAutoLock = BlueUtils.parseInt(BlueUtils.getSubString(content, 60, 62))
        //超时自动上锁数值
        val timeOutValue = BlueUtils.parseInt(BlueUtils.getSubString(content, 62, 66))

        val response = AegisDetailResp()
        response.alarmStatus = alarmStatus
        response.autoLockStatus = autoLockStatus
        response.calibrateStatus = calibrateStatus
        response.doorStatus = doorStatus
        response.resetStatus = resetStatus
        response.ver01 = ver01
        response.ver02 = ver02
        response.ver03 = ver03
        response.ver04 = ver04
        response.electric = electric
        response.timestamp = timestempLong
        response.impact = impactStatus
        response.lockStatus = lockStatus
        response.hubBindStatus = hubBindStatus
        response.hubConnectStatus = hubConnectStatus
        response.fpConnectStatus = fpConnectStatus
        response.lockId = lockId
        response.confirm = confirm
        response.enableTimeoutAutoLock = isEnableTimeOutAutoLock == 1
        response.timeoutValue = timeOutValue
        listener2.onParseResp(0, response)
    }

    /**
     * The byte at 6–8 gives the list length in bytes, which fixes where the confirm byte sits.
     * With length 4 the list covers characters 8–16 (two entries of two bytes) and confirm covers
     * 16–18. parseFbIdList splits the list before the model is filled.
     */
    private fun parseGetFbIdListResp(content: String) {
        val list: ArrayList<AegisGetFbIdListResp.FbIDModel> = ArrayList<AegisGetFbIdListResp.FbIDModel>()
        //符合长度
        val length = BlueUtils.parseInt(BlueUtils.getSubString(content, 6, 8))
        //指纹ID列表
        val fidList = BlueUtils.getSubString(content, 8, 8 + length * 2)
        //确认应答
        val confirm = BlueUtils.parseInt(BlueUtils.getSubString(content, 8 + length * 2, 8 + length * 2 + 2))
        parseFbIdList(list, fidList)
        val response = AegisGetFbIdListResp()
        response.confirm = confirm
        response.fbIdList = list
        listener2.onParseResp(0, response)
    }

    /**
     * The fingerprint module's six-byte MAC at 8–20 is followed by confirm at 20–22.
     */
    private fun parseGetFbMacResp(content: String) {
        //MAC地址
        val lockId = BlueUtils.getSubString(content, 8, 20)
        //确认应答
        val confirm = BlueUtils.parseInt(BlueUtils.getSubString(content, 20, 22))
        val response = AegisGetFbMacResp()
        response.macAddress = lockId
        response.confirm = confirm
        listener2.onParseResp(0, response)
    }


    /**
     * Version parts are parsed to ints. The two-byte country code at 16–20 is turned into text by
     * BlueUtils.convertHexToString, and the hub's six-byte MAC follows at 20–32. isAutoUpdate is
     * true only when the byte at 34–36 equals 1.
     */
    private fun parseHubDetailResp(content: String) {
        //Ver01
        val ver01 = BlueUtils.getSubString(content, 8, 10)
        //Ver02
        val ver02 = BlueUtils.getSubString(content, 10, 12)
        //Ver03
        val ver03 = BlueUtils.getSubString(content, 12, 14)
        //Ver04
        val ver04 = BlueUtils.getSubString(content, 14, 16)
        //国家码
        val country = BlueUtils.getSubString(content, 16, 20)
        //MAC地址
        val lockId = BlueUtils.getSubString(content, 20, 32)
        //Hub状态
        val hubStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 32, 34))
        //自动升级开关状态
        val autoUpdate = BlueUtils.parseInt(BlueUtils.getSubString(content, 34, 36))
        val response = HubDetailResp()
        response.ver01 = BlueUtils.parseInt(ver01)
        response.ver02 = BlueUtils.parseInt(ver02)
        response.ver03 = BlueUtils.parseInt(ver03)
        response.ver04 = BlueUtils.parseInt(ver04)
        response.countryCode = BlueUtils.convertHexToString(country)
        response.macAddress = lockId
        response.hubStatus = hubStatus
        response.isAutoUpdate = autoUpdate == 1
        listener2.onParseResp(0, response)
    }

    /**
     * Characters 16–22 are skipped. resetStatus is parsed to an int, but battery keeps its raw
     * two-character hex string. Both six-byte addresses, at 26–38 and 38–50, are kept as hex
     * strings.
     */
    private fun parseKeypadDetailResp(content: String) {
        //Ver01
        val ver01 = BlueUtils.getSubString(content, 8, 10)
        //Ver02
        val ver02 = BlueUtils.getSubString(content, 10, 12)
        //Ver03
        val ver03 = BlueUtils.getSubString(content, 12, 14)
        //Ver04
        val ver04 = BlueUtils.getSubString(content, 14, 16)

        //重启状态
        val resetStatus = BlueUtils.getSubString(content, 22, 24)
        //电量百分比
        val electric = BlueUtils.getSubString(content, 24, 26)
        //Aegis地址
        val keypadId = BlueUtils.getSubString(content, 26, 38)
        //MAC地址
        val macAddress = BlueUtils.getSubString(content, 38, 50)

        val response = KeypadDetailResp()
        response.ver01 = BlueUtils.parseInt(ver01)
        response.ver02 = BlueUtils.parseInt(ver02)
        response.ver03 = BlueUtils.parseInt(ver03)
        response.ver04 = BlueUtils.parseInt(ver04)
        response.resetStatus = BlueUtils.parseInt(resetStatus)
        response.battery = electric
        response.aegisAddress = keypadId
        response.macAddress = macAddress
        listener2.onParseResp(0, response)
    }

    /**
     * Uses the length byte at 6–8 the same way as parseGetFbIdListResp, but two bytes follow the
     * list: per, then confirm. With length 12 the log records occupy characters 8–32, per sits at
     * 32–34 and confirm at 34–36. The list part goes to parseLogList before the model is filled.
     */
    private fun parseGetLogResp(content: String) {
        //符合长度
        val length = BlueUtils.parseInt(BlueUtils.getSubString(content, 6, 8))
        //日志列表
        val list = BlueUtils.getSubString(content, 8, 8 + length * 2)
        //积压每帧内容
        val per = BlueUtils.parseInt(BlueUtils.getSubString(content, 8 + length * 2,
                8 + length * 2 + 2))
        val confirm = BlueUtils.parseInt(BlueUtils.getSubString(content, 8 + length * 2 + 2,
                8 + length * 2 + 4))
        val logList: ArrayList<AegisGetLogResp.LogModel> = ArrayList<AegisGetLogResp.LogModel>()
        parseLogList(logList, list)
        val response = AegisGetLogResp()
        response.per = per
        response.slLogModels = logList
        response.confirm = confirm
        listener2.onParseResp(0, response)
    }

    /**
     * The battery value is clamped to 0–100 after parsing, so a parsed value above 100 is reported
     * as 100 and a negative one as 0. calibrateStatus is kept as its raw hex string, and
     * isFbConnect is true only for a byte equal to 1.
     */
    private fun parseLockStatusResp(content: String) {
        //上锁状态
        val lockStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        var battery = BlueUtils.parseInt(BlueUtils.getSubString(content, 10, 12))
        //指纹模块是否连接
        val fb = BlueUtils.parseInt(BlueUtils.getSubString(content, 12, 14)) == 1
        //门状态
        val doorStatus = BlueUtils.parseInt(BlueUtils.getSubString(content, 14, 16))
        //是否已经校准
        val calibrateStatus = BlueUtils.getSubString(content, 16, 18)
        //确认应答
        val confirm = BlueUtils.parseInt(BlueUtils.getSubString(content, 18, 20))
        if (battery < 0) {
            battery = 0
        } else if (battery > 100) {
            battery = 100
        }
        val response = AegisGetLockStatusResp()
        response.battery = battery
        response.lockStatus = lockStatus
        response.isFbConnect = fb
        response.doorStatus = doorStatus
        response.calibrateStatus = calibrateStatus
        response.confirm = confirm
        listener2.onParseResp(0, response)

    }

    /**
     * r1 is the six bytes at 8–20, upper-cased before it is stored; confirm follows at 20–22.
     */
    private fun parseRandomR1Resp(content: String) {
        //r1随机数
        val r1 = BlueUtils.getSubString(content, 8, 20)
        //确认应答
        val confirm = BlueUtils.parseInt(BlueUtils.getSubString(content, 20, 22))
        val response = AegisGetRandomR1Resp()
        response.r1 = r1.uppercase()
        response.confirm = confirm
        listener2.onParseResp(0, response)
    }

    /**
     * sidLen at 6–8 counts SSID bytes only, so the name spans characters 8 to 8 + 2·sidLen; with
     * sidLen 4 that is characters 8–16.
     */
    private fun parseHubWiFiSsidResp(content: String) {
        //SSID长度
        val sidLen = BlueUtils.parseInt(BlueUtils.getSubString(content, 6, 8))
        //SSID名称
        val ssid = SBH.hexUTF82String(BlueUtils.getSubString(content, 8, 8 + 2 * sidLen))
        val response = HubGetWiFiSSidResp()
        response.confirm = 0
        response.sSid = ssid
        listener2.onParseResp(0, response)
    }

    /**
     * Acknowledges data the app sent to the hub: the lock MAC at 8–20 and confirm at 20–22.
     */
    private fun parseAppToHubResp(content: String) {
        ViseLog.i("App发送数据给Hub，数据返回确认数据返回确认")
        //锁MAC
        val lockId = BlueUtils.getSubString(content, 8, 20)
        //确认应答
        val confirm = BlueUtils.parseInt(BlueUtils.getSubString(content, 20, 22))
        val response = AppToHubDataResp()
        response.macAddress = lockId
        response.confirm = confirm
        listener2.onParseResp(0, response)
    }

    /**
     * Reports a HubToAppDataResp for the lock MAC first, then re-enters parse with the wrapped
     * lock reply, so the listener receives the outer response before any inner one. dataLen counts
     * the six MAC bytes plus the payload. The payload therefore spans characters 20 to 20 +
     * 2·(dataLen − 6); with dataLen 16 it is ten bytes, characters 20–40.
     */
    private fun parseHubPassThroughResp(content: String) {
        if (BleHelper.isBleLogEnable) {
            ViseLog.i("parseHubPassHubToAppResp:" + content)
        }

        //Hub蓝牙数据长度
        val dataLen = BlueUtils.parseInt(BlueUtils.getSubString(content, 6, 8))
        //锁MAC
        val lockId = BlueUtils.getSubString(content, 8, 20)

        val response = HubToAppDataResp()
        response.macAddress = lockId
        response.confirm = 0
        listener2.onParseResp(0, response)

        //透传的数据再按应答包解析
        val realContent = BlueUtils.getSubString(content, 20, 20 + 2 * (dataLen - 6))
        // The nested frame goes through handleData and command dispatch again. If it fails
        // validation, the listener gets an error callback after the successful outer one.
        parse(realContent)
    }

    private fun parseSetWiFiPasswordResp(content: String) {
        //确认应答
        val confirm = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = HubSetWiFiPasswordResp()
        response.confirm = 0
        listener2.onParseResp(0, response)
    }

    private fun parseSetWiFiSsidResp(content: String) {
        //确认应答
        val confirm = BlueUtils.parseInt(BlueUtils.getSubString(content, 8, 10))
        val response = HubSetWiFiSSIDResp()
        response.confirm = 0
        listener2.onParseResp(0, response)
    }

    private fun parseGetWiFiListEndResp(content: String) {
        val response = HubGetWiFiListEndResp()
        response.confirm = 0
        listener2.onParseResp(0, response)
    }

    /**
     * Entry point for every frame. A valid frame yields one callback from its branch, plus more
     * for a pass-through payload. An invalid frame yields the error code with a null model, and a
     * command ID not listed below yields no callback at all.
     */
    override fun parse(data: String) {
        // Hands the listener to the base class on every call, before validation. This includes the
        // nested call made for pass-through frames.
        this.setListener(listener2)
        //验证应答包
        if (!handleData(data)) {
            // On the error path the model is null, so onParseResp implementations have to accept
            // null whenever the code is not 0.
            listener2.onParseResp(ErrorCode.ERROR_CODE_BLE_DATA_ERROR, null)
            return
        }

        //获取命令ID
        when (getCommandId(data)) {
            "04" -> parseWifiList(data)
            "05" -> parseGetWiFiListEndResp(data)
            "08" -> parseHubWiFiSsidResp(data)
            "02" -> parseSetWiFiSsidResp(data)
            "03" -> parseSetWiFiPasswordResp(data)
            "01" -> parseSetCountryCodeResp(data)
            "41" -> parseAppToHubResp(data)
            "c2" -> parseHubPassThroughResp(data)
            "09" -> parseSetWiFiResultResp(data)
            "06" -> parseHubDetailResp(data)
            "07" -> parseHubAutoUpdateResp(data)
            "1c" -> parseFirmwareUpdateResp(data)
            "10" -> parseResetStatusResp(data)
            "27" -> parseFingerUpResp()
            "21" -> parseSetRoleResp(data)
            "37" -> parseDetailResp(data)
            "11" -> parseRandomR1Resp(data)
            "12" -> parseSetBindDataResp(data)
            "13" -> parseSetBindResultResp(data)
            "15" -> parseGuestTUidResp(data)
            "16" -> parseGuestTUidResp(data, true)
            "14" -> parseLockStatusResp(data)
            "24" -> parseAddFbIdResp(data)
            "29" -> parseGetFbIdListResp(data)
            "28" -> parseGetFbMacResp(data)
            "25" -> parseDeleteFbIdResp(data)
            "2a" -> parseEditFbIdResp(data)
            "19" -> parseGetLogResp(data)
            "1a" -> parseDeleteLogResp(data)
            "36" -> parseCancelFbScanResp(data)
            "20" -> parseFbScanPercentResp(data)
            "2b" -> parseLockStatusAuto(data)
            "2c" -> parseLocalLockResp(data)
            "2d" -> parseLocalUnlockResp(data)
            "2f" -> parseTestMotorResp(data)
            "35" -> parseSyncTimeResp(data)
            "33" -> parseCalibrateResp(data)
            "31" -> parseSetAutoLockResp(data)
            "2e" -> parseSetHitThresholdResp(data)
            "1b" -> parseSetFbBindResp(data)
            "34" -> parseSetAutoLockResp(data)
            "32" -> parseAutoLockResp(data)
            "38" -> parseUnPairGatewayResp(data)
            "39" -> parseSetParamsResp(data)
            "3a" -> parseGetParamsResp(data)
            "49" -> parseKeypadDetailResp(data)
            "48" -> {
                // Command 48 is logged before parsing. Its reply carries the outcome in result,
                // not in confirm.
                ViseLog.i("CMD_RESPONSE_KEYPAD_SET_BIND_DATA")
                parseKeypadBindResp(data)
            }
        }
    }

}
