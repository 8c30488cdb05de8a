/*
 * Reads and controls the device Wi-Fi through WifiManager and ConnectivityManager, and runs a
 * one-shot scan that reports its results to a listener. startScanWifi stores the listener and
 * registers a receiver on the application context. When Wi-Fi becomes enabled, the receiver starts
 * a scan. When scan results arrive, it splits the named networks into 2.4 GHz and 5 GHz lists
 * sorted by signal, hands both lists to the listener and unregisters itself. isRegisterReceiver
 * tracks the registration, so unregistering twice does nothing and registering again first drops
 * the old registration.
 */
package com.briririo.utils

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import java.util.ArrayList
import java.util.Collections

class WifiOperateUtils(context: Context) {
    companion object {
        val permissionArrayOfAndroidP = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        fun is2400MHzWifi(frequency: Int): Boolean {
            // Bounds are inclusive MHz, so channel 1 at 2412 counts as 2.4 GHz and 5180 counts as
            // 5 GHz; a frequency above 5900 falls in neither band.
            return frequency in 2400..2500
        }

        fun is5000MHzWifi(frequency: Int): Boolean {
            return frequency in 4900..5900
        }
    }

    interface WifiScanOperateListener {
        fun scanFailure()
        fun scanSuccess(list2400: List<ScanResult>, list5000: List<ScanResult>)
    }

    /**
     * Set by startScanWifi and read by the private scan callbacks, so those callbacks must not run
     * before a scan has been started.
     */
    private lateinit var wifiScanOperateListener : WifiScanOperateListener
    private val mContext = context
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val connectivityManager = mContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * True while wifiScanReceiver is registered; it prevents double registration and stops
     * unregisterReceiver from being called on a receiver that isn't registered, which Android
     * rejects with an exception.
     */
    private var isRegisterReceiver = false

    private val wifiScanReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == WifiManager.WIFI_STATE_CHANGED_ACTION) {
                // A missing extra defaults to 0, which does not equal WIFI_STATE_ENABLED, so no
                // scan is started in that case.
                val wifiState = intent!!.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        // A scan is requested only once Wi-Fi reports enabled; its results arrive
                        // later as SCAN_RESULTS_AVAILABLE_ACTION.
                        wifiManager.startScan()
                }
            } else if (intent?.action == WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) {
                    scanSuccess()

            }
        }
    }
    private val wifiScanIntentFilter = IntentFilter().apply {
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // state at once, and a scan starts right away when Wi-Fi is already on.
        addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)

    }

    /**
     * 注册WiFi扫描的广播
     */
    private fun registerWifiScanReceiver() {
        if (isRegisterReceiver) {
            unregisterWifiScanReceiver()
        }
        // Registered on the application context, so the receiver is not tied to an Activity's
        // lifecycle.
        mContext.applicationContext.registerReceiver(wifiScanReceiver, wifiScanIntentFilter)
        isRegisterReceiver = true
    }

    /**
     * wifi 扫描失败监听
     */
    private fun scanFailure() {
        wifiScanOperateListener.scanFailure()
        unregisterWifiScanReceiver()
    }

    /**
     * wifi 扫描成功监听
     */
    private fun scanSuccess() {
        val scanResult: List<ScanResult> = wifiManager.scanResults
        val scanResult2400MHzList: ArrayList<ScanResult> = ArrayList()
        val scanResult5000MHzList: ArrayList<ScanResult> = ArrayList()
        scanResult.forEach {
            if (TextUtils.isEmpty(it.SSID)) {
                // Networks with an empty SSID, such as hidden ones, are dropped before they are
                // sorted into bands.
                return@forEach
            }
            if (is2400MHzWifi(it.frequency)) {
                scanResult2400MHzList.add(it)
            } else if (is5000MHzWifi(it.frequency)) {
                scanResult5000MHzList.add(it)
            }
        }
        // Sorts in descending order of level, the signal strength in dBm: -40 comes before -70,
        // because -70 - (-40) is negative.
        Collections.sort(scanResult2400MHzList) { o1, o2 -> o2.level - o1.level }
        Collections.sort(scanResult5000MHzList) { o1, o2 -> o2!!.level - o1!!.level }
        wifiScanOperateListener.scanSuccess(scanResult2400MHzList, scanResult5000MHzList)
        // Unregistering after delivery ends the scan session, so later scan broadcasts don't reach
        // the listener.
        unregisterWifiScanReceiver()
    }

    /**
     * 取消注册WiFi扫描广播
     */
    fun unregisterWifiScanReceiver() {
        if (isRegisterReceiver) {
            mContext.applicationContext.unregisterReceiver(wifiScanReceiver)
            isRegisterReceiver = false
        }
    }

    /**
     * @return 获取当前WiFi名称
     */
    fun getCurrentWifiSSID(): String {
        // From Android P the SSID comes from connectionInfo; earlier versions read extraInfo from
        // the Wi-Fi NetworkInfo. Either value may be null and is then replaced by an empty string.
        var ssid = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wifiManager.connectionInfo.ssid
        } else {
            val wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            wifiInfo?.extraInfo
        }
        if (ssid == null) {
            ssid= ""
        }
        // Removes the double quotes Android puts around SSIDs, so a quoted "Home" is returned as
        // Home.
        return ssid.replace("\"", "")
    }

    fun getCurrentWifiSSIDBy2400MHz(): String {
        val wifiInfo = wifiManager.connectionInfo
        // Returns the SSID only when the current connection's frequency is in the 2.4 GHz range;
        // otherwise it returns an empty string.
        return if (is2400MHzWifi(wifiInfo.frequency)) {
            getCurrentWifiSSID()
        } else {
            ""
        }
    }

    fun isWifiOpened(): Boolean {
        return wifiManager.isWifiEnabled
    }

    fun openWifi(open: Boolean) {
        // Wi-Fi is switched only below Android Q, because from Q onward ordinary apps can no
        // longer toggle Wi-Fi; on newer versions the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            wifiManager.isWifiEnabled = open
        }
    }

    /**
     * 开始扫描WiFi配网热点
     */
    fun startScanWifi(wifiScanOperateListener: WifiScanOperateListener) {
        // The listener must be stored before the receiver is registered, because the sticky state
        // broadcast can reach the receiver immediately.
        this.wifiScanOperateListener = wifiScanOperateListener
        registerWifiScanReceiver()
    }


}
