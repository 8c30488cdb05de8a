/*
 * Finds the first SPS NAL unit in an Annex B frame and reads the picture size from it.
 * getSizeFromSps scans for a start code followed by an SPS header, unescape copies that payload
 * without emulation prevention bytes, and parseSps reads the SPS fields in order through a
 * BitReader, keeping only what the size needs; any read past the data ends as null.
 */
package com.briririo.p2p.tutk.util

/** The picture size of an H.264 stream, read from the sequence parameter set of an I-frame. */
object H264SpsParser {
    /**
     * profile_idc values whose SPS adds chroma format, bit depth and scaling matrix fields before
     * the common ones.
     */
    private val HIGH_PROFILES = setOf(100, 110, 122, 244, 44, 83, 86, 118, 128, 138, 139, 134, 135)

    /**
     * [frame] is Annex B data (NAL units after 00 00 01 start codes). Returns {width, height} after
     * cropping, or null when it holds no H.264 SPS (an HEVC frame has none) or the SPS is cut short.
     */
    @JvmStatic
    fun getSizeFromSps(frame: ByteArray?): IntArray? {
        if (frame == null) {
            return null
        }
        var i = 0
        // i + 3 < size keeps the NAL header byte at i + 3 in range.
        while (i + 3 < frame.size) {
            // A four-byte start code 00 00 00 01 matches one byte later, on its last three bytes.
            if (frame[i].toInt() == 0 && frame[i + 1].toInt() == 0 && frame[i + 2].toInt() == 1) {
                val header = frame[i + 3].toInt() and 0xff
                // Forbidden bit clear and nal_unit_type 7, the SPS; every other NAL unit is passed
                // over.
                if (header and 0x80 == 0 && header and 0x1f == 7) {
                    return try {
                        parseSps(BitReader(unescape(frame, i + 4)))
                    } catch (e: IndexOutOfBoundsException) {
                        // A truncated SPS reads past the array; ArrayIndexOutOfBoundsException is
                        // a subclass, so it lands here as well.
                        null
                    }
                }
                // Skips only the start code; the NAL body after it is still scanned byte by byte.
                i += 3
            } else {
                i++
            }
        }
        return null
    }

    /** The NAL unit's payload from [start] to the next start code, less its emulation prevention bytes. */
    private fun unescape(frame: ByteArray, start: Int): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var zeros = 0
        var i = start
        while (i < frame.size) {
            val b = frame[i].toInt() and 0xff
            // Two zeros followed by 00 or 01 mark the next start code, which ends the payload.
            if (zeros >= 2 && b <= 1) {
                break
            }
            // 00 00 03 drops the 03, so 00 00 03 01 yields 00 00 01.
            if (zeros >= 2 && b == 3) {
                zeros = 0
                i++
                continue
            }
            out.write(b)
            zeros = if (b == 0) zeros + 1 else 0
            i++
        }
        return out.toByteArray()
    }

    private fun parseSps(r: BitReader): IntArray? {
        val profileIdc = r.bits(8)
        r.bits(16) // constraint flags, level_idc
        r.ue() // seq_parameter_set_id
        // Defaults for profiles without chroma fields: 4:2:0 with no separate colour planes.
        var chromaFormatIdc = 1
        var separateColourPlane = 0
        if (profileIdc in HIGH_PROFILES) {
            chromaFormatIdc = r.ue()
            if (chromaFormatIdc == 3) {
                separateColourPlane = r.bits(1)
            }
            r.ue() // bit_depth_luma_minus8
            r.ue() // bit_depth_chroma_minus8
            r.bits(1) // qpprime_y_zero_transform_bypass_flag
            if (r.bits(1) == 1) { // seq_scaling_matrix_present_flag
                // Twelve lists only for 4:4:4; the first six are 4x4 (16 entries), the rest 8x8
                // (64).
                for (list in 0 until if (chromaFormatIdc != 3) 8 else 12) {
                    if (r.bits(1) == 1) {
                        skipScalingList(r, if (list < 6) 16 else 64)
                    }
                }
            }
        }
        r.ue() // log2_max_frame_num_minus4
        // Type 2 carries no extra fields, so no branch reads anything for it.
        when (r.ue()) { // pic_order_cnt_type
            0 -> r.ue() // log2_max_pic_order_cnt_lsb_minus4
            1 -> {
                r.bits(1) // delta_pic_order_always_zero_flag
                r.se() // offset_for_non_ref_pic
                r.se() // offset_for_top_to_bottom_field
                repeat(r.ue()) { r.se() } // offset_for_ref_frame
            }
        }
        r.ue() // max_num_ref_frames
        r.bits(1) // gaps_in_frame_num_value_allowed_flag
        val widthInMbs = r.ue() + 1
        val heightInMapUnits = r.ue() + 1
        val frameMbsOnly = r.bits(1)
        if (frameMbsOnly == 0) {
            r.bits(1) // mb_adaptive_frame_field_flag
        }
        r.bits(1) // direct_8x8_inference_flag
        var width = widthInMbs * 16
        // Without frame_mbs_only, map units are field pairs, so the height doubles.
        var height = (2 - frameMbsOnly) * heightInMapUnits * 16
        if (r.bits(1) == 1) { // frame_cropping_flag
            val chromaArrayType = if (separateColourPlane == 1) 0 else chromaFormatIdc
            val cropUnitX = if (chromaArrayType == 1 || chromaArrayType == 2) 2 else 1
            // Example: 1920x1088 coded, 4:2:0 progressive, bottom crop 4 gives cropUnitY 2, so
            // height becomes 1088 - 4 * 2 = 1080.
            val cropUnitY = (if (chromaArrayType == 1) 2 else 1) * (2 - frameMbsOnly)
            width -= (r.ue() + r.ue()) * cropUnitX
            height -= (r.ue() + r.ue()) * cropUnitY
        }
        // Crop offsets larger than the coded size leave a side at zero or below, reported as null.
        return if (width > 0 && height > 0) intArrayOf(width, height) else null
    }

    /**
     * Reads delta_scale until the next scale is 0; after that the rest of the list takes last
     * without reading more bits.
     */
    private fun skipScalingList(r: BitReader, size: Int) {
        var last = 8
        var next = 8
        for (j in 0 until size) {
            if (next != 0) {
                next = (last + r.se() + 256) % 256
            }
            last = if (next == 0) last else next
        }
    }

    /** Reads bits most significant first; past the end it throws IndexOutOfBoundsException. */
    private class BitReader(private val data: ByteArray) {
        private var pos = 0

        fun bits(n: Int): Int {
            var v = 0
            repeat(n) {
                // pos shr 3 picks the byte and 7 - (pos and 7) the bit within it.
                val bit = (data[pos shr 3].toInt() shr (7 - (pos and 7))) and 1
                v = (v shl 1) or bit
                pos++
            }
            return v
        }

        /** Unsigned exp-Golomb. */
        fun ue(): Int {
            var zeros = 0
            // More than 30 leading zeros would overflow 1 shl zeros in an Int.
            while (bits(1) == 0) {
                zeros++
                if (zeros > 30) {
                    throw IndexOutOfBoundsException("bad exp-Golomb code")
                }
            }
            // Example: 00111 has two zeros, then the suffix 11 = 3, giving 3 + 3 = 6.
            return ((1 shl zeros) - 1) + bits(zeros)
        }

        /** Signed exp-Golomb. */
        fun se(): Int {
            val k = ue()
            // Maps ue values 1, 2, 3, 4 to 1, -1, 2, -2; 0 stays 0.
            return if (k and 1 == 1) (k + 1) / 2 else -(k / 2)
        }
    }
}
