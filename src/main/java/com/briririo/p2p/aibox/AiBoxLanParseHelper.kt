/*
 * Encodes and decodes the AI box's LAN packets, each of which starts with an 18-byte header. The
 * header holds a tag (4 bytes), body length (4), command (2), status (4) and timestamp in seconds
 * (4). The request builders share wrapLanHeaderByteArray, which writes that header little-endian,
 * and each appends a fixed-size body for search, init or bind. A received packet goes through
 * parseResponseHead first, and parseBody then uses its cmd to choose the reader that turns the
 * body into a response object for the caller's callback. Text fields are fixed-width byte arrays
 * converted by IOContolRef.getStringValue. A field that fails to convert stays null and the rest
 * of the parse goes on.
 */
package com.briririo.p2p.aibox

import com.briririo.p2p.tutk.command.IOContolRef
import com.briririo.p2p.tutk.command.model.AiBoxLanBindDevicesResp
import com.briririo.p2p.tutk.command.model.AiBoxLanDevicesInitResp
import com.briririo.p2p.tutk.command.model.AiBoxLanReqHead
import com.briririo.p2p.tutk.command.model.AiBoxLanSearchDevicesResp
import com.briririo.utils.Packet
import com.vise.log.ViseLog
import java.nio.ByteBuffer
import java.nio.ByteOrder

object AiBoxLanParseHelper {
    /**
     * Written into the first 4 bytes of every outgoing header.
     */
    const val HEAD_TAG = 0x86723AB // 局域网请求头标识

    /***
     * 解析请求头
     */
    fun parseResponseHead(respArray: ByteArray): AiBoxLanReqHead {
        // respArray needs at least 18 bytes, or System.arraycopy throws IndexOutOfBoundsException.
        // Bytes past 18 are ignored here; the body goes to parseResp separately.
        val aiBoxLanHead = AiBoxLanReqHead()
        val mHeadBody = ByteArray(18)
        System.arraycopy(respArray, 0, mHeadBody, 0, 18)


        //Tag
        val mTag = ByteArray(4)
        System.arraycopy(mHeadBody, 0, mTag, 0, 4)
        aiBoxLanHead.tag = Packet.byteArrayToInt_Little(mTag)
        //总长度
        val mTotalLength = ByteArray(4)
        System.arraycopy(mHeadBody, 4, mTotalLength, 0, 4)
        aiBoxLanHead.totalLength = Packet.byteArrayToInt_Little(mTotalLength)

        //cmd
        val mCmd = ByteArray(2)
        System.arraycopy(mHeadBody, 8, mCmd, 0, 2)
        // Only bytes 8–9 are handed to the converter for the command.
        aiBoxLanHead.cmd = Packet.byteArrayToInt_Little(mCmd)
        //status
        val mStatus = ByteArray(4)
        System.arraycopy(mHeadBody, 10, mStatus, 0, 4)
        aiBoxLanHead.status = Packet.byteArrayToInt_Little(mStatus)

        //时间戳
        val mTimeStamp = ByteArray(4)
        System.arraycopy(mHeadBody, 14, mTimeStamp, 0, 4)
        aiBoxLanHead.timestamp = Packet.byteArrayToInt_Little(mTimeStamp)

        return aiBoxLanHead;
    }


