/*
 * Tracks the device's network state in process-wide companion fields and lets activities start and
 * stop two background workers, a ThreadMessageSender held in pollingThread and a PollingThread
 * held in networkThread. NetworkChangeReceiver answers connectivity broadcasts by calling
 * refreshNetworkState, which fills ipAddressText, gatewayText and the connected and mobile flags
 * for other code to read. A running PollingThread reads statusText on every pass to choose its
 * commands. Starting either worker first stops the one already held in its field.
 */
package com.renrilin.advantage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.text.format.Formatter
import androidx.appcompat.app.AppCompatActivity
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

/**
 * base activity class that recogises network changes and start new polling
 */
abstract class NetworkAwareActivity : AppCompatActivity() {

    //network receiver
    protected val networkReceiver = NetworkChangeReceiver()

    //finds systems on the lan
    protected val networkHelper: RunnableFindLocalSystems

    /**
     * Holds the ThreadMessageSender; stopPollingThread only empties its queue, while
     * stopPollingAndNetwork asks it to stop sending.
     */
    private var pollingThread: ThreadMessageSender? = null

    private var networkThread: PollingThread? = null


    protected fun stopPollingThread() {
        pollingThread?.clearQueue()
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * a second call, or a call before registering, only logs the exception.
     */
    fun unregisterNetworkReceiver() {
        try {
            unregisterReceiver(networkReceiver)
        } catch (e: IllegalArgumentException) {
            //ignore error
            CommonFuncs.logException(e)
        }

    }

    /**
     * An existing sender is told to stop sending, and the network thread is stopped too, before a
     * new ThreadMessageSender replaces it; the old sender's queue is not cleared here.
     */
    protected fun startPollingThread() {
        val tempPollingThread = pollingThread
        if (tempPollingThread != null) {
            stopPollingAndNetwork()
        }

        pollingThread = ThreadMessageSender(this)
        pollingThread!!.start()

    }

    /**
     * The old thread leaves its loop after its current sleep because the new thread becomes
     * current, even though the new thread sets the shared running flag back to true.
     */
    fun startNetworkThread(mainActivity: ActivityMain?) {
        stopNetworkThread()
        networkThread = PollingThread(mainActivity)
        networkThread!!.start()

    }

    protected fun stopPollingAndNetwork() {
        pollingThread?.stopSending()
        stopNetworkThread()
    }

    fun stopAll() {
        stopPollingThread()
        stopPollingAndNetwork()

    }

    /**
     * stopPolling clears a flag shared by every PollingThread, so the thread ends after finishing
     * its current pass rather than at once.
     */
    fun stopNetworkThread() {
        if (networkThread != null) {
            PollingThread.stopPolling()
            networkThread = null
        }
    }

    init {
        //set up lan systems finder
        networkHelper = RunnableFindLocalSystems(this)
    }

    /**
     * Nested rather than inner, so it holds no reference to an activity; broadcasts other than
     * CONNECTIVITY_ACTION are only logged.
     */
    class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Timber.d("updateNetworkInfo",
                    "\$\$\$network ")
            if (ConnectivityManager.CONNECTIVITY_ACTION == action) {

                refreshNetworkState(context)
            }

        }
    }

    companion object {

        private var onMobileData = false


        private var networkConnected = false

        /**
         * PollingThread reads this on each pass; a value containing "Light" makes it use
         * slowCommands.
         */
        val statusText = AtomicReference("")

        // Other names callers use for statusText, the tag of the screen on show.
        @JvmName("statusTextRef") fun getStatusText(): AtomicReference<String> = statusText
        fun getSystemAddress(): AtomicReference<String> = statusText
        val instance: AtomicReference<String> get() = statusText


        val ipAddressText = AtomicReference("")


        val gatewayText = AtomicReference("")

        private val TAG = NetworkAwareActivity::class.java.simpleName

        var isNetworkConnected: Boolean
            get() = networkConnected
            set(networkConnected) {
                Companion.networkConnected = networkConnected
            }

        var isOnMobileData: Boolean
            get() = onMobileData
            set(onMobileData) {
                Companion.onMobileData = onMobileData
            }


        /** True when this device has no LAN address on WiFi (no WiFi, or on mobile data). */
        fun isWifiUnavailable(): Boolean = ipAddressText.get().isEmpty()

        /**
         * WiFi sets the formatted device and gateway addresses and clears the mobile flag, mobile
         * data clears the address and sets the flag, and any other type clears both. gatewayText
         * changes only on the WiFi and property paths, so it can keep an earlier gateway after
         * leaving WiFi.
         */
        fun refreshNetworkState(context: Context) {
            // The setting "aircon.lan.address" stands for this device's WiFi address (runs and
            // tests: 127.0.0.1, so the LAN scan probes loopback addresses only).
            System.getProperty("aircon.lan.address")?.let {
                ipAddressText.set(it)
                gatewayText.set("")
                isNetworkConnected = true
                isOnMobileData = false
                return
            }

            val cm = context.getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network counts as disconnected, with no LAN address; the mobile flag
            // keeps its last value then.
            val netInfo = cm.activeNetworkInfo
            if (netInfo != null) {

                if (netInfo.state == NetworkInfo.State.CONNECTED) {
                    isNetworkConnected = true
                    if (netInfo.type == ConnectivityManager.TYPE_WIFI) {
                        val wm = context.applicationContext
                                .getSystemService(Context.WIFI_SERVICE) as WifiManager


                        val ipAddress = Formatter.formatIpAddress(wm.connectionInfo
                                .ipAddress)
                        if (ipAddress != null) {
                            NetworkAwareActivity.ipAddressText.set(ipAddress)
                            val gatewayIpAddress = Formatter
                                    .formatIpAddress(wm.dhcpInfo.gateway)
                            if (gatewayIpAddress != null) {
                                NetworkAwareActivity.gatewayText.set(gatewayIpAddress)
                            } else {
                                NetworkAwareActivity.gatewayText.set("")
                            }
                        } else {
                            ipAddressText.set("")
                        }
                        isOnMobileData = false
                    } else if (netInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        ipAddressText.set("")
                        isOnMobileData = true
                    } else {
                        ipAddressText.set("")
                        isOnMobileData = false
                    }

                } else {
                    isNetworkConnected = false
                    ipAddressText.set("")
                }
            } else {
                isNetworkConnected = false
                ipAddressText.set("")
            }


        }


    }

}
