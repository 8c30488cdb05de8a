/*
 * Every protocol field implements getBytes for a given order, and the two helpers choose the order
 * for it. FWValue keeps the number in a boxed Kotlin type. number allocates a buffer of the
 * field's width, writes the value in the requested order and returns the backing array, so the
 * result is always exactly size bytes. Single-byte fields and padding ignore the order.
 */
package com.briririo.fw.basictype

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A fixed-size field of the camera protocol, written in either byte order. */
interface FWBasicType {
    fun getBytes(order: ByteOrder): ByteArray

    fun getBytesLittleOrder(): ByteArray = getBytes(ByteOrder.LITTLE_ENDIAN)

    fun getBytesBigOrder(): ByteArray = getBytes(ByteOrder.BIG_ENDIAN)
}

/** A field's number; Java reads it boxed, as the field or through getValue(). */
abstract class FWValue<T : Any>(@JvmField val value: T) {
    fun getValue(): T = value
}

internal fun number(size: Int, order: ByteOrder, put: ByteBuffer.() -> Unit): ByteArray =
    ByteBuffer.allocate(size).order(order).apply(put).array()

/** Signed 8-bit field. */
class FWChar(value: Byte) : FWValue<Byte>(value), FWBasicType {
    override fun getBytes(order: ByteOrder) = byteArrayOf(value)
}

/** Signed 32-bit field. */
class FWInt(value: Int) : FWValue<Int>(value), FWBasicType {
    override fun getBytes(order: ByteOrder) = number(4, order) { putInt(value) }
}

/** Unsigned 64-bit field. */
class FWUnsignedLong(value: Long) : FWValue<Long>(value), FWBasicType {
    /**
     * putLong writes the 64 bits unchanged, so an unsigned value with its top bit set is held as a
     * negative Long.
     */
    override fun getBytes(order: ByteOrder) = number(8, order) { putLong(value) }
}

/** [size] zero bytes of padding. */
class EmptyPack(val size: Int = 0) : FWBasicType {
    /**
     * The default size of 0 writes no bytes at all.
     */
    override fun getBytes(order: ByteOrder) = ByteArray(size)
}
