/*
 * Converts Kotlin integer types to and from byte arrays in big- or little-endian order. The
 * writers keep one byte per step by shifting right with ushr and truncating with toByte. The
 * readers either wrap the array in a ByteBuffer or copy the bytes into a zeroed wider array, so
 * that a signed read yields the unsigned value before it is narrowed.
 */
package com.briririo.utils

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Most significant byte comes first, e.g. 258 gives [0, 0, 1, 2].
 */
fun Int.getBytesBigEndian(): ByteArray{
    val bytes = ByteArray(4)
    bytes[0] = (this ushr 24).toByte()
    bytes[1] = (this ushr 16).toByte()
    bytes[2] = (this ushr 8).toByte()
    bytes[3] = this.toByte()
    return bytes
}

/**
 * Least significant byte comes first, e.g. 258 gives [2, 1, 0, 0].
 */
fun Int.getBytesLittleEndian(): ByteArray{
    val bytes = ByteArray(4)
    bytes[0] = this.toByte()
    bytes[1] = (this ushr 8).toByte()
    bytes[2] = (this ushr 16).toByte()
    bytes[3] = (this ushr 24).toByte()
    return bytes
}

fun Short.getBytesBigEndian(): ByteArray{
    val bytes = ByteArray(2)
    // toInt sign-extends, but toByte keeps only bits 8 to 15, so -2 gives [0xFF, 0xFE].
    bytes[0] = (this.toInt() ushr 8).toByte()
    bytes[1] = this.toByte()
    return bytes
}

fun Short.getBytesLittleEndian(): ByteArray{
    val bytes = ByteArray(2)
    bytes[0] = this.toByte()
    bytes[1] = (this.toInt() ushr 8).toByte()
    return bytes
}

val UByte.byte: UByte
    get() = this.toUShort().toUByte()

fun UInt.getBytesBigEndian(): ByteArray{
    val bytes = ByteArray(4)
    // UInt.toLong zero-extends, so 4294967295u yields 0xFF in every byte.
    val num = this.toLong()
    bytes[0] = (num ushr 24).toByte()
    bytes[1] = (num ushr 16).toByte()
    bytes[2] = (num ushr 8).toByte()
    bytes[3] = num.toByte()
    return bytes
}

fun UShort.getBytesBigEndian(): ByteArray{
    val bytes = ByteArray(2)
    // UShort.toInt zero-extends, so 65535u gives [0xFF, 0xFF].
    val value = this.toInt()
    bytes[0] = (value ushr 8).toByte()
    bytes[1] = value.toByte()
    return bytes
}

fun UInt.getBytesLittleEndian(): ByteArray {
    val bytes = ByteArray(4)
    val num = this.toLong()
    bytes[0] = num.toByte()
    bytes[1] = (num ushr 8).toByte()
    bytes[2] = (num ushr 16).toByte()
    bytes[3] = (num ushr 24).toByte()
    return bytes
}

fun UShort.getBytesLittleEndian(): ByteArray{
    val bytes = ByteArray(2)
    val value = this.toInt()
    bytes[0] = value.toByte()
    bytes[1] = (value ushr 8).toByte()
    return bytes
}

/**
 * 转换为 Int 类型数据
 * @param byteOrder ByteBuffer的字节顺序 可选：[ByteOrder.BIG_ENDIAN]、[ByteOrder.LITTLE_ENDIAN]
 */
fun ByteArray.toInt(byteOrder: ByteOrder): Int {
    // Only the first 4 bytes are read, and a shorter array makes getInt throw
    // BufferUnderflowException. For example, [0, 0, 1, 2] reads as 258 here and as 33619968 in the
    // little-endian branch.
    return if (byteOrder == ByteOrder.BIG_ENDIAN) {
        //将4个Byte放到ByteBuffer中去
        val buffer = ByteBuffer.wrap(this)
        // A newly wrapped ByteBuffer is big-endian by default, so no order call is needed.
        buffer.getInt()
    } else {
        //将4个Byte放到ByteBuffer中去
        val buffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
        // The buffer reads the first 4 bytes low byte first; the caller's array is left as it is.
        buffer.getInt()
    }
}

/**
 * 转换为 Short 类型数据
 * @param byteOrder ByteBuffer的字节顺序 可选：[ByteOrder.BIG_ENDIAN]、[ByteOrder.LITTLE_ENDIAN]
 */
fun ByteArray.toShort(byteOrder: ByteOrder): Short {
    // [1, 2] reads as 258 big-endian and 513 little-endian.
    return if (byteOrder == ByteOrder.BIG_ENDIAN) {
        //将2个Byte放到ByteBuffer中去
        val buffer = ByteBuffer.wrap(this)
        buffer.getShort()
    } else {
        //将2个Byte放到ByteBuffer中去
        val buffer = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
        // As in toInt, the first 2 bytes are read and the caller's array is left as it is.
        buffer.getShort()
    }
}

/**
 * 转换为 UByte 类型数据
 */
fun ByteArray.toUByte(): UByte {
    // Only the first byte is used, and an empty array throws, e.g. byte -1 gives 255u.
    return this[0].toUByte()
}

/**
 * 转换为 UShort 类型数据
 * @param byteOrder ByteBuffer的字节顺序 可选：[ByteOrder.BIG_ENDIAN]、[ByteOrder.LITTLE_ENDIAN]
 */
fun ByteArray.toUShort(byteOrder: ByteOrder): UShort {
    return if (byteOrder == ByteOrder.BIG_ENDIAN) {
        // The two bytes fill the low half of a zeroed Int, so getInt stays non-negative, e.g.
        // [0xFF, 0xFE] gives 65534u.
        val bytes = ByteArray(4)
        bytes[3] = this[1]
        bytes[2] = this[0]
        val byteBuffer = ByteBuffer.wrap(bytes)
        val int = byteBuffer.getInt()
        int.toUShort()
    } else {
        val bytes = ByteArray(4)
        // The first byte lands in the lowest position, so [0xFE, 0xFF] gives 65534u.
        bytes[3] = this[0]
        bytes[2] = this[1]
        val byteBuffer = ByteBuffer.wrap(bytes)
        val int = byteBuffer.getInt()
        int.toUShort()
    }
}

/**
 * 转换为 UInt 类型数据
 * @param byteOrder ByteBuffer的字节顺序 可选：[ByteOrder.BIG_ENDIAN]、[ByteOrder.LITTLE_ENDIAN]
 */
fun ByteArray.toUInt(byteOrder: ByteOrder): UInt {
    return if (byteOrder == ByteOrder.BIG_ENDIAN) {
        // The four bytes fill the low half of a zeroed Long, e.g. [0xFF, 0xFF, 0xFF, 0xFE] reads
        // as 4294967294, and toInt then toUInt keeps 4294967294u.
        val bytes = ByteArray(8)
        bytes[7] = this[3]
        bytes[6] = this[2]
        bytes[5] = this[1]
        bytes[4] = this[0]
        val byteBuffer = ByteBuffer.wrap(bytes)
        val long = byteBuffer.getLong()
        // 强制转为 int
        long.toInt().toUInt()
    } else {
        val bytes = ByteArray(8)
        // The bytes are placed in reverse order, so the first byte becomes the least significant.
        bytes[7] = this[0]
        bytes[6] = this[1]
        bytes[5] = this[2]
        bytes[4] = this[3]
        val byteBuffer = ByteBuffer.wrap(bytes)
        val long = byteBuffer.getLong()
        long.toInt().toUInt()
    }
}
