/*
 * Binding this service gives callers a binder whose connect call starts a BLE connection through
 * the shared BleConnectHelper singleton. The service registers itself as that helper's listener
 * and turns each callback into a broadcast. Each broadcast carries a fixed action string and,
 * where needed, an extra. Non-OTA data is hex-encoded and cached in BleDataReaderHelper before it
 * is broadcast. When the service is destroyed, it stops scanning, drops the link and unregisters
 * itself.
 */
package com.briririo.blemodule.connect

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import com.briririo.blemodule.data.BleDataReaderHelper
import com.briririo.blemodule.listener.OnConnectListener
import com.briririo.blemodule.search.BleScanHelper
import com.briririo.blemodule.utils.BlueUtils
import com.briririo.utils.HexUtil
import com.polidea.rxandroidble2.RxBleConnection
import com.vise.log.ViseLog

class BleService : Service(), OnConnectListener {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ViseLog.i("=====> onStartCommand <=====")
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Each bind returns a new BleBinder, which keeps no state and forwards to the enclosing
     * service.
     */
    override fun onBind(intent: Intent?): IBinder = BleBinder()


    interface BleIBinder {
        fun connect(macAddress: String)
    }

    /**
     * 绑定 Service 时返回的 binder，通过它发起蓝牙连接
     */
    inner class BleBinder : Binder(), BleIBinder {

        override fun connect(macAddress: String) {
            this@BleService.connect(macAddress)
        }

    }

    /**
     * Returns at once on an empty address. Otherwise it normalizes the address with
     * BlueUtils.fixMacAddress and skips the connect when the helper reports a link to that same
     * address, compared ignoring case, so "aa:bb" matches "AA:BB".
     */
    private fun connect(macAddress: String) {
        if (TextUtils.isEmpty(macAddress)) {
            ViseLog.i("MAC Address is empty, ble connection dismiss")
            return
        }
        var ma = macAddress
        ma = BlueUtils.fixMacAddress(macAddress)
        if (BleConnectHelper.getInstance().isConnected() && ma.equals(
                BleConnectHelper.getInstance().macAddress(),
                ignoreCase = true
            )
        ) {
            ViseLog.i("Device $ma has already connected")
            return
        }

        // The service registers as listener before the disconnect and the delayed connect, so it
        // is in place for callbacks from both.
        BleConnectHelper.getInstance().registerCB(this)
        BleConnectHelper.getInstance().disconnect()
        val finalMa = ma
        @Suppress("LocalVariableName")
        val RECONNECT_DELAY = 600L
        ViseLog.i("Start connect: $ma")
        // The new connect runs 600 ms later on the main thread, apart from the disconnect above,
        // and uses the normalized address captured in finalMa.
        Handler(Looper.getMainLooper()).postDelayed({
            BleConnectHelper.getInstance().connect(finalMa)
        }, RECONNECT_DELAY)
    }

    /**
     * 连接建立
     */
    override fun onConnectComplete() {
        val intent = Intent()
        intent.action = "com.briririo.action.ble.connect.complete"
        sendBroadcast(intent)
    }

    /**
     * 连接异常
     */
    override fun onConnectError(throwable: Throwable) {
        // The link is torn down first, and then the throwable is broadcast as a Serializable
        // extra.
        BleConnectHelper.getInstance().disconnect()
        val intent = Intent()
        intent.action = "com.briririo.action.ble.connect.error"
        intent.putExtra("action.extra.ble.error", throwable)
        sendBroadcast(intent)
    }

    /**
     * 连接状态改变
     */
    override fun onConnectionStateChange(newState: RxBleConnection.RxBleConnectionState) {
        val intent = Intent()
        intent.action = "com.briririo.action.ble.connect.status"
        // RxBleConnectionState is an enum, so it travels as a Serializable extra.
        intent.putExtra("action.extra.ble.status", newState)
        sendBroadcast(intent)
    }

    /**
     * 写入数据失败
     */
    override fun onWriteError() {
        val intent = Intent()
        intent.action = "com.briririo.action.ble.write.error"
        sendBroadcast(intent)
    }

    /**
     * 固件升级失败
     */
    override fun otaFailed() {
        val intent = Intent()
        intent.action = "com.briririo.action.ble.ota.ready"
        sendBroadcast(intent)
    }

    /**
     * 写数据成功
     */
    override fun onWriteSuccess(bytes: ByteArray, isOta: Boolean) {
    }

    /**
     * 接收数据
     */
    override fun onDataChange(data: ByteArray, isOta: Boolean) {
        val intent = Intent()
        // OTA payloads go out as raw bytes under their own action. Other data is hex-encoded,
        // cached and sent as a String, so the same extra key holds a ByteArray or a String
        // depending on the action.
        if (isOta) {
            intent.action = "com.briririo.action.ble.data.change.ota"
            intent.putExtra("action.extra.ble.data", data)
        } else {
            val content = HexUtil.encodeHexStr(data)
            BleDataReaderHelper.add(content) //缓存数据
            intent.action = "com.briririo.action.ble.data.change"
            intent.putExtra("action.extra.ble.data", content)
        }
        sendBroadcast(intent)
    }

    /**
     * 数据接收完成
     */
    override fun onDataReady() {
        val intent = Intent()
        intent.action = "com.briririo.action.ble.data.ready"
        sendBroadcast(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        ViseLog.i("=====> onDestroy <=====")

        // Scanning is stopped, then the link is dropped, and only then is this service removed as
        // listener.
        BleScanHelper.getInstance().dispose()
        BleConnectHelper.getInstance().disconnect()
        BleConnectHelper.getInstance().unRegisterCB()
    }

}
