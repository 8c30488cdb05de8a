/*
 * Runs a keypad firmware upgrade over Bluetooth LE, acting both as the scan and connect listener
 * inherited from BleViewModel and as the write callback of OTAKeypadHandler. startFirmwareUpdate
 * stores the caller's callbacks and the MAC, then has the handler prepare the file. The handler
 * pushes chunks back through onOtaSendMessage or onOtaNotifySendMessage, which write them over the
 * current connection, and reports progress scaled to 0–95. Short notifications carry a block
 * index, and an index seen twice in a row makes the handler upload that block again. When the
 * handler finishes, the link is dropped, progress keeps rising once a second, and the device is
 * then searched for again, with results routed to the scan callback.
 */
package com.briririo.business.keypad.impl.ota

import android.content.Context
import com.briririo.blemodule.common.BleConst
import com.briririo.blemodule.connect.BleConnectHelper
import com.briririo.blemodule.keypadOta.KeypadFirmwareWriteCallBack
import com.briririo.blemodule.keypadOta.OTAKeypadHandler
import com.briririo.blemodule.search.BleScanHelper
import com.briririo.blemodule.utils.BlueUtils
import com.briririo.smarthome.common.RxTimerUtil
import com.polidea.rxandroidble2.scan.ScanResult
import com.vise.log.ViseLog
import java.io.File

class KeyPadOtaUpgradeViewModel: BleViewModel(), KeypadFirmwareWriteCallBack {


    /**
     * Reports readiness to the caller: true from onDataReady for model "010409", false on scan
     * failure or scan timeout.
     */
    private lateinit var mDownBlock: ((Boolean) -> Unit)
    private val isDownBlockInitialized: Boolean
        get() = this::mDownBlock.isInitialized



    /**
     * Used with !! when the device is searched for again after a finished upgrade, so
     * registerBluetoothScanningMonitor must run before the upgrade completes.
     */
    private var mSubContext: Context? = null

    /**
     * Receives scan results only while isUpdateMode is true; otherwise onScanResult connects by
     * itself.
     */
    private lateinit var mScanBlock: ((ScanResult?) -> Unit)
    private val isScanBlockInitialized: Boolean
        get() = this::mScanBlock.isInitialized

    private lateinit var mBleStatusBlock: ((Boolean) -> Unit)
    private val isBleStatusBlockInitialized: Boolean
        get() = this::mBleStatusBlock.isInitialized

    /**
     * Arguments are (failed, percent): failures send (true, 0). It has no initialized check, so
     * startFirmwareUpdate must run before any handler callback fires.
     */
    private lateinit var mUpgradeStatusBlock: ((Boolean, Int) -> Unit)

    /**
     * Used as the search target after the upgrade; null becomes an empty string.
     */
    private var mDeviceMac: String? = null


    /**
     * OTA handler.
     */
    private var mOtaHandler: OTAKeypadHandler? = null

    private var mUpdateTimer: RxTimerUtil? = null

    /**
     * Share of the progress bar given to the file transfer; the ticks after onOtaDone add to it.
     */
    val updateFirmwareProgress = 95

    // 上一次收到的块序号
    private var mOldIndex: Short = -1

    override fun onConnectError(throwable: Throwable) {
        super.onConnectError(throwable)
        // Cleared so later scan results take the connect path instead of going to mScanBlock.
        this.isUpdateMode = false
        ViseLog.i("OTA升级过程失败：蓝牙已断开")
    }

