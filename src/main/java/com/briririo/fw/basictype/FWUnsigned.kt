package com.briririo.fw.basictype

import java.nio.ByteOrder

/** Unsigned 8-bit field of the camera protocol. */
class FWUnsignedChar(val value: Short) : FWBasicType {
    override fun getBytes(order: ByteOrder) = byteArrayOf(value.toByte())
}

/** Unsigned 16-bit field of the camera protocol. */
class FWUnsignedShort(val value: Int) : FWBasicType {
    override fun getBytes(order: ByteOrder) = number(2, order) { putShort(value.toShort()) }
}

/** Unsigned 32-bit field of the camera protocol. */
class FWUnsignedInt(val value: Long) : FWBasicType {
    override fun getBytes(order: ByteOrder) = number(4, order) { putInt(value.toInt()) }
}