    /**
     * 包装局域网请求头
     */
    private fun wrapLanHeaderByteArray(cmd: Int, totalLength: Int): ByteArray {
        //请求头共18字节
        val mBodyRealData = ByteArray(18)

        //1、TAG
        val buffer1 = ByteBuffer.wrap(ByteArray(4))
        // ByteBuffer.wrap starts big-endian, so the order is switched to little-endian first.
        // Views from asIntBuffer and asShortBuffer take the order in force when they are created.
        val littleEndian = ByteOrder.LITTLE_ENDIAN
        if (littleEndian.toString() != buffer1.order().toString()) {
            val defaultOrder = buffer1.order()
            ViseLog.i("默认字节序：$defaultOrder")
            buffer1.order(littleEndian)
        }
        // Each asIntBuffer() view writes at index 0, so every put overwrites buffer1's 4 bytes.
        // Each field must be copied out before the next put.
        buffer1.asIntBuffer().put(HEAD_TAG)
        System.arraycopy(buffer1.array(), 0, mBodyRealData, 0, 4)

        //2、totalLength 位置
        buffer1.asIntBuffer().put(totalLength)
        System.arraycopy(buffer1.array(), 0, mBodyRealData, 4, 4)

        //3、cmd
        val buffer2 = ByteBuffer.wrap(ByteArray(2))
        if (littleEndian.toString() != buffer2.order().toString()) {
            val defaultOrder = buffer2.order()
            ViseLog.i("默认字节序：$defaultOrder")
            buffer2.order(littleEndian)
        }
        // toShort keeps the low 16 bits: 45230 is 0xB0AE and lands as bytes 0xAE, 0xB0.
        buffer2.asShortBuffer().put(cmd.toShort())
        System.arraycopy(buffer2.array(), 0, mBodyRealData, 8, 2)

        //获取当前时间戳
        val currentTimeMillis = System.currentTimeMillis()
        ViseLog.i(currentTimeMillis)

        //4、criTimeStamp
        buffer1.asIntBuffer().put((currentTimeMillis / 1000).toInt())
        System.arraycopy(buffer1.array(), 0, mBodyRealData, 14, 4)
        return mBodyRealData

    }


    /***
     * 解析响应包体  cmd对应的解析
     */
    @Synchronized
    fun parseResp(
        aiBoxLanReqHead: AiBoxLanReqHead,
        respBodyArray: ByteArray,
        dataCallBack: (Int, Any?) -> Unit
    ) {
        // @Synchronized on the object, so parses from different threads run one at a time.
        parseBody(aiBoxLanReqHead, respBodyArray, dataCallBack)
    }

    private fun parseBody(
        aiBoxLanReqHead: AiBoxLanReqHead,
        respBodyArray: ByteArray,
        dataCallBack: (Int, Any?) -> Unit
    ) {

        //cmd
        val mCmd = aiBoxLanReqHead.cmd
        var resp: Any? = null;
        // An unknown cmd or a body shorter than its layout leaves resp null. The callback still
        // fires once with code 0, so callers must handle a null result.
        when (mCmd) {
            // 搜索设备
            45230 -> {
                // 173 bytes reaches the last field, isBind at offset 172.
                if (respBodyArray.size < 173) {
                    ViseLog.e("body length failure");
                } else {
                    resp = parseLanSearchDeviceResp(respBodyArray);
                }
            }
            // 设备初始化
            45231 -> {
                // This command's length check is inside parseDeviceInitResp, which returns null
                // for a short body.
                resp = parseDeviceInitResp(respBodyArray);
            }
            // 设备绑定
            45232 -> {
                if (respBodyArray.size < 18) {
                    ViseLog.e("body length failure");
                } else {
                    resp = parseDeviceBindResp(respBodyArray);
                }
            }
        }
        ViseLog.i("parseBody: ${resp}");
        dataCallBack(0, resp)
    }

    /***
     * 解析设备绑定返回包16进制字节数组[respBodyArray]
     */
    private fun parseDeviceBindResp(respBodyArray: ByteArray): Any {

        // Returned even when the MAC fails to convert, with macAddress left null.
        val searchDevicesResp = AiBoxLanBindDevicesResp();

        //CHAR[18]      MAC地址

        //macAddress
        val macAddressByteArray = ByteArray(18)
        System.arraycopy(respBodyArray, 0, macAddressByteArray, 0, 18)
        var macAddress: String? = null
        try {
            macAddress = IOContolRef.getStringValue(macAddressByteArray)
        } catch (e: Exception) {
            ViseLog.e("macAddress:${e.message}")
        }



        searchDevicesResp.macAddress = macAddress

        return searchDevicesResp
    }

