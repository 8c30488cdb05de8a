/*
 * Fallback size of 1920 by 1080, kept as compile-time constants.
 */
package com.briririo.p2p.tutk.video

/** Frame sizes used until the decoder reports its own. */
object AVFrame {
    object DefaultValue {
        const val DEFAULT_VIDEO_WIDTH = 1920
        const val DEFAULT_VIDEO_HEIGHT = 1080
    }
}
