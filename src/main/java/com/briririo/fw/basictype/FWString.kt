package com.briririo.fw.basictype

/** A C string field of the camera protocol: the text, in a field of [length] bytes (0 = its own length). */
class FWString(val value: String, val length: Int = 0) {
    constructor(value: String, terminator: Char) : this(value + terminator)

    companion object {
        /** The text before the first NUL byte. */
        @JvmStatic
        fun getStringValue(bytes: ByteArray): String {
            val end = bytes.indexOf(0.toByte()).let { if (it < 0) bytes.size else it }
            return String(bytes, 0, end, Charsets.UTF_8)
        }
    }
}
