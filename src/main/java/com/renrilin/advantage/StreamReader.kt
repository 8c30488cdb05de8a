/*
 * Reads a stream to its end in 256-byte chunks through a buffered wrapper and returns all the
 * bytes as one array. Empty input gives an empty array, and the caller is left to close the
 * stream.
 */
package com.renrilin.advantage

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

open class StreamReader {

    @Throws(IOException::class)
    fun readBytes(inputStream: InputStream?): ByteArray {
        val bis = BufferedInputStream(inputStream)
        val buf = ByteArray(256)
        val bos = ByteArrayOutputStream()
        var bytesRead = bis.read(buf)
        while (bytesRead != -1) {
            bos.write(buf, 0, bytesRead)
            bytesRead = bis.read(buf)
        }
        return bos.toByteArray()
    }

}
