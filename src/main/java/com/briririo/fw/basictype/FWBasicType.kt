package com.briririo.fw.basictype

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A fixed-size field of the camera protocol, written in either byte order. */
interface FWBasicType {
    fun getBytes(order: ByteOrder): ByteArray

    fun getBytesLittleOrder(): ByteArray = getBytes(ByteOrder.LITTLE_ENDIAN)

    fun getBytesBigOrder(): ByteArray = getBytes(ByteOrder.BIG_ENDIAN)
}

internal fun number(size: Int, order: ByteOrder, put: ByteBuffer.() -> Unit): ByteArray =
    ByteBuffer.allocate(size).order(order).apply(put).array()

/** Signed 8-bit field. */
class FWChar(val value: Byte) : FWBasicType {
    override fun getBytes(order: ByteOrder) = byteArrayOf(value)
}

/** Signed 32-bit field. */
class FWInt(val value: Int) : FWBasicType {
    override fun getBytes(order: ByteOrder) = number(4, order) { putInt(value) }
}

/** Unsigned 64-bit field. */
class FWUnsignedLong(val value: Long) : FWBasicType {
    override fun getBytes(order: ByteOrder) = number(8, order) { putLong(value) }
}

/** [size] zero bytes of padding. */
class EmptyPack(val size: Int = 0) : FWBasicType {
    override fun getBytes(order: ByteOrder) = ByteArray(size)
}
