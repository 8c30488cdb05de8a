/*
 * Mutable holder for one media frame: its payload bytes and size plus header values such as type,
 * resolution, timestamp, codec, video dimensions, battery and charging flags, camera index and
 * online count.
 */
package com.briririo.p2p.bean

import java.util.Arrays

class FrameInfo {
    var status = 0
    var dataBuffer: ByteArray? = null
    var frameSize: Int = 0
    var frameType: Byte = 0
    var resolution: Byte = 0
    var frameTimestamp: Int = 0
    var timeZone: Int = 0
    var liveFlag: Byte = 0
    var codecId: Short = 0
    /**
     * battery and chargeFlag start at 0xFF, which as a signed Byte is -1, not 0.
     */
    var battery: Byte = 0xFF.toByte()
    var chargeFlag: Byte = 0xFF.toByte()
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    var camIndex = -1
    var onlineNum = -1

    /**
     * Leaves out camIndex and onlineNum, and prints the whole buffer element by element, which can
     * be long for large frames.
     */
    override fun toString(): String {
        return "FrameInfo(status=$status, dataBuffer=${dataBuffer?.contentToString()}, frameSize=$frameSize, frameType=$frameType, resolution=$resolution, frameTimestamp=$frameTimestamp, timeZone=$timeZone, liveFlag=$liveFlag, codecId=$codecId, battery=$battery, chargeFlag=$chargeFlag, videoWidth=$videoWidth, videoHeight=$videoHeight)"
    }


}
