/*
 * Builds the firmware-update frames: f0 announces model, version and size; f1 answers a file-info
 * request with result, model, version, size and checksum sum plus sixteen zero characters; f2
 * answers a file-data request with offset, index and data. Each method encodes its numbers to hex
 * and passes one data string to loadCommandWithParams with no params.
 */
package ble.command

import com.briririo.blemodule.data.interf.FwUpdateCommandInterface
import com.briririo.blemodule.utils.BlueUtils
import com.vise.log.ViseLog

class FwUpdateCommand : BaseCommand(), FwUpdateCommandInterface {
    override fun getStartFwUpdateCommand(
        modelCode: String?,
        version: String?,
        size: Long
    ): String? {
        var versionStr = ""
        // The let block yields Unit for any non-null version, so only a null version takes the
        // 00000000 branch. Otherwise each dot-separated part below 10 goes through padPreFix
        // before the parts are joined: in 1.2.10, 1 and 2 are padded and 10 is kept. The same
        // encoding is repeated in getUpdateFileInfoRespCommand and must stay in step.
        if (version?.split(".")?.let { list ->
                var tempVersion = ""
                list.forEach {
                    var versionItem = it
                    if (BlueUtils.parseInt(it) < 10) {
                        versionItem = BlueUtils.padPreFix(it, 1)
                    }
                    tempVersion += versionItem
                }
                versionStr = tempVersion
                versionStr = BlueUtils.padPreFix(versionStr, 4)
            } == null) {
            versionStr = "00000000"
        }
        val sizeStr = BlueUtils.longToHex(size, 4)
        ViseLog.i("modelCode:$modelCode, versionStr:$versionStr, sizeStr$sizeStr")
        return loadCommandWithParams("f0", "$modelCode$versionStr$sizeStr")
    }

    override fun getUpdateFileDataRespCommand(
        offset: Long,
        index: Int,
        data: String?
    ): String? {
        // A null modelCode in f0 or a null data here is written into the frame as the text null by
        // Kotlin string building.
        return loadCommandWithParams(
            "f2",
            BlueUtils.longToHex(offset, 4) + "${BlueUtils.padPreFix(Integer.toHexString(index), 1)}" + data
        )
    }

    override fun getUpdateFileInfoRespCommand(
        result: Int,
        modelCode: String?,
        version: String?,
        size: Long,
        crcSum: Long
    ): String? {
        // result is turned into text with toString, in decimal, unlike the index in the f2 reply,
        // which uses Integer.toHexString.
        var resultStr = BlueUtils.padPreFix(result.toString(), 1)
        var versionStr = ""
        if (version?.split(".")?.let { list ->
                var tempVersion = ""
                list.forEach {
                    var versionItem = it
                    if (BlueUtils.parseInt(it) < 10) {
                        versionItem = BlueUtils.padPreFix(it, 1)
                    }
                    tempVersion += versionItem
                }
                versionStr = tempVersion
                versionStr = BlueUtils.padPreFix(versionStr, 4)
            } == null) {
            versionStr = "00000000"
        }
        val sizeStr = BlueUtils.longToHex(size, 4)
        val crcSumStr = BlueUtils.longToHex(crcSum, 4)
        ViseLog.i("resultStr：$resultStr, modelCode:$modelCode, versionStr:$versionStr, sizeStr:$sizeStr, crcSumStr:$crcSumStr")
        return loadCommandWithParams(
            "f1",
            "$resultStr$modelCode$versionStr$sizeStr$crcSumStr" + "0000000000000000"
        )
    }

}