    override fun onDataChange(value: ByteArray, isNotifyData: Boolean) {
        super.onDataChange(value, isNotifyData)

        // Only notifications of at most two bytes are read as a block index; anything longer is
        // only logged.
        if (isNotifyData && value.size <= 2 ) {

            ViseLog.i("big = " + BlueUtils.bytesToHexString(value))

            val smallData = BlueUtils.getBigSmallChange(2, BlueUtils.bytesToHexString(value))

            ViseLog.i("smallData = $smallData")

            val iBlock = BlueUtils.convertHexToInteger(smallData)

            ViseLog.i("iBlock = $iBlock")

            val index : Short = iBlock.toShort()

            // A new index is only recorded. A repeat triggers a re-upload: 3 then 3 resends block
            // 3, while 3 then 4 does nothing. Because mOldIndex stays 3, a third 3 resends it
            // again.
            if (mOldIndex != index) {
                ViseLog.i("index = $index")
                mOldIndex = index
            } else {
                ViseLog.i("index = mOldIndex" )
                mOtaHandler?.uploadOtaData(index)
            }

        } else {
            ViseLog.i("data 长度不合理")
        }
    }

    override fun onDataReady() {
        super.onDataReady()
        ViseLog.i("onDataReady")

        // onScanResult always sets this code, so any device reached through this class's own scan
        // passes the check.
        if (this.modelCode == "010409") {
            if (this.isDownBlockInitialized) {
                mDownBlock(true)
            }
        }
    }

    override fun onOtaDone() {
        ViseLog.i("onOtaDone")

        // Set so that the search below hands its result to mScanBlock instead of reconnecting
        // automatically.
        this.isUpdateMode = true

        // 结束升级回调
        this.mOtaHandler?.onDestroy()
        this.mOtaHandler = null

        // 断开连接
        this.mUpdateTimer?.cancel()
        // Stops any running scan and the OTA connection before the tick timer starts.
        BleScanHelper.getInstance().dispose()
        BleConnectHelper.getInstance().disconnect()

        // 重新搜索设备
        this.mUpdateTimer = RxTimerUtil()
        this.mUpdateTimer?.interval(1000, object : RxTimerUtil.IRxNext {

            override fun doNext(number: Long) {

                ViseLog.i("number = $number")

                // 更新进度
                mUpgradeStatusBlock(false, (updateFirmwareProgress + number).toInt())
                // Progress is 95 plus the tick number, for example 98 on tick 3, until the number
                // passes 5 and the search starts.
                if (number > 5) {
                    // 取消定时器
                    mUpdateTimer?.cancel()
                    // Resets the retry counter so the new search and connection begin with no
                    // earlier retries counted.
                    mConnectRetryCount = 0
                    ViseLog.i("文件发送成功，重新搜索设备")
                    startSearch(mSubContext!!,
                        mDeviceMac ?: "",
                        ".*KeypadR.*",
                        false,
                        BleConst.UUID.UUID_KEYPAD_DFU_SERVICE,
                        30
                    )
                }
            }
        })
    }

    override fun onOtaError(errorMsg: String?) {
        ViseLog.e("固件升级失败：$errorMsg")
        ViseLog.i("OTA升级过程失败：$errorMsg")
        // Leaves update mode, so the next scan result connects instead of going to mScanBlock.
        this.isUpdateMode = false
        // 回调错误信息
        mUpgradeStatusBlock(true, 0)

    }

    override fun onOtaNotifySendMessage(msg: ByteArray?) {
        if (msg == null) {
            ViseLog.e("ota 数据为空，不写入")
            return
        }
        // 未连接状态
        if (!BleConnectHelper.getInstance().isConnected()) {
            // Disconnected: the handler is torn down and a failure is reported instead of writing.
            ViseLog.i("蓝牙已断开连接了，提示失败重新升级")
            // 停止写入升级文件
            this.stopFirmwareUpdate()
            // 回调错误信息
            mUpgradeStatusBlock(true, 0)
            return
        }

        // Notify-type chunks use writeNotifyOTA, and plain chunks use writeOTA in
        // onOtaSendMessage; the handler decides which path is used.
        BleConnectHelper.getInstance().writeNotifyOTA(msg)
    }

