/*
 * Scans the device's /24 Wi-Fi subnet by starting one SendMessageTask thread per host address.
 * Each pass first probes the previous addresses of stored systems that share the current prefix,
 * then every other suffix from 1 to 254, and skips the gateway. It then joins the probe threads
 * and repeats until MasterStore.commsState leaves 0. Without an IP address, or while on mobile
 * data, it waits 2 s and retries. ActivityMain.stopLocalSearch stops new probes, and the shared
 * isRunning flag tells the UI whether a search is in progress.
 */
package com.renrilin.advantage

import android.content.Context
import android.os.SystemClock
import com.renrilin.advantage.data.ApiMessage
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Find Ip address to search on
 * Look for local systems
 */
class RunnableFindLocalSystems(context : Context) : Runnable {

    /**
     * Pause in milliseconds before each probe is started during the first pass; later passes use
     * idleDelayMs. For example, 254 probes at 15 ms take at least about 3.8 s to start.
     */
    private val initialDelayMs = 15
    private val idleDelayMs = 25

    /**
     * Index suffix-1 holds the last thread started for that address. Threads stay in the array
     * across passes, and joining one that has already finished returns at once.
     */
    private val probeThreads :Array<Thread?> = arrayOfNulls<Thread>( 254 )  // IP addresses 1-254
    private var probeDelayMs = initialDelayMs

    /**
     * Once the context is collected, both run and probeAddress clear isRunning and stop.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    /**
     * Probe local system
     */
    private fun probeAddress(addressPrefix : String, addressSuffix : Int){
        val context = contextRef.get()
        if (context == null) {
            isRunning.set(false)
            return
        }
        val probeIpAddress = addressPrefix + addressSuffix.toString()
        if((probeIpAddress) == NetworkAwareActivity.gatewayText.get() ) {
            Timber.d("Router address - ignoring $probeIpAddress" )
            return
        }
        Timber.i("Looking at $probeIpAddress")
        var postApiMessage = ApiMessage.dataHttpRequestScan(probeIpAddress)
        // stopLocalSearch is checked both before and after the sleep, so a stop request made
        // during the pause starts no further thread.
        if(ActivityMain.stopLocalSearch.get())
            return
        SystemClock.sleep(probeDelayMs.toLong())

        if(ActivityMain.stopLocalSearch.get())
            return
        val sendMessageTask = SendMessageTask(
            context,
            postApiMessage,
            4500,
            false
        )
        val t = Thread(sendMessageTask)
        probeThreads[addressSuffix - 1] = t
        t.start()
    }

    override fun run() {
        Timber.d("Started looking for local systems")
        // Set here and cleared only when the context is lost or commsState becomes non-zero;
        // ChooseSystemFragment reads it.
        isRunning.set(true)
        while (isRunning.get()) {
            val context = contextRef.get()
            if (context == null) {
                isRunning.set(false)
                return
            }
            NetworkAwareActivity.refreshNetworkState(context)
            val ipAddress = NetworkAwareActivity.ipAddressText.get()
            if( ipAddress.isEmpty())
            {
                Timber.d("Not searching as not on local wifi (no ip address)")
                SystemClock.sleep(2000)
                continue
            }
            if (NetworkAwareActivity.isNetworkConnected && NetworkAwareActivity.isOnMobileData) {
                Timber.d("Not searching as not on local wifi (mobile data)")
                SystemClock.sleep(2000)
                continue
            }
            val addressParts = ipAddress.split("\\.".toRegex(), limit = 4).toTypedArray()
            val addressPrefix = addressParts[0] + "." + addressParts[1] + "." + addressParts[2] + "."

            // First look for previously found systems and try their previous ip addresses
            val storedSystems =  (StoredSystems.getInstance(context)).systemsCopy

            // Marks suffixes already probed from the stored list (index suffix-1), so the full
            // sweep does not probe them twice.
            val probedIpAddresses = BooleanArray(254)
            for( s in storedSystems.keys){
                val storedSystem = storedSystems[s]!!
                val ipAddressPrev = storedSystem.ip

                if( ipAddressPrev != null && ipAddressPrev.startsWith(addressPrefix)) {
                    Timber.d("Found stored ip address $ipAddressPrev")
                    val addressPrevParts =
                        ipAddressPrev.split("\\.".toRegex(), limit = 4).toTypedArray()
                    try {
                        val ipPrev = addressPrevParts[3].toInt()
                        probeAddress(addressPrefix, ipPrev)
                        probedIpAddresses[ipPrev - 1] = true
                    }catch (e : NumberFormatException){
                        CommonFuncs.reportCrash(e)
                    }
                }
            }
            // Now try the remaining addresses
            run {
                var i = 1
                // Suffixes 1 to 254 are tried in order, and the sweep stops early when
                // stopLocalSearch is set.
                while ((i < 255) && !ActivityMain.stopLocalSearch.get()) {
                    if(!probedIpAddresses[i-1]){
                        probeAddress(addressPrefix,i)
                    }
                    i++
                }
            }

            // Wait for remaining probes to finish
            for (thread in probeThreads) {
                // Waits for every probe thread, so a new pass never starts while probes from this
                // one are still running.
                if (thread != null)
                    try {
                        thread.join()
                    } catch (e: InterruptedException) {
                        CommonFuncs.reportCrash(e)
                    }
            }



            if( MasterStore.commsState.get() != 0)  // Stop once the comms state has left its initial state
            {
                 isRunning.set(false)
            break
            }
            // Use the longer delay for later passes
            probeDelayMs = idleDelayMs

        }
        Timber.d("Finished looking for local devices")
    }

    companion object {

        /**
         * Lives in the companion, so it is shared by all instances and by ChooseSystemFragment.
         */
        val isRunning = AtomicBoolean(false)
        private val TAG = RunnableFindLocalSystems::class.java.simpleName
    }

}
