/*
 * Polls a TUTK AV channel for video frames and hands each frame to a callback until the calling
 * coroutine is cancelled or the session fails. Each pass calls avRecvFrameData2 into one frame
 * buffer and one 64-byte header array, and both are reused on every pass. The return code decides
 * whether to retry, log and still deliver, or stop, and then the header is parsed. When
 * isSupportCheckStreaming is set, the header also carries a device uuid and an owner uid, and
 * frames whose values don't match deviceUUid and ownerTinyUid are dropped. Each frame goes to
 * block if it is set, otherwise to blockNew as a FrameInfo.
 */
package com.briririo.p2p.tutk.video

import com.briririo.fw.basictype.FWString
import com.briririo.p2p.bean.FrameInfo
import com.briririo.utils.Packet
import com.tutk.IOTC.AVAPIs
import com.vise.log.ViseLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.loopReceive(
    isSupportCheckStreaming: Boolean,
    channelId: Int,
    failureBlock: ((Int) -> Unit)?,
    ownerTinyUid: String?,
    deviceUUid: String,
    block: ((Int, ByteArray, Int, Byte, Byte, Int, Int, Byte, Short) -> Unit)?,
    blockNew: ((FrameInfo) -> Unit)?
) {
    // These single-element arrays are out-parameters that the native receive call fills on each
    // pass.
    val frmNo = IntArray(1)
    //视频帧缓冲区
    val videoBuffer = ByteArray(600000)
    val outBufSize = IntArray(1)

    //视频帧大小
    val outFrameSize = IntArray(1)

    //视频帧参数
    val outFrmInfoBufSize = IntArray(1)
    // Scratch space reused for the 2-byte and 4-byte little-endian reads; the codec read uses only
    // its first two bytes.
    val toShort = ByteArray(4)

    // 接收缓存区大小
    val VIDEO_BUF_SIZE = 600000
    // 解析视频帧头缓存大小
    val FRAME_INFO_SIZE = 64
    val frameInfo = ByteArray(FRAME_INFO_SIZE)

    val isSupportCheckStreamingReal = isSupportCheckStreaming

    ViseLog.i("loopReceiveFrameData isSupportCheckStreaming : $isSupportCheckStreaming, FRAME_INFO_SIZE : $FRAME_INFO_SIZE")

    while (isActive) {
        // VIDEO_BUF_SIZE tells the native call how much it may write, so it must not exceed
        // videoBuffer's length; both are 600000 here.
        val ret =
            AVAPIs.avRecvFrameData2(
                channelId, videoBuffer, VIDEO_BUF_SIZE, outBufSize, outFrameSize,
                frameInfo, FRAME_INFO_SIZE, outFrmInfoBufSize, frmNo
            )

        // No frame is ready yet, so the loop polls again after 10 ms.
        if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
            delay(10)
            continue
        } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
            // Lost and incomplete frames are only logged, so control falls through and the frame
            // is still parsed and delivered with this negative ret as its status.
            ViseLog.e("Error Lost video frame number: " + frmNo[0])
        } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
            ViseLog.e("Error incomplete frame number: " + frmNo[0])
        } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
            ViseLog.e("AV_ER_SESSION_CLOSE_BY_REMOTE")
            // Only the remote-close and remote-timeout exits call failureBlock; the
            // invalid-session and -20000 exits below stop with a log only.
            failureBlock?.invoke(ret)
            break
        } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
            ViseLog.e("AV_ER_REMOTE_TIMEOUT_DISCONNECT")
            failureBlock?.invoke(ret)
            break
        } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
            ViseLog.e("Session cant be used anymore")
            break
        } else if (ret == -20000) {
            ViseLog.e("Arguments are incorrect")
            break
        } else if (ret < 0) {
            // Any other negative code is treated as transient and retried after 10 ms.
            ViseLog.e("Receive video data error :$ret")
            delay(10)
            continue
        }


        var codecId: Short
        var isIFrame: Byte
        var resolution: Byte
        var frameTimestamp: Int
        var timeZone: Int
        var liveFlag: Byte
        var ownerUid: String
        var uuid: String
        var charge: Byte
        var battery: Byte
        var onlineNum: Byte
        var index: Byte


        if (isSupportCheckStreamingReal) {
            // With checking on and ownerTinyUid null or empty, every frame is skipped with a 100
            // ms pause, so this call never delivers a frame.
            if (ownerTinyUid.isNullOrEmpty()) {
                ViseLog.i("receive video ownerTinyUid is null or empty")
                delay(100)
                continue
            }

        }


        if (isSupportCheckStreamingReal) {
            // Header layout: bytes 0–1 codec, 2 frame type, 3 index, 4–7 timestamp, 8–11 time
            // zone, 12 online count, 13 resolution, 14 live flag, 15 battery.
            System.arraycopy(frameInfo, 0, toShort, 0, 2)
            codecId = Packet.byteArrayToShort_Little(
                toShort, 0
            )

            isIFrame = frameInfo[2]
            index = frameInfo[3]
            resolution = frameInfo[13]

            System.arraycopy(frameInfo, 4, toShort, 0, 4)
            frameTimestamp = Packet.byteArrayToInt_Little(
                toShort
            )

            System.arraycopy(frameInfo, 8, toShort, 0, 4)
            timeZone = Packet.byteArrayToInt_Little(
                toShort, 0
            )
            liveFlag = frameInfo[14]
            onlineNum = frameInfo[12]
            battery = frameInfo[15]
            val deviceUUidByte = ByteArray(24)//设备uuid
            // Bytes 16–39 hold the device uuid and bytes 40–55 the owner uid (16 + 24 = 40); byte
            // 56 is the charge flag.
            System.arraycopy(frameInfo, 16 ,deviceUUidByte, 0, deviceUUidByte.size)
            uuid = FWString.getStringValue(deviceUUidByte)
            val ownerUidByte = ByteArray(16)//设备ownerUid
            System.arraycopy(frameInfo, 16 + deviceUUidByte.size ,ownerUidByte, 0, ownerUidByte.size)

            ownerUid = FWString.getStringValue(ownerUidByte)
            charge = frameInfo[56]

            // A frame whose header ids don't match this device and owner is dropped after a 100 ms
            // pause.
            if (uuid != deviceUUid) {
                ViseLog.i("receive video uuid is not equal the current device, receive video uuid: $uuid current device uuid: ${deviceUUid}")
                delay(100)
                continue
            }

            if (ownerUid != ownerTinyUid) {
                ViseLog.i("receive video ownerUid is not equal the current device, receive video ownerUid: $ownerUid current device uuid: $ownerTinyUid")
                delay(100)
                continue
            }
        } else {
            System.arraycopy(frameInfo, 0, toShort, 0, 2)
            codecId = Packet.byteArrayToShort_Little(
                toShort, 0
            )

            isIFrame = frameInfo[2]
            resolution = frameInfo[13]

            System.arraycopy(frameInfo, 4, toShort, 0, 4)
            frameTimestamp = Packet.byteArrayToInt_Little(
                toShort
            )

            System.arraycopy(frameInfo, 8, toShort, 0, 4)
            timeZone = Packet.byteArrayToInt_Little(
                toShort, 0
            )
            liveFlag = frameInfo[14]

            // Without checking, these fields are not read from the header, and -1 marks them as
            // unset.
            charge = (-1).toByte()
            battery = (-1).toByte()
            onlineNum = (-1).toByte()
            index = (-1).toByte()
        }



        // block takes precedence over blockNew, and if both are null the frame is received and
        // discarded; videoBuffer is handed over by reference and overwritten on the next pass, so
        // a callback must copy any data it keeps.
        if (block != null) {
            block.invoke(
                ret, videoBuffer, outBufSize[0], isIFrame,
                resolution, frameTimestamp, timeZone, liveFlag, codecId
            )
        } else if (blockNew != null){
            // A new FrameInfo is built for each frame; within this branch its name shadows the
            // header byte array.
            val frameInfo = FrameInfo()
            frameInfo.status = ret
            frameInfo.dataBuffer = videoBuffer
            frameInfo.frameSize = outBufSize[0]
            frameInfo.codecId = codecId
            frameInfo.frameType = isIFrame
            frameInfo.resolution = resolution
            frameInfo.frameTimestamp = frameTimestamp
            frameInfo.timeZone = timeZone
            frameInfo.liveFlag = liveFlag
            frameInfo.battery = battery
            frameInfo.chargeFlag = charge
            // The -1 placeholders widen to -1 as Int.
            frameInfo.onlineNum = onlineNum.toInt()
            frameInfo.camIndex = index.toInt()
            blockNew.invoke(
                frameInfo
            );
        }

    }
    // This line is reached only through a break or through isActive turning false; a cancellation
    // during delay throws CancellationException and skips it.
    ViseLog.i("quit loop receive frame data")
}