    override fun onOtaProgress(progress: Float, total: Float) {
        // For example, 50 of 200 gives 0.25, and 0.25 × 95 = 23.75 is truncated to 23.
        val value = progress / total
        ViseLog.i("ota写文件进度值：" + (updateFirmwareProgress * value))
        mUpgradeStatusBlock(false, (value * updateFirmwareProgress).toInt())
    }

    override fun onOtaSendMessage(msg: ByteArray?) {
        if (msg == null) {
            ViseLog.e("ota 数据为空，不写入")
            return
        }
        // 未连接状态
        if (!BleConnectHelper.getInstance().isConnected()) {
            ViseLog.i("蓝牙已断开连接了，提示失败重新升级")
            // 停止写入升级文件
            this.stopFirmwareUpdate()
            // 回调错误信息
            mUpgradeStatusBlock(true, 0)
            return
        }
        BleConnectHelper.getInstance().writeOTA(msg)
    }

    override fun onScanFailure(throwable: Throwable) {
        super.onScanFailure(throwable)
        ViseLog.i("onScanFailure")
        // 设置为普通模式
        this.isUpdateMode = false
        if (isDownBlockInitialized) {
            mDownBlock(false)
        }
        if (this.isBleStatusBlockInitialized) {
            mBleStatusBlock(false)
        }
    }

    override fun onScanResult(scanResult: ScanResult?) {
        super.onScanResult(scanResult)
        this.scanResult = scanResult
        this.modelCode = "010409"
        // In update mode the result is passed to the caller and no connection is made.
        if (this.isUpdateMode && isScanBlockInitialized) {
            mScanBlock(scanResult)
            return
        }
        // Set before disconnecting the scan and connecting to the found device.
        BleConnectHelper.isCloseConnectionInterval = true
        ViseLog.i("Found Devices: " + scanResult?.bleDevice?.name)
        // 停止搜索
        BleScanHelper.getInstance().dispose()

        // 开始连接
        startConnect(scanResult!!)
    }


    override fun onScanTimeOut() {
        super.onScanTimeOut()
        // 设置为普通模式
        this.isUpdateMode = false
        if (this.isDownBlockInitialized) {
            mDownBlock(false)
        }
        if (this.isBleStatusBlockInitialized) {
            mBleStatusBlock(false)
        }
    }


    /**
     * Must be called before an upgrade finishes, because the later search needs the context and
     * readiness is reported through downBlock.
     */
    fun registerBluetoothScanningMonitor(context: Context, downBlock: ((Boolean) -> Unit)) {
        mSubContext = context
        mDownBlock = downBlock
    }

    /**
     * Start firmware update.
     * 开启固件升级
     *
     * @param mac                the device mac
     * @param file               the file
     * @param upgradeStatusBlock the upgrade status block
     * @param scanBlock          the scan block
     * @param bleStatusBlock     the ble status block
     */
    fun startFirmwareUpdate(mac: String, file: File, upgradeStatusBlock: ((Boolean, Int) -> Unit),
                            scanBlock: ((ScanResult?) -> Unit),
                            bleStatusBlock: ((Boolean) -> Unit)) {
        mDeviceMac = mac
        mScanBlock = scanBlock
        mBleStatusBlock = bleStatusBlock
        mUpgradeStatusBlock = upgradeStatusBlock
        ViseLog.i("===startFirmwareUpdate===")
        // An existing handler is reused, so the file argument only takes effect once onOtaDone or
        // stopFirmwareUpdate has cleared the handler.
        if (mOtaHandler == null) {
            mOtaHandler = OTAKeypadHandler(file, this)
        }
        // Starts the transfer; writes, progress and the result come back through the callbacks
        // above.
        mOtaHandler?.prepareFileWrite()
    }

    /**
     * Stop firmware update.
     * 停止固件升级
     */
    fun stopFirmwareUpdate() {
        // Calling it again does nothing, because the handler is already null.
        if (mOtaHandler != null) {
            mOtaHandler?.onDestroy()
            mOtaHandler = null
        }
    }
}
