/*
 * Base for a Bluetooth LE session that scans for a device, hands the chosen scan result to a
 * caller-supplied connect block, and reconnects after errors or disconnects. initializeRegister
 * must run first: it stores the context and connect block and registers a broadcast receiver and a
 * parser callback, which unInitializeRegister removes again. startSearch checks Bluetooth and
 * location, then starts the scan on a background coroutine. startConnect records the result and
 * resets the retry counter. Retry state lives in scanResult and mConnectRetryCount, and
 * onDataReady ends retrying by setting the counter to its maximum.
 */
package com.briririo.business.keypad.impl.ota

import android.content.Context
import android.content.IntentFilter
import android.text.TextUtils
import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.common.BleConst
import com.briririo.blemodule.connect.BleConnectHelper
import com.briririo.blemodule.data.BleDataParserHelper
import com.briririo.blemodule.data.receiver.BleReceiver
import com.briririo.blemodule.listener.OnConnectListener
import com.briririo.blemodule.listener.OnParserListener
import com.briririo.blemodule.listener.OnScanListener
import com.briririo.blemodule.model.BaseModel
import com.briririo.blemodule.search.BleScanHelper
import com.briririo.utils.HandlerUtil
import com.briririo.utils.LocationOperateUtils
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.scan.ScanResult
import com.vise.log.ViseLog
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BleViewModel : OnConnectListener, OnScanListener,
    OnParserListener,
    CoroutineScope by MainScope() {

    var scanResult: ScanResult?=null
    var isUpdateMode = false
    /**
     * Counts reconnect attempts since the last startConnect. Both retry paths stop once it reaches
     * MAX_RETRY_COUNT.
     */
    var mConnectRetryCount=0
    /**
     * Assigned only by initializeRegister and invoked by startConnect and onReconnect, so calling
     * either of those before initializeRegister throws UninitializedPropertyAccessException.
     */
    private lateinit var startConnectDeviceBlock: (ScanResult) -> Unit

    var modelCode: String? = "010409"
    companion object {
        const val MAX_RETRY_COUNT = 5
        const val REQUEST_ENABLE_BT = 101
    }

    /**
     * The counter is incremented before the block runs. Counts 0 to 4 pass the retry guards and 5
     * fails them, so one startConnect is followed by at most five reconnects.
     */
    private fun onReconnect(scan: ScanResult) {
        mConnectRetryCount++
        ViseLog.i("这是第  $mConnectRetryCount 次重连")
        startConnectDeviceBlock.invoke(scan)
    }

    override fun onScanResult(result: ScanResult?) {
    }

    override fun onScanFailure(throwable: Throwable) {
    }

    override fun onScanTimeOut() {
    }

    override fun onConnectComplete() {
    }

    override fun onConnectError(throwable: Throwable) {
        ViseLog.e("onConnectError， 已尝试重连次数： $mConnectRetryCount, $this ${throwable.message}")
        // The link is dropped first, and the retry is posted one second later on the UI thread. It
        // reuses the scanResult stored by startConnect.
        if (mConnectRetryCount < MAX_RETRY_COUNT && scanResult != null) {
            BleConnectHelper.getInstance().disconnect()
            HandlerUtil.runOnUiThreadDelay({
                onReconnect(scanResult!!)
            }, 1000)
        }
    }

    override fun onConnectionStateChange(newState: RxBleConnection.RxBleConnectionState) {
        ViseLog.i("onConnectionStateChange:  $newState , $this")

        // This uses the same guard as onConnectError. An error and a DISCONNECTED state can each
        // schedule a retry, and each retry increments the counter.
        if ((newState == RxBleConnection.RxBleConnectionState.DISCONNECTED) && mConnectRetryCount < MAX_RETRY_COUNT && scanResult != null) {
            // For example, after two retries this logs 5 - 2 = 3 remaining.
            ViseLog.e("onConnectionStateChange: 剩余连接次数： ${MAX_RETRY_COUNT - mConnectRetryCount} , $this")
            BleConnectHelper.getInstance().disconnect()
            HandlerUtil.runOnUiThreadDelay({
                onReconnect(scanResult!!)
            }, 1000)
        }
    }

    /**
     * Both retry guards test mConnectRetryCount < MAX_RETRY_COUNT, so this disables them until
     * startConnect resets the counter to 0.
     */
    override fun onDataReady() {
        ViseLog.i("onDataReady: $this")
        // Data is ready: no further reconnect attempts
        mConnectRetryCount = MAX_RETRY_COUNT
    }

    override fun onParseResp(type: Int, `object`: Any?) {
        if (`object` is BaseModel) {
            val confirm = `object`.confirm
        }
    }

    override fun onWriteSuccess(bytes: ByteArray, flag: Boolean) {
    }

    override fun onWriteError() {
    }

    override fun onDataChange(data: ByteArray, flag: Boolean) {
        ViseLog.i("======> onDataChange")
    }

    override fun otaFailed() {
    }

    var mContext: Context? = null
    private var mBleReceiver: BleReceiver? = null

    /**
     * 注册数据解析回调
     */
    private fun registerBleDataCallback() {
        BleDataParserHelper.registerParserCB(this)
    }

    /**
     * 取消注册数据解析回调
     */
    private fun unRegisterBleDataCallback() {
        BleDataParserHelper.unregisterParserCB(this)
    }


    /**
     * This must run before startConnect. Pair it with unInitializeRegister so the receiver and
     * parser callback are released.
     */
    fun initializeRegister(context: Context, block: (ScanResult) -> Unit) {
        mContext = context
        startConnectDeviceBlock = block
        registerReceiver()
        registerBleDataCallback()
    }

    fun unInitializeRegister() {
        unRegisterReceiver()
        unRegisterBleDataCallback()
    }


    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.briririo.action.ble.connect.error")
        filter.addAction("com.briririo.action.ble.connect.status")
        filter.addAction("com.briririo.action.ble.data.ready")
        filter.addAction("com.briririo.action.ble.data.change.ota")
        // An earlier receiver is unregistered before it is replaced, so repeated
        // initializeRegister calls do not leave two receivers registered.
        if (null != mBleReceiver) {
            unRegisterReceiver()
        }
        // The receiver is constructed with this model as its argument and listens for the four
        // actions above.
        mBleReceiver = BleReceiver(this)
        mContext?.registerReceiver(mBleReceiver, filter)
    }

    private fun unRegisterReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Swallowing it lets this run repeatedly or before any registration.
        try {
            mContext?.unregisterReceiver(mBleReceiver)
        } catch (e: Exception) {
        }
    }


    /**
     * This returns without scanning when Bluetooth or location services are off, or when a device
     * is already connected and restartIfConnected is false.
     */
    fun startSearch(
        context: Context,
        macAddress: String,
        rule: String = ".*KeypadR.*",
        restartIfConnected: Boolean = false,
        serviceUuid: UUID? = BleConst.UUID.UUID_SERVICE,
        timeout: Long? = 15
    ) {
        if (!BleHelper.isBleEnable) {
            ViseLog.e("未开启蓝牙")
            return
        }
        if (!LocationOperateUtils.isLocationServiceEnable(context)) {
            ViseLog.e("蓝牙未开启位置信息权限")
            return
        }
        // The delay is 10 ms normally and 1000 ms when a connected device forces a restart, after
        // the existing scan helper is disposed.
        var connectedDelay = 10L
        if (BleConnectHelper.getInstance().isConnected()) {
            if (restartIfConnected) {
                connectedDelay = 1000L
                BleScanHelper.getInstance().dispose()
            } else {
                ViseLog.i("Device is connected, disconnect device first")
                return
            }
        }
        ViseLog.i("开始蓝牙搜索：$macAddress")

        // This runs on Dispatchers.Default under the MainScope job. The scan callback is
        // registered before the delay and the search start.
        launch(Dispatchers.Default) {
            BleScanHelper.getInstance().registerScanCB(this@BleViewModel)
            delay(connectedDelay)
            // The service UUID filter is passed only when macAddress is empty: "" gives
            // UUID_SERVICE, while any MAC gives null.
            BleScanHelper.getInstance()
                .startSearch(
                    macAddress,
                    null,
                    rule,
                    if (TextUtils.isEmpty(macAddress)) serviceUuid else null,
                    timeout = timeout
                )
        }
    }

    /**
     * The result is kept for later reconnects, and the counter is reset so a fresh set of five
     * retries is available.
     */
    fun startConnect(scanResult: ScanResult) {
        ViseLog.i("startConnect")
        this@BleViewModel.scanResult = scanResult
        mConnectRetryCount=0
        startConnectDeviceBlock.invoke(scanResult)
    }
}
