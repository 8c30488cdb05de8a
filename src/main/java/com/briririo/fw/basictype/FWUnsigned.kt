/*
 * Unsigned numbers are held in the next wider signed Kotlin type, so their whole range fits.
 */
package com.briririo.fw.basictype

import java.nio.ByteOrder

/** Unsigned 8-bit field of the camera protocol. */
class FWUnsignedChar(value: Short) : FWValue<Short>(value), FWBasicType {
    /**
     * toByte keeps the low 8 bits, so 200 is written as 0xC8. BufferConverter masks it with 0xff
     * to read back 200.
     */
    override fun getBytes(order: ByteOrder) = byteArrayOf(value.toByte())
}

/** Unsigned 16-bit field of the camera protocol. */
class FWUnsignedShort(value: Int) : FWValue<Int>(value), FWBasicType {
    override fun getBytes(order: ByteOrder) = number(2, order) { putShort(value.toShort()) }
}

/** Unsigned 32-bit field of the camera protocol. */
class FWUnsignedInt(value: Long) : FWValue<Long>(value), FWBasicType {
    /**
     * toInt keeps the low 32 bits, so 4294967295 is written as four 0xFF bytes.
     */
    override fun getBytes(order: ByteOrder) = number(4, order) { putInt(value.toInt()) }
}