    /***
     * 解析设备初始化返回包16进制字节数组[respBodyArray]
     */
    private fun parseDeviceInitResp(respBodyArray: ByteArray): Any? {
        // Bodies under 33 bytes yield null. The fields read are the MAC at 0–17 and the
        // little-endian result at 18–21.
        if (respBodyArray.size < 33) {
            ViseLog.e("body length failure");
            return null
        }
        val searchDevicesResp = AiBoxLanDevicesInitResp();

        //CHAR[18]      MAC地址
        //DWORD         初始化结果

        //macAddress
        val macAddressByteArray = ByteArray(18)
        System.arraycopy(respBodyArray, 0, macAddressByteArray, 0, 18)
        var macAddress: String? = null
        try {
            macAddress = IOContolRef.getStringValue(macAddressByteArray)
        } catch (e: Exception) {
            ViseLog.e("macAddress:${e.message}")
        }

        val bindingResultByteArray = ByteArray(4)
        System.arraycopy(respBodyArray, 18, bindingResultByteArray, 0, 4)
        val bindingResult = Packet.byteArrayToInt_Little(bindingResultByteArray);

        searchDevicesResp.macAddress = macAddress
        searchDevicesResp.result = bindingResult

        return searchDevicesResp
    }

    /***
     * 解析设备响应包16进制字节数组[respBodyArray]
     */
    private fun parseLanSearchDeviceResp(respBodyArray: ByteArray): Any {

        // Fields lie back to back, each offset being the previous one plus its width: 0, 18, 25,
        // 90, 155, 156 and 172, for 173 bytes.
        val searchDevicesResp = AiBoxLanSearchDevicesResp();

        //CHAR[18]      MAC地址
        //CHAR[7]       型号码
        //CHAR[65]      固件版本号
        //CHAR[65]      硬件ID
        //BYTE          平台代码
        //CHAR[16]      IP地址
        //BYTE          绑定标识

        //macAddress
        val macAddressByteArray = ByteArray(18)
        System.arraycopy(respBodyArray, 0, macAddressByteArray, 0, 18)
        var macAddress: String? = null
        try {
            macAddress = IOContolRef.getStringValue(macAddressByteArray)
        } catch (e: Exception) {
            ViseLog.e("macAddress：${e.message}")
        }


        //modelCode
        val modelCodeArray = ByteArray(7)
        System.arraycopy(respBodyArray, 18, modelCodeArray, 0, 7)
        var modelCode: String? = null
        try {
            modelCode = IOContolRef.getStringValue(modelCodeArray)
        } catch (e: Exception) {
            ViseLog.e("modelCode:${e.message}")
        }
        //firmwareVersion
        val mFirmwareVersionArray = ByteArray(65)
        System.arraycopy(
            respBodyArray,
            25,
            mFirmwareVersionArray,
            0,
            65
        )
        var firmwareVersion: String? = null
        try {
            firmwareVersion = IOContolRef.getStringValue(mFirmwareVersionArray)

        } catch (e: Exception) {
            ViseLog.e("firmwareVersion:${e.message}")
        }
        //hardwareId
        val mHardwareIdArray = ByteArray(65)
        System.arraycopy(
            respBodyArray,
            90,
            mHardwareIdArray,
            0,
            65
        )
        var hardwareId: String? = null
        try {
            hardwareId = IOContolRef.getStringValue(mHardwareIdArray)

        } catch (e: Exception) {
            ViseLog.e("hardwareId:${e.message}")
        }
        //platformType
        val mPlatformTypeArray = ByteArray(1)
        System.arraycopy(
            respBodyArray,
            155,
            mPlatformTypeArray,
            0,
            1
        )
        var platformType: Int? = null
        try {
            // Byte.toInt sign-extends, so a byte of 0xFF becomes -1 rather than 255; isBind below
            // behaves the same.
            platformType = mPlatformTypeArray[0].toInt()

        } catch (e: Exception) {
            ViseLog.e("platformType:${e.message}")
        }


        //ipAddress
        val mIPAddressArray = ByteArray(16)
        System.arraycopy(
            respBodyArray,
            156,
            mIPAddressArray,
            0,
            16
        )

        var mIPAddress: String? = null
        try {
            mIPAddress = IOContolRef.getStringValue(mIPAddressArray)

        } catch (e: Exception) {
            ViseLog.e("ipAddress:${e.message}")
        }

        //isBind
        val isBind = ByteArray(1)
        System.arraycopy(
            respBodyArray,
            172,
            isBind,
            0,
            1
        )
        var isBindValue: Int? = null
        try {
            isBindValue = isBind[0].toInt()

        } catch (e: Exception) {
            ViseLog.e("isBind:${e.message}")
        }
        searchDevicesResp.macAddress = macAddress
        searchDevicesResp.modelCode = modelCode
        searchDevicesResp.firmwareVersion = firmwareVersion
        searchDevicesResp.hardwareId = hardwareId
        searchDevicesResp.platformType = platformType
        searchDevicesResp.ipAddress = mIPAddress
        searchDevicesResp.isBind = isBindValue

        return searchDevicesResp
    }


