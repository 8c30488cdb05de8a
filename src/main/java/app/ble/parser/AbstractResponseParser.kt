/*
 * Parses hex-string responses from a BLE device and passes the results to an OnParserListener.
 * handleData is the entry point. It rejects input shorter than minLength and reads the command
 * byte at characters 4 to 6. Firmware-update commands "70" to "73" are sent straight to their
 * field parsers, with no checksum check. Any other command only has its checksum verified, and the
 * boolean result is returned so that a subclass can decode the payload. The listener is held in
 * shared mutable state and must be set before handleData runs, or the update responses are
 * dropped.
 */
package app.ble.parser

import com.briririo.blemodule.listener.OnParserListener
import com.briririo.blemodule.model.FwFileDataResp
import com.briririo.blemodule.model.FwFileInfoResp
import com.briririo.blemodule.model.FwFileStatusResp
import com.briririo.blemodule.model.FwStartUpdateResp
import com.briririo.blemodule.utils.BlueUtils

/**
 * 抽象解析类，对外提供解析相关api
 */
abstract class AbstractResponseParser {

    // 解析响应结果监听器
    private var listener: OnParserListener? = null
    /**
     * Every length and offset here counts characters of the hex string, not bytes, so 2 characters
     * make one byte.
     */
    private val headerLength = 2

    private val checksumLength = 2
    private val sumLength = 4
    /**
     * handleData rejects any input shorter than this before reading the command characters at
     * positions 4 to 6.
     */
    private val minLength = 8
    /**
     * Start of the two-character result code that getResultCode reads.
     */
    private val resultOffset: Int = 24

    /**
     * 校验和校验
     */
    private fun verifySum(dataContent: String, checksumStr: String): Boolean {
        // Only the low byte of the summed content is compared, so sums that differ by a multiple
        // of 256 still match.
        val sumValue = BlueUtils.getSumOfData(dataContent) and 0xff
        val checkSumValue =
            BlueUtils.getBigSmallChange(2, checksumStr).toInt(16) and 0xff // 校验码检查
        return sumValue == checkSumValue
    }

    /**
     * 根据命令跟数据分发响应
     */
    private fun dispatchResponse(cmdType: String, data: String) {
        // Only handleData calls this, and only with "70" to "73", so the empty else branch is
        // never reached from there.
        when (cmdType) {
            "73" -> parseFileStatus(data)
            "72" -> parseFileData(data)
            "71" -> parseFileInfo(data)
            "70" -> parseStartUpdate(data)
            else -> {
            }
        }
    }

    /**
     * 校验的总体流程
     * */
    private fun verifyPacket(data: String): Boolean {
        // For a 20-character packet, the summed content is characters 2 to 14 and the checksum
        // field is characters 14 to 18, leaving the last 2 characters outside both.
        val dataContent =
            BlueUtils.getSubString(data, headerLength, data.length - sumLength - checksumLength)
        val sumVerify =
            BlueUtils.getSubString(data, data.length - headerLength - sumLength, data.length - headerLength)
        return verifySum(dataContent, sumVerify)
    }

    private fun parseFileData(data: String) {
        // Payload layout: characters 8 to 16 hold a 4-byte address read as a Long, and characters
        // 16 to 20 hold a 2-byte size.
        val preAddress =
            BlueUtils.convertHexToLong(BlueUtils.getSubString(data, 8, 16))
        val size = BlueUtils.convertHexToInteger(BlueUtils.getSubString(data, 16, 20))
        val fwFileDataResp = FwFileDataResp()
        fwFileDataResp.confirm = 0
        fwFileDataResp.preAddress = preAddress
        fwFileDataResp.size = size
        listener?.onParseResp(0, fwFileDataResp)
    }

    private fun parseFileInfo(data: String) {
        // One status byte at characters 8 to 10 is followed by one update-mode byte at 10 to 12.
        val status = BlueUtils.parseInt(BlueUtils.getSubString(data, 8, 10))
        val updateMode = BlueUtils.parseInt(BlueUtils.getSubString(data, 10, 12))
        val fwFileInfoResp = FwFileInfoResp()
        fwFileInfoResp.confirm = 0
        fwFileInfoResp.status = status
        fwFileInfoResp.updateMode = updateMode
        listener?.onParseResp(0, fwFileInfoResp)
    }

    private fun parseFileStatus(data: String) {
        val result = BlueUtils.parseInt(BlueUtils.getSubString(data, 8, 10))
        // Characters 10 to 14 are read as a 2-byte reset time after the one-byte result.
        val resetTime = BlueUtils.convertHexToInteger(BlueUtils.getSubString(data, 10, 14))
        val fwFileStatusResp = FwFileStatusResp()
        fwFileStatusResp.confirm = 0
        fwFileStatusResp.result = result
        fwFileStatusResp.resetTime = resetTime
        listener?.onParseResp(0, fwFileStatusResp)
    }

    private fun parseStartUpdate(data: String) {
        val status = BlueUtils.parseInt(BlueUtils.getSubString(data, 8, 10))
        val fwStartUpdateResp = FwStartUpdateResp()
        fwStartUpdateResp.confirm = 0
        fwStartUpdateResp.status = status
        // Like the other update parsers, this reports code 0 and confirm 0, and does nothing if no
        // listener is set.
        listener?.onParseResp(0, fwStartUpdateResp)
    }

    fun getSumLength(): Int {
        return sumLength
    }

    fun getChecksumLength(): Int {
        return checksumLength
    }

    fun getHeaderLength(): Int {
        return headerLength
    }

    fun getResultOffset(): Int {
        return resultOffset
    }

    fun getMinLength(): Int {
        return minLength
    }

    fun getListener(): OnParserListener? {
        return listener
    }

    fun setListener(listener: OnParserListener?) {
        this.listener = listener
    }

    /**
     * return command type. e.g., 02, 03, 0a and so on
     */
    fun getCommandType(allData: String): String {
        return BlueUtils.getSubString(allData, 4, 6)
    }

    fun getCommandId(allData: String): String {
        return BlueUtils.getSubString(allData, 4, 6)
    }

    fun getResultCode(allData: String): String {
        // Reads the byte at characters 24 to 26; it has no length check of its own.
        return BlueUtils.getSubString(allData, resultOffset, resultOffset + 2)
    }


    /**
     * Returns true when an update response was dispatched or a non-update packet passed its
     * checksum, and false when the packet is too short or the checksum fails.
     */
    fun handleData(data: String): Boolean {
        if (data.length < minLength) {
            return false
        }
        val commandType = getCommandType(data)
        // Update responses are dispatched and accepted without verifyPacket, so a corrupted "70"
        // to "73" packet still reaches the listener.
        if (getCommandType(data) == "70"
            || getCommandId(data) == "71"
            || getCommandId(data) == "72"
            || getCommandId(data) == "73"
        ) {
            dispatchResponse(commandType, data)
            return true
        } else {
            return verifyPacket(data)
        }
    }
}
