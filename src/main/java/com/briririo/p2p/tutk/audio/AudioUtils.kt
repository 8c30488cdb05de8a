/*
 * Sizes the resend buffer from the bit rate: with no spec, 128000 / 8 / 1024 = 15 after integer
 * division.
 */
package com.briririo.p2p.tutk.audio

import com.briririo.p2p.tutk.audio.bean.AudioCodecSpec

object AudioUtils {
    /** The AV channel's resend buffer in KB: one second of the spec's audio (128 kbps if none). */
    @JvmStatic
    fun getResendSize(audioCodecSpec: AudioCodecSpec?): Int = (audioCodecSpec?.audioBitRate ?: 128000) / 8 / 1024
}
