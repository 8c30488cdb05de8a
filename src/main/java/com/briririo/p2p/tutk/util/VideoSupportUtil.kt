/*
 * Asks MediaCodecList for a decoder that handles HEVC at the given size and is not one of
 * Android's built-in software codecs.
 */
package com.briririo.p2p.tutk.util

import android.media.MediaCodecList
import android.media.MediaFormat

/** Whether this device has a hardware (non-software) HEVC decoder for the given frame size. */
object VideoSupportUtil {
    /**
     * True on the first match; names starting OMX.google. or c2.android. are the platform's
     * software codecs and are skipped.
     */
    @JvmStatic
    fun isSupportH265HardCodec(width: Int, height: Int): Boolean =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            !info.isEncoder && !info.name.startsWith("OMX.google.") && !info.name.startsWith("c2.android.") &&
                info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, true) } &&
                info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC).videoCapabilities.isSizeSupported(width, height)
        }
}
