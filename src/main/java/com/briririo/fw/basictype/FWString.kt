/*
 * getBytes and getStringValue are the write and read halves that BufferConverter uses for text
 * fields.
 */
package com.briririo.fw.basictype

/** A C string field of the camera protocol: the text, in a field of [length] bytes (0 = its own length). */
class FWString(val value: String, val length: Int = 0) : FWBasicType {
    /**
     * The terminator becomes part of the text, so with the default length it is written as the
     * last byte.
     */
    constructor(value: String, terminator: Char) : this(value + terminator)

    override fun getBytes(order: java.nio.ByteOrder): ByteArray =
        value.toByteArray(Charsets.UTF_8).let { if (length > 0) it.copyOf(length) else it }

    companion object {
        /** The text before the first NUL byte. */
        @JvmStatic
        fun getStringValue(bytes: ByteArray): String {
            // With no NUL, the whole array is the text.
            val end = bytes.indexOf(0.toByte()).let { if (it < 0) bytes.size else it }
            return String(bytes, 0, end, Charsets.UTF_8)
        }
    }
}
