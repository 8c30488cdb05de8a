/*
 * Holds process-wide Bluetooth LE state: the application, the RxBleClient and a few device
 * settings, plus permission and adapter checks. init must run before application or rxBleClient is
 * read, because both are lateinit and throw until assigned.
 */
package com.briririo.blemodule

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.polidea.rxandroidble2.LogOptions
import com.polidea.rxandroidble2.RxBleClient

object BleHelper {

    lateinit var application: Application
    lateinit var rxBleClient: RxBleClient
    var currentDeviceType = 0
    var isBleLogEnable = true

    //X1 device property
    var x1FirmwareVersion: String = "v9.1.12.48"
    var x1CurrentCommonSubCommand: String = "01"

    @JvmStatic
    fun checkBlePermission(context: Context): Boolean {
        // On API levels above 28 the fine-location permission is checked; on 28 and below the
        // coarse one is enough.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic
    fun init(application: Application, limitLogs: Boolean) {
        // init can be called again, and each call replaces the client and applies the log options
        // anew.
        BleHelper.application = application
        BleHelper.rxBleClient = RxBleClient.create(application)
        // 2 = verbose, Int.MAX_VALUE = no logs
        val build = LogOptions.Builder()
            .setLogLevel(if (limitLogs) 2 else Int.MAX_VALUE)
            .setMacAddressLogSetting(2)
            .setUuidsLogSetting(2)
            .setShouldLogAttributeValues(true)
            .build()
        // The options are applied through a static call, so they hold for the whole RxAndroidBle
        // library and not just this client.
        RxBleClient.updateLogOptions(build)
    }

    @JvmStatic
    val isBleEnable: Boolean
        get() {
            // getDefaultAdapter returns null on devices without Bluetooth, so the result is then
            // false rather than a crash.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            return bluetoothAdapter?.isEnabled ?: false
        }
}