    /***
     * 局域网内搜索设备HandShake
     */
    fun searchLanBoxDevicesReq(): ByteArray {
        //无Body
        val mBodyRealData = ByteArray(18 + 12)
        //分为 Head、body
        val wrapLanHeaderArray =
            wrapLanHeaderByteArray(45230, 12)
        //拷贝Head
        System.arraycopy(wrapLanHeaderArray, 0, mBodyRealData, 0, wrapLanHeaderArray.size)
        // The 12 body bytes after the header stay zero. The header's length field holds the body
        // size of 12, not the 30-byte packet size.
        return mBodyRealData;
    }


    /***
     * 局域网内初始化设备
     * @param countryCodeByteArray      国家码，3字节
     * @param event            事件
     * @param sessionID        session id
     * @param macAddress       设备地址
     * @param needResp         0/1，若为1，设备需要发送初始化响应【 AiBoxLanDevicesInitResp】；
     */
    fun initLanDeviceReq(
        countryCodeByteArray: ByteArray,
        event: Int,
        sessionID: ByteArray,
        macAddress: ByteArray, needResp: Int,
    ): ByteArray {
        //有Body
        val mBodyRealData = ByteArray(18 + 42)
        //分为 Head、body
        val wrapLanHeaderArray =
            wrapLanHeaderByteArray(45231, 42)
        //拷贝Head
        System.arraycopy(wrapLanHeaderArray, 0, mBodyRealData, 0, wrapLanHeaderArray.size)

        // Body layout: country code from 0, session ID from 3, event at 12, MAC from 13 and
        // needResp at 31, with the rest zero. The country code must stay within 3 bytes, the
        // session ID within 9 and the MAC within 18, so fields do not overlap. toByte keeps only
        // the low 8 bits of event and needResp.
        val mInitRequestDemoArray = ByteArray(42)

        //1.1拷贝countryCode
        System.arraycopy(countryCodeByteArray, 0, mInitRequestDemoArray, 0, countryCodeByteArray.size)

        //1.2拷贝sessionID
        System.arraycopy(sessionID, 0,
            mInitRequestDemoArray, 3,
            sessionID.size
        )

        //1.3拷贝event
        mInitRequestDemoArray[12] = event.toByte()

        //1.4拷贝mac
        System.arraycopy(macAddress, 0,
            mInitRequestDemoArray, 13,
            macAddress.size
        )

        //需要回应开关。0不回应；1回应;否则(不处理)
        mInitRequestDemoArray[31] =
            needResp.toByte()

        // Places the body after the 18-byte header, making a 60-byte packet.
        System.arraycopy(mInitRequestDemoArray, 0, mBodyRealData, 18, 42)
        return mBodyRealData;
    }

    /**
     * @param needResp  需要回应开关。0不回应；1回应;否则(不处理)
     */
    fun bindResultReq(needResp: Int, macAddressByteArray: ByteArray): ByteArray {

        // Header plus a 30-byte body holding needResp at byte 0 and the MAC from byte 1. A MAC
        // array longer than 29 bytes makes System.arraycopy throw, and unused bytes stay zero.
        val mBodyRealData = ByteArray(18 + 30)
        //分为 Head、Body
        val wrapLanHeaderArray = wrapLanHeaderByteArray(
            45232, 30
        )
        //拷贝Head
        System.arraycopy(wrapLanHeaderArray, 0, mBodyRealData, 0, wrapLanHeaderArray.size)

        val mBindRequestDemoArray = ByteArray(30)

        //0/1
        mBindRequestDemoArray[0] = needResp.toByte()
        System.arraycopy(macAddressByteArray, 0,
            mBindRequestDemoArray, 1,
            macAddressByteArray.size
        )

        System.arraycopy(mBindRequestDemoArray, 0, mBodyRealData, 18, 30)

        return mBodyRealData
    }


}
