/*
 * Handles the server reply that carries an encrypted offline key during BLE binding. On success,
 * the Base64 data is decoded and decrypted by AddBleBusinessImpl. It is then built into a keypad
 * bind command with the lock MAC and the current time in seconds, and written over BLE. Two
 * seconds later, on the UI thread, the connection is dropped and a slave search optionally starts.
 * Network errors, HTTP errors and unsuccessful bodies all report code 13005 to impl's listeners.
 */
package com.briririo.business.adddevice.addble.impl

import com.briririo.blemodule.connect.BleConnectHelper
import com.briririo.blemodule.data.BleCommandHelper
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.success
import com.briririo.utils.HandlerUtil
import com.briririo.utils.NormalUtil
import com.vise.log.ViseLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfflineKeyCallback(private val lockMac: String, private val impl: AddBleBusinessImpl, private val searchMac: String?) :
    Callback<BaseTResp<String>> {

    /**
     * Because 13005 is shared by every error branch, listeners can tell the causes apart only by
     * the message; here that is the throwable's message, which may be null.
     */
    override fun onFailure(call: Call<BaseTResp<String>>, t: Throwable) {
        t.printStackTrace()
        ViseLog.i(Unit)
        impl.notifyListeners(13005,
            t.message
        )
    }

    override fun onResponse(call: Call<BaseTResp<String>>, response: Response<BaseTResp<String>>) {
        if (response.isSuccessful) {
            val firstResp = response.body()

            // Both checks must pass; a 2xx reply whose body is null or not successful falls to the
            // else branch with the HTTP status message.
            if (firstResp != null && firstResp.success) {

                ViseLog.i("OfflineKey received")
                ViseLog.i("lockMac = $lockMac")

                // run is called on the nullable data field, so a null data value goes straight
                // into getFromBASE64 as it is.
                val offlineKeyHexString = response.body()?.data
                    .run { impl.decryptOfflineKey(NormalUtil.getFromBASE64(this)) }

                ViseLog.i("offlineKeyHexString ready")

                val keyPadBindCommand = BleCommandHelper.getKeyPadBindCommand(
                    offlineKeyHexString,
                    lockMac,
                    System.currentTimeMillis() / 1000
                )
                ViseLog.i("即将发送绑定数据：$keyPadBindCommand")
                BleConnectHelper.getInstance().write(keyPadBindCommand)

                // The bind command is written first, and the disconnect waits 2000 ms, so the link
                // stays open for that long after the write.
                HandlerUtil.runOnUiThreadDelay({
                    finishBindAfterDelay(searchMac, impl)
                }, 2000)
            } else {
                impl.notifyListeners(13005,
                    response.message()
                )
            }

        } else {
            ViseLog.e("Fail to get OfflineKey and FirmwareKey from server")
            impl.notifyListeners(13005,
                response.message()
            )
        }
    }

    /**
     * 在加密密钥数据通过蓝牙发送至锁/绑定设备并延迟一段时间后断开连接，
     * 若是要查找锁/keypad, 发送查找指令
     */
    companion object {
        /**
         * The disconnect always happens first; the slave search follows only when searchMac is
         * non-null.
         */
        fun finishBindAfterDelay(searchMac: String?, impl: AddBleBusinessImpl) {
            BleConnectHelper.getInstance().disconnect()

            if (searchMac != null) {
                impl.sendSlaveSearch(searchMac)
            }
        }
    }
}
