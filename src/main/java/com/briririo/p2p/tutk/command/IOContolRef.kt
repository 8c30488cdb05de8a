/*
 * Builds the raw byte payloads of the camera's talk-back audio frames and of its audio on/off
 * requests.
 */
package com.briririo.p2p.tutk.command

import com.briririo.fw.basictype.FWString
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Layouts of the camera's IO-control messages. */
object IOContolRef {
    /** The text of a NUL-padded byte field. */
    @JvmStatic
    fun getStringValue(bytes: ByteArray): String = FWString.getStringValue(bytes)

    /**
     * The frame header sent before each talk-back audio frame: codec id (u16), flags (rate, sample
     * width, stereo), camera index, viewers, 3 reserved bytes, a reserved u32 and the timestamp
     * (u32), little-endian; 16 bytes, or 24 when the camera checks its stream, the last byte at 16.
     */
    object APP_AUDIO_FRAME_HEADER {
        @JvmStatic
        fun parseConent(isSupportCheckStreaming: Boolean, codecId: Short, flags: Byte, camIndex: Byte, onlineNum: Int, timestamp: Int, streamFlag: Byte): ByteArray {
            // Little-endian, so the u16 codec id and u32 timestamp go low byte first; bytes not
            // written stay zero.
            val buffer = ByteBuffer.allocate(if (isSupportCheckStreaming) 24 else 16).order(ByteOrder.LITTLE_ENDIAN)
            // Bytes 0-1 codec, 2 flags, 3 camera index, 4 the low byte of onlineNum, so 300
            // becomes 44.
            buffer.putShort(codecId).put(flags).put(camIndex).put(onlineNum.toByte())
            // Jumps over bytes 5-11, which stay zero as the reserved fields.
            buffer.position(12)
            buffer.putInt(timestamp)
            // Only the 24-byte form has room for the stream flag, at byte 16; bytes 17-23 stay
            // zero.
            if (isSupportCheckStreaming) buffer.put(streamFlag)
            return buffer.array()
        }
    }

    /** Opens (1) or closes (0) talk or listen audio: the open flag, the control command and the channel. */
    object SMsgAVIoctrlAudioCtrlReq {
        /**
         * Eight bytes: open flag, command, channel, then five zero bytes.
         */
        @JvmStatic
        fun parseContent(open: Byte, controlCmd: Byte, channel: Byte): ByteArray = byteArrayOf(open, controlCmd, channel, 0, 0, 0, 0, 0)
    }
}
