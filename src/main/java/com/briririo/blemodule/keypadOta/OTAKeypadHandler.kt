package com.briririo.blemodule.keypadOta

import java.io.File
import java.io.IOException

/**
 * Writes a firmware file to the keypad through its DFU service: the file's first 16 bytes (the
 * image header) go out first, then, in order on a thread of its own, every 16 bytes of the file
 * behind their 2-byte block index (low byte first; the last block padded with 0xFF), with the
 * progress after each block, and the end. A block the keypad asks for again is sent again.
 */
class OTAKeypadHandler(private val file: File, private val callBack: KeypadFirmwareWriteCallBack) {

    @Volatile
    private var stopped = false
    private var image = ByteArray(0)

    private val blockCount get() = (image.size + BLOCK_SIZE - 1) / BLOCK_SIZE

    private fun block(index: Int): ByteArray {
        val block = ByteArray(2 + BLOCK_SIZE) { 0xFF.toByte() }
        block[0] = index.toByte()
        block[1] = (index shr 8).toByte()
        val from = index * BLOCK_SIZE
        System.arraycopy(image, from, block, 2, minOf(BLOCK_SIZE, image.size - from))
        return block
    }

    fun prepareFileWrite() {
        image = try {
            file.readBytes()
        } catch (e: IOException) {
            callBack.onOtaError(e.message)
            return
        }
        if (image.isEmpty()) {
            callBack.onOtaError("Empty firmware file")
            return
        }
        stopped = false
        callBack.onOtaNotifySendMessage(image.copyOf(minOf(BLOCK_SIZE, image.size)))
        Thread {
            for (i in 0 until blockCount) {
                if (stopped) return@Thread
                callBack.onOtaSendMessage(block(i))
                callBack.onOtaProgress((i + 1).toFloat(), blockCount.toFloat())
            }
            if (!stopped) callBack.onOtaDone()
        }.start()
    }

    /** Sends block [index] again. */
    fun uploadOtaData(index: Short) {
        if (!stopped && index in 0 until blockCount) callBack.onOtaSendMessage(block(index.toInt()))
    }

    /** Stops the writing. */
    fun onDestroy() {
        stopped = true
    }

    private companion object {
        const val BLOCK_SIZE = 16
    }
}
