/*
 * Buffers incoming Bluetooth message strings through a lazily built DataReaderDelegate that wraps
 * a MultiPacketReader, which gets this object as its listener. Completed messages are routed to a
 * parser chosen by the current device type, and read errors are passed on to the parser helper.
 */
package com.briririo.blemodule.data

import ble.data.MultiPacketReader
import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.data.delegate.DataReaderDelegate
import com.briririo.blemodule.listener.OnReaderListener
import com.vise.log.ViseLog

/**
 * （蓝牙数据）数据读取器助手类
 */
object BleDataReaderHelper : OnReaderListener {

    private var dataReaderDelegate: DataReaderDelegate? = null

    /**
     * Synchronized so that concurrent first calls build only one delegate and one reader.
     */
    @Synchronized
    private fun ensureDelegate() {
        if (dataReaderDelegate == null) {
            dataReaderDelegate = DataReaderDelegate(MultiPacketReader(this))
        }
    }

    /**
     * 添加蓝牙数据方法
     */
    fun add(bleData: String?) {
        // The delegate is created before the empty check, so even a rejected null or empty message
        // sets it up.
        ensureDelegate()
        if (bleData.isNullOrEmpty()) {
            ViseLog.e("Bluetooth message cannot be empty")
            return
        }
        dataReaderDelegate?.add(bleData)
    }

    //实现方法------------------------------------------------

    /**
     * 接收数据完整之后, 按当前设备类型解析
     */
    override fun onDataComplete(message: String) {

        // Types 1 and 2 use the SL parser and types 0 and 3 use the X1 parser; any other type
        // drops the message without a log.
        when (BleHelper.currentDeviceType) {
            1 -> {
                BleDataParserHelper.parseSLData(message)
            }

            2 -> {
                ViseLog.i("COMMAND_TYPE_KEYPAD")
                BleDataParserHelper.parseSLData(message)
            }

            0, 3 -> {
                BleDataParserHelper.parseX1Data(message)
            }

            else -> {

            }
        }
    }

    override fun onDataError(errorCode: Int, message: String) {
        BleDataParserHelper.dataReadingError(errorCode, message)
    }

}
