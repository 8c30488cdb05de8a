/*
 * Runs one shared RxAndroidBle scan at a time and reports results to the registered
 * OnScanListener. startSearch stores the filters, starts a one-second timer and subscribes, and
 * each result then goes to addScanResult. With isReturnWhenFound set, or with a MAC address given,
 * results go straight to the callback. Otherwise they are queued for a background ReceiveRunner
 * that picks the strongest device. The scan, the timer and the executor share state and are all
 * torn down by dispose, which the timer, ReceiveRunner and the stream's end each call.
 */
package com.briririo.blemodule.search

import android.os.ParcelUuid
import android.text.TextUtils
import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.common.BleConst
import com.briririo.blemodule.listener.OnScanListener
import com.briririo.blemodule.utils.BlueUtils
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import com.vise.log.ViseLog
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class BleScanHelper {
    private val rxBleClient: RxBleClient
    private var minRSsi = MIN_RSSI
    private var mDeviceName: String? = null
    private var mMacAddress: String? = null
    private var mUUID: UUID? = null
    private var scanDisposable: Disposable? = null
    private var mScanTimerDispose: Disposable? = null
    private var mTimeCount: Long = 0
    private var mTimeout = TIME_OUT
    private val scanResultQueue: BlockingQueue<ScanResult>
    private var mReceiveExecutors: ExecutorService? = null
    private val scanResults: java.util.ArrayList<ScanResult> = arrayListOf()
    private var callback: OnScanListener? = null
    private var mPatten: Pattern? = null
    private lateinit var mRegex: Regex
    private var isReturnWhenFound = false

    /**
     * Runs on the single executor thread and keeps scanResults sorted strongest first. take()
     * blocks until a result arrives. shutdownNow in dispose interrupts it, and the swallowed
     * exception sends the loop back to isScanning(), which is already false.
     */
    private inner class ReceiveRunner : Runnable {
        override fun run() {
            while (isScanning()) {
                try {
                    val scanResult = scanResultQueue.take()
                    scanResults.add(scanResult)
                    //根据信号强度进行排序
                    if (scanResults.size > 1) scanResults.sortByDescending { it.rssi }
                    // The RSSI needed falls as the scan runs longer: above -50 once past 3 ticks,
                    // above -85 past 5, above -95 past 10. For example, a best result of -80 at
                    // tick 6 fails the first rule and passes the second.
                    if (mTimeCount > 3 && scanResults.isNotEmpty() && scanResults!![0].rssi > -50) {
                        // Disposing first stops the scan and the timer before the listener gets
                        // the single chosen result.
                        dispose()
                        ViseLog.i("Found device: " + scanResults!!.toString() + "[0]" + "  in 3 seconds")
                        callback?.onScanResult(scanResults!![0])
                        break
                    }
                    if (mTimeCount > 5 && scanResults.isNotEmpty() && scanResults[0].rssi > -85) {
                        dispose()
                        ViseLog.i("Found device: " + scanResults!![0].toString() + " in 5 seconds")
                        callback?.onScanResult(scanResults!![0])
                        break
                    }
                    if (mTimeCount > 10 && scanResults.isNotEmpty() && scanResults!![0].rssi > -95) {
                        dispose()
                        ViseLog.i("Found device: " + scanResults!!.toString() + "[0]" + " in 5 seconds")
                        callback?.onScanResult(scanResults!![0])
                        break
                    }
                } catch (e: InterruptedException) {
                }
            }
        }
    }

    companion object {
        private lateinit var instance: BleScanHelper
        const val TIME_OUT = 15L
        const val MIN_RSSI = -100

        @JvmStatic
        fun getInstance(): BleScanHelper {
            if (!::instance.isInitialized) {
                synchronized(BleScanHelper::class.java) {
                    if (!::instance.isInitialized) {
                        instance = BleScanHelper()
                    }
                }
            }
            return instance
        }
    }

    init {
        rxBleClient = BleHelper.rxBleClient
        scanResultQueue = LinkedBlockingQueue()
    }

    /**
     * Only the scan subscription counts; the timer and the executor are not checked.
     */
    fun isScanning(): Boolean = scanDisposable != null

    fun registerScanCB(callback: OnScanListener) {
        this.callback = callback
    }

    fun unRegisterScanCB() {
        callback = null
    }

    /**
     * isReturnWhenFound is stored before the busy check, so a call made while scanning still
     * changes how the running scan reports. A null timeout falls back to TIME_OUT.
     */
    fun startSearch(macAddress: String?, deviceName: String?, rule:String=".*Briririo.*",uuid: UUID?=BleConst.UUID.UUID_SERVICE, minRSsi: Int = MIN_RSSI, timeout: Long? = TIME_OUT,isReturnWhenFound: Boolean = false) {
        this.isReturnWhenFound = isReturnWhenFound
        if (isScanning()) {
            ViseLog.i("Scanning devices, nothing can be to do")
            return
        }
        this.minRSsi = minRSsi
        mTimeout = timeout ?: TIME_OUT
        mMacAddress = BlueUtils.fixMacAddress(macAddress)
        mDeviceName = deviceName
        mUUID = uuid
        mRegex= rule.toRegex()
        /** 清除上次搜索结果  */
        scanResultQueue.clear()
        scanResults.clear()
        mPatten = Pattern.compile(rule)
        // Device type follows the name rule used for the search
        when(rule){
            ".*Briririo.*" ->{
                BleHelper.currentDeviceType = 0
            }
            ".*DoorLock.*" ->{
                BleHelper.currentDeviceType = 1
            }
            ".*Keypad.*" ->{
                BleHelper.currentDeviceType = 2
            }
            ".*Station.*" ->{
                BleHelper.currentDeviceType = 3
            }

        }

        // Without permission nothing starts, no callback fires and isScanning stays false.
        if (rxBleClient.isScanRuntimePermissionGranted) {
            // The timer starts before subscribing, so mTimeCount counts from 0 for this scan.
            startTimer()
            scanDisposable = scanBleDevices()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        ViseLog.i("Scan doFinally")
                        // Runs when the stream errors, completes or is disposed, so the timer and
                        // the executor are always released with it.
                        dispose()
                    }.subscribe({ scanResult -> addScanResult(scanResult) }, { e -> onScanFailure(e)
                    })
        } else {
            ViseLog.i("Smart Lock permission dine")
        }
    }

    /**
     * Nulling scanDisposable first makes isScanning false, which ends ReceiveRunner's loop and
     * makes addScanResult drop late results. Repeated calls are harmless.
     */
    fun dispose() {
        scanDisposable?.dispose()
        scanDisposable = null
        cancelTimer()
        try {
            mReceiveExecutors?.shutdownNow()
        } catch (ex: Exception) {
            ViseLog.e(ex.toString())
        } finally {
            mReceiveExecutors = null
        }


    }

    private fun startTimer() {
        cancelTimer()
        mTimeCount = 0
        ViseLog.i("Start search timer")
        mScanTimerDispose = Flowable.interval(1, TimeUnit.SECONDS).subscribe {
            // The limit is the larger of mTimeout and TIME_OUT, so shorter timeouts become 15.
            // Each tick tests the count before incrementing, so with a limit of 15 the timeout
            // fires on the 17th tick, about 17 seconds in.
            if (mTimeCount > if (mTimeout > TIME_OUT) mTimeout else TIME_OUT) {
                this@BleScanHelper.dispose()
                callback?.onScanTimeOut()
            }
            mTimeCount++
            ViseLog.i("Search time: $mTimeCount seconds")
        }
    }

    private fun cancelTimer() {
        ViseLog.i("Stop search timer")
        // The old disposable is not cleared; startTimer overwrites it.
        mScanTimerDispose?.dispose()
    }

    private fun scanBleDevices(): Observable<ScanResult> {
        val callbackType = ScanSettings.CALLBACK_TYPE_ALL_MATCHES
        val scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(callbackType)
                .build()
        // Null address or name fields leave that field unconstrained; the service UUID is added
        // only when one was given.
        val scanFilter = if (mUUID == null) {
            ScanFilter.Builder()
                    .setDeviceAddress(mMacAddress)
                    .setDeviceName(mDeviceName)
                    .build()
        } else {
            ScanFilter.Builder()
                    .setDeviceAddress(mMacAddress)
                    .setServiceUuid(ParcelUuid(mUUID!!))
                    .setDeviceName(mDeviceName)
                    .build()
        }
        val observable = rxBleClient.scanBleDevices(scanSettings, scanFilter)
                .filter { scanResult ->
                    if (!TextUtils.isEmpty(scanResult.bleDevice?.name)) ViseLog.i("${scanResult.bleDevice?.name} : " + "Regex : ${mRegex.pattern}")
                        // A missing name becomes the literal string "null" here, so unnamed
                        // devices pass only if the rule matches that text.
                        mRegex.containsMatchIn(scanResult.bleDevice?.name.toString())

                }


                .filter { scanResult -> scanResult!!.rssi >= minRSsi }
        return observable
    }

    private fun addScanResult(scanResult: ScanResult) {
        // Results still arriving after dispose are ignored.
        if (scanDisposable == null) {
            ViseLog.i("Scan is disposed")
            return
        }
        if (isReturnWhenFound) {
            // In this mode every result stronger than -90 is reported at once, and the scan keeps
            // running until the timeout or an external dispose.
            if (scanResult != null && (scanResult?.rssi ?: BleScanHelper.MIN_RSSI) > -90 ) {
                callback?.onScanResult(scanResult)
            }
            return
        }

        // With no MAC address, the first result starts the executor with one ReceiveRunner and
        // every result is queued for it. With an address, each filtered result is forwarded
        // directly.
        if (mMacAddress == null || mMacAddress!!.isEmpty()) {
            if (mReceiveExecutors == null) {
                mReceiveExecutors = Executors.newSingleThreadExecutor()
                mReceiveExecutors?.execute(ReceiveRunner())
            }
            scanResultQueue.add(scanResult)
        } else {
            callback?.onScanResult(scanResult)
        }
    }

    private fun onScanFailure(e: Throwable) {
        ViseLog.e(e.toString())
        callback?.onScanFailure(e)
    }
}
