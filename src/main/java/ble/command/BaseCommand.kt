/*
 * Builds the hex-string frames sent to devices: each subclass picks a command code and data, and
 * loadCommandWithParams wraps them in start tag, length, body, checksum and end tag. The alternate
 * tag pair is used for inner frames that other commands then carry as their data.
 */
package ble.command

import com.briririo.blemodule.utils.BlueUtils

abstract class BaseCommand {

    @JvmField
    val startTagHex = "5b"

    @JvmField
    val endTagHex = "5d"

    @JvmField
    val altStartTagHex = "7b"

    @JvmField
    val altEndTagHex = "7d"

    /**
     * Frames a command as start tag, total length, body, checksum and end tag.
     */
    fun loadCommandWithParams(
        cmd: String,
        data: String? = null,
        params: String? = null,
        isAltTag: Boolean = false
    ): String? {
        var startTag = ""
        var endTag = ""
        if (isAltTag) {
            startTag = altStartTagHex
            endTag = altEndTagHex
        } else {
            startTag = startTagHex
            endTag = endTagHex
        }
        var dataLength = ""
        var command = ""
        var totalLength = ""
        // With params present, colons are stripped and params come before data; without data the
        // length field is the fixed 06 whatever the params length, and with neither params nor
        // data the field is 00, so cmd 94 alone gives the body 9400.
        if (!params.isNullOrEmpty()) {
            val paramsNoColon = params.replace(":", "")
            if (data.isNullOrEmpty()) {
                dataLength = "06"
                command = cmd + dataLength + paramsNoColon
            } else {
                dataLength = BlueUtils.getByteOfData(paramsNoColon + data)
                command = cmd + dataLength + paramsNoColon + data
            }
        } else {
            if (data.isNullOrEmpty()) {
                dataLength = "00"
                command = cmd + dataLength
            } else {
                dataLength = BlueUtils.getByteOfData(data)
                command = cmd + dataLength + data
            }
        }

        totalLength = BlueUtils.getByteOfData(command)
        // The checksum is taken over totalLength plus command only, so the start and end tags
        // never enter it.
        var crc: String? = null
        val superCmdLength = totalLength + command
        val sumInt = BlueUtils.getSumOfData(superCmdLength)
        val sumHex = Integer.toHexString(sumInt)
        val sumHexWithPadding = BlueUtils.padPreFix(sumHex, 2)
        crc = BlueUtils.getBigSmallChange(2, sumHexWithPadding)
        return StringBuffer("").append(startTag).append(totalLength).append(command).append(crc).append(endTag).toString()
    }
}
