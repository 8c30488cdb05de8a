/*
 * Collects integer constants for audio and video encoding (sample rates, bit and frame rates,
 * frame-info sizes, frame types, codec and pixel-format codes) and one lookup, getEncoderFmt, that
 * turns a format code into the matching codec or format constant. Nothing here holds state, and
 * every value is a compile-time constant read through the companion object.
 */
package com.briririo.common

class EncodecParam {
    companion object {
        const val SAMPLE_RATE_8 = 8000
        const val SAMPLE_RATE_16 = 16000
        const val SAMPLE_RATE_48 = 48000
        const val PER_SAMPLE_SIZE = 1024
        const val HD_BIT = 12582912
        const val HD_FRAME_RATE = 15
        const val SD_BIT = 8388608
        const val SD_FRAME_RATE = 15
        const val TS_BIT = 8388608
        const val TS_FRAME_RATE = 15
        const val FRAME_INFO_SIZE_NEW = 64
        const val FRAME_INFO_SIZE_OLD = 16
        const val AAC_VOICE_INTERCOM = 2
        const val G711U_VOICE_INTERCOM = 1

        ///////////////////////////////////////////////////////////////////////////
        // VideoEncode Value
        ///////////////////////////////////////////////////////////////////////////
        const val BIT_RATE_64 = 64000
        const val BIT_RATE_128 = 128000
        const val I_FRAME_INTERVAL = 3
        const val I_FRAME_TYPE = 1

        /**
         * I_FRAME_TYPE and P_FRAME_TYPE are 1 and 0, the same values as the H265 and H264
         * constants below, so a bare int does not show which group it belongs to.
         */
        const val P_FRAME_TYPE = 0

        ///////////////////////////////////////////////////////////////////////////
        // VideoEncode Value VIDEO FMT
        ///////////////////////////////////////////////////////////////////////////
        const val MEDIA_CODEC_VIDEO_H264 = 78
        const val MEDIA_CODEC_VIDEO_HEVC = 80

        ///////////////////////////////////////////////////////////////////////////
        // Audio FMT
        ///////////////////////////////////////////////////////////////////////////
        const val AV_G711U_CODEC = 3
        const val AV_AAC_CODEC = 2

        /**
         * Private, so code outside this class cannot name this value, yet getEncoderFmt still
         * matches it.
         */
        private const val AV_G711U_FMT = 112 //G711U 音频
        const val AV_ACC_FMT = 96 //acc 音频

        ///////////////////////////////////////////////////////////////////////////
        // Video FMT
        ///////////////////////////////////////////////////////////////////////////
        const val AV_H264_FMT = 0
        const val AV_H264_CODEC = 0

        const val AV_H265_FMT = 1
        const val AV_H265_CODEC = 1


        ///////////////////////////////////////////////////////////////////////////
        // Video Pix FMT
        ///////////////////////////////////////////////////////////////////////////
        const val AV_PIX_YUVJ420 = 0 //420J
        const val AV_PIX_YUV422 = 1 // 422
        const val AV_PIX_YUV420 = 2 // 420  


        ///////////////////////////////////////////////////////////////////////////
        // Encoder Index
        ///////////////////////////////////////////////////////////////////////////
        fun getEncoderFmt(fmt: Int): Int {
            // Video codes 0 and 1 map to themselves, while audio codes are translated:
            // getEncoderFmt(96) gives AV_AAC_CODEC, 2, and getEncoderFmt(112) gives
            // AV_G711U_CODEC, 3. Any other input, including 78 or 80 from the MEDIA_CODEC
            // constants, yields -1.
            return when (fmt) {
                // Literal 0 equals AV_H264_FMT, so this branch returns the same value it matched.
                0 -> EncodecParam.AV_H264_FMT
                1 -> EncodecParam.AV_H265_FMT
                EncodecParam.AV_ACC_FMT -> EncodecParam.AV_AAC_CODEC
                EncodecParam.AV_G711U_FMT -> EncodecParam.AV_G711U_CODEC
                else -> -1
            }
        }
    }
}
