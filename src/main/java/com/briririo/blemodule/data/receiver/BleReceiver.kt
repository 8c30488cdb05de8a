/*
 * Maps five broadcast actions onto OnConnectListener callbacks. Connection state and errors come
 * from Serializable extras, and data-ready carries no payload. Text data is queued in
 * BleDataReaderHelper instead of going to the callback, while OTA bytes go straight to
 * onDataChange.
 */
package com.briririo.blemodule.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.briririo.blemodule.data.BleDataReaderHelper
import com.briririo.blemodule.listener.OnConnectListener
import com.polidea.rxandroidble2.RxBleConnection
import com.vise.log.ViseLog

/**
 *
 * 功能描述：核心功能广播，主要包括：连接回调，数据接收回调等等
 *
 */
class BleReceiver(@JvmField val callBack: OnConnectListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action matches no branch and is ignored.
        when (intent.action) {
            "com.briririo.action.ble.connect.status" -> {
                val state = intent.getSerializableExtra("action.extra.ble.status") as RxBleConnection.RxBleConnectionState
                callBack.onConnectionStateChange(state)
            }
            "com.briririo.action.ble.data.ready" -> {
                callBack.onDataReady()
            }
            "com.briririo.action.ble.connect.error" -> {
                val error = intent.getSerializableExtra("action.extra.ble.error") as Throwable
                callBack.onConnectError(error)
            }
            "com.briririo.action.ble.data.change" -> {
                val action = intent.getStringExtra("action.extra.ble.data")
                // Text frames go to the shared reader helper, so onDataChange is reached only from
                // the OTA branch.
                BleDataReaderHelper.add(action)
            }
            "com.briririo.action.ble.data.change.ota" -> {
                val action = intent.getByteArrayExtra("action.extra.ble.data")
                if (action != null) {
                    callBack.onDataChange(action,true)
                } else {
                    // A missing byte array is logged, and no callback fires.
                    ViseLog.e("OTA onDataChange data null")
                }
            }
        }
    }

}
