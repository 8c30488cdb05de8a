/*
 * Reassembles hex-string BLE notifications into complete frames and hands them to an
 * OnReaderListener. Callers push strings through add, which lazily starts a single-thread
 * ReceiveLoop that drains the queue. A frame whose length field exceeds maxSingleLength switches
 * the reader into receiving mode, and later messages are appended to dataBuffer until it reaches
 * the expected size. A separate TimeoutTimer thread bumps timeoutCounter every 100 ms, and each
 * appended message resets it, so a stalled transfer is dropped. destroy stops the loop and clears
 * the queue.
 */
package ble.data

import android.text.TextUtils
import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.data.interf.DataReaderInterface
import com.briririo.blemodule.listener.OnReaderListener
import com.briririo.blemodule.utils.BlueUtils
import com.vise.log.ViseLog
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

class MultiPacketReader(val listener: OnReaderListener) : DataReaderInterface {
    private var receiving = false
    private var running = false
    var executor: ExecutorService? = null
    private var timeoutCounter = 0
    private var packageCount = 0
    private var timerStarted = false
    /**
     * Length field from the first frame of a multi-packet transfer; completion needs
     * (packageLength + 5) * 2 buffered characters.
     */
    private var packageLength = 0

    val minLength = 10
    val maxSingleLength = 0x00F
    private var messageQueue: BlockingQueue<String> = LinkedBlockingQueue<String>()
    /**
     * Compared against timeoutCounter, which TimeoutTimer raises every 100 ms, so 50 ticks without
     * a new message is roughly 5 seconds.
     */
    private val timeoutThreshold = 50
    /**
     * Accumulates the hex text of the current multi-packet transfer, including its first frame.
     */
    val dataBuffer = StringBuffer()

    /**
     * Order matters: timerStarted is cleared before startTimeoutTimer, so a fresh timer thread is
     * launched for each new transfer.
     */
    private fun beginMultiPacket(length: Int) {
        timerStarted = false
        resetTimeoutCounter()
        // Start a timer to control multiple packages receive timeout
        startTimeoutTimer()
        receiving = true
        dataBuffer.setLength(0)
        packageCount = 0
        packageLength = length
    }

    private fun resetTimeoutCounter() {
        timeoutCounter = 0
    }

    private fun handleMultiPacket(message: String) {
        if (timeoutCounter > timeoutThreshold) { // Multiple packages receive timeout (5 seconds), Reset the receive state.
            ViseLog.e("Multiple packages receive timeout")
            resetReceiveState()
        } else {// Keep receiving data in current package
            resetTimeoutCounter()

            // Example: a length field of 20 completes once the buffer holds (20 + 5) * 2 = 50
            // characters; any extra characters from the last frame stay in completeData.
            dataBuffer.append(message)
            packageCount += 1

            // Complete once the buffer holds the expected number of hex characters
            if (dataBuffer.length >= (packageLength + 5) * 2) {
                // Receive complete return data
                val completeData = dataBuffer.toString()

                if (BleHelper.isBleLogEnable) ViseLog.i("Multiple packages receive complete: " + completeData)

                // Clear buffer
                receiving = false
                resetReceiveState()
                // notify data received
                listener?.onDataComplete(completeData)
            }
        }

    }

    private fun handleSinglePacket(message: String) {
        // Messages of 10 characters or fewer cannot carry the length field, so they are rejected
        // with code -80102 and no state changes.
        if (message.length <= minLength) {
            listener?.onDataError(-80102, "Data incorrect")
            return
        }
        // Package data length, parsed from the hexadecimal field of the message
        val length: Int =
            BlueUtils.convertHexToInteger(BlueUtils.getSubString(message, 2, 4))

        // Lengths up to 0x00F (15) are delivered as they are; longer ones start buffering, and
        // this first frame itself goes into the buffer.
        if (length > maxSingleLength) {
            beginMultiPacket(length)
            handleMultiPacket(message)
        } else {
            if(BleHelper.isBleLogEnable)  ViseLog.i("Single package receive complete: " + message)
            listener?.onDataComplete(message)
        }
    }

    private fun resetReceiveState() {
        receiving = false
        dataBuffer.setLength(0)
        packageCount = 0
        // Clearing timerStarted ends the TimeoutTimer loop; timeoutCounter is left as is until the
        // next beginMultiPacket resets it.
        timerStarted = false
    }

    private fun startTimeoutTimer() {
        if (!timerStarted) {
            timerStarted = true
            Thread(TimeoutTimer()).start()
        }
    }

    @Synchronized
    override fun add(message: String) {
        // The executor and loop are created on the first message, and again after destroy has set
        // the executor back to null.
        if (executor == null) {
            // create thread here
            executor = Executors.newSingleThreadExecutor()
            running = true
            executor?.execute(ReceiveLoop())
        }
        messageQueue.add(message)
    }

    @Synchronized
    override fun clear() {
        messageQueue.clear()
    }

    @Synchronized
    override fun destroy() {
        // running is cleared before shutdownNow, so the interrupt that wakes take() ends the loop
        // instead of letting it block again.
        running = false
        clear()
        try {
            executor?.shutdownNow()
        } catch (e: Exception) {
            ViseLog.e(e.toString())
        } finally {
            executor = null
        }
    }

    /**
     * Takes messages from the queue and handles them as single or multi packet data
     */
    inner class ReceiveLoop : Runnable {
        override fun run() {
            while (running) {
                //take单次对列，如果对列为空则等待
                try {
                    //获取一条命令
                    val message = messageQueue.take()
                    // Empty strings are skipped without touching the receive state.
                    if (!TextUtils.isEmpty(message)) {
                        // Receiving data currently, if receive timeout, reset receive state
                        if (receiving && timeoutCounter > timeoutThreshold) {
                            ViseLog.e("Multiple packages receive timeout. reset here")
                            resetReceiveState()
                            receiving = false
                        }
                        if (receiving) {
                            // Receive multi packet data
                            handleMultiPacket(message)
                        } else {
                            // Receive only single packet data
                            handleSinglePacket(message)
                        }
                    }
                } catch (e: InterruptedException) {
                    // Interruption is only logged; the while condition decides whether the loop
                    // exits.
                    ViseLog.e(e.message)
                }
            }
        }
    }

    inner class TimeoutTimer : Runnable {
        override fun run() {
            // Runs until resetReceiveState clears timerStarted; ticks are counted whether or not
            // messages arrive.
            while (timerStarted) {
                try {
                    Thread.sleep(100)
                    timeoutCounter += 1
                } catch (e: Exception) {
                    ViseLog.e(e.message)
                }
            }
        }
    }
}
