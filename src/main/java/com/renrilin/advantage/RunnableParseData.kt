/*
 * Parses one received byte message on whatever thread runs it. JSON packets go to MasterStore, CAN
 * debug lines are logged and dropped, and other messages must be XML carrying a request. XML with
 * an authenticated flag is then dispatched: a login reply starts a follow-up send on a new thread,
 * and system data that arrives while the master data is not yet valid is routed by system type.
 * MasterStore and DataRepository access is serialized on their class objects. All instances share
 * uartSender. A context and message must be supplied before run, or run returns at once.
 */
package com.renrilin.advantage

import android.content.Context
import com.renrilin.advantage.data.ApiMessage
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.FileLogger
import com.renrilin.advantage.uart.AlarmScheduler
import com.renrilin.advantage.uart.DataRepository
import java.lang.ref.WeakReference
import timber.log.Timber

class RunnableParseData : Runnable {

    /**
     * Held weakly, so the task never keeps a context alive. Once it is cleared, every step that
     * needs a context is skipped silently.
     */
    private var contextRef: WeakReference<Context?>? = null
    private var message: ByteArray? = null
    private var fullUpdate = false
    private var device: ApiMessage? = null
    private var forceRefresh: Boolean = false

    constructor(context: Context, message: ByteArray?, device: ApiMessage?) {
        contextRef = WeakReference(context)
        this.message = message
        this.device = device

        if (uartSender == null) {
            uartSender = AlarmScheduler.getInstance()
        }
    }

    constructor(context: Context, message: ByteArray?, device: ApiMessage?, fullUpdate: Boolean) {
        contextRef = WeakReference(context)
        this.message = message
        this.device = device
        this.fullUpdate = fullUpdate

        if (uartSender == null) {
            uartSender = AlarmScheduler.getInstance()
        }
    }

    /**
     * Leaves message null, so run exits immediately until setContextAndMessage supplies one.
     * forceRefresh survives that call and is passed on to updateMasterData.
     */
    constructor(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
    }

    /**
     * Clears device. JSON updates then get a null IP address, and the authenticated-0 and login
     * paths return early.
     */
    fun setContextAndMessage(context: Context, message: ByteArray) {
        contextRef = WeakReference<Context?>(context)
        this.message = message
        device = null

        if (uartSender == null) {
            uartSender = AlarmScheduler.getInstance()
        }
    }

    override fun run() {

        val msg = this.message
        // Messages of two bytes or fewer are dropped, so even "{}" never reaches the JSON branch.
        if (msg == null || msg.size <= 2) {
            Timber.d(className, "Invalid string received")
            return
        }

        Timber.i("RunnableParseData running.")

        val xmlParser = XmlByteParser()

        // The returns inside this inline synchronized block leave run itself, not just the block.
        // isValid is read under the same lock the JSON update uses.
        val isValid = synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()

            // JSON packet
            if (msg[0] == '{'.code.toByte() && msg.last() == '}'.code.toByte()) {
                val devIpAddress = device?.ipAddress
                val devString = String(msg)

                try {
                    contextRef?.get()?.let {
                        masterStore.updateMasterData(it, devString, devIpAddress, fullUpdate, forceRefresh)
                    }
                } catch (e: ClassCastException) {
                    AppUtils.logFatalError(e, devString)
                }

                return
            }

            // CAN bus debug message
            val canLabelIdx: Int = xmlParser.indexOfCanPrefix(msg)
            if (canLabelIdx != -1) {
                Timber.i("DBG rxed CAN=${String(msg)}.")
                return
            }

            // This snapshot is used after the lock is released, so a later JSON update can make it
            // stale.
            masterStore.isValid
        }

        // XML message
        if (!xmlParser.containsTag(msg, "iZS10.3".toByteArray())) {
            Timber.d("XML failed - no start and stop tags ${String(msg)}")
            FileLogger.getInstance().writeToFile("app_error", String(msg))
            return
        }

        // A thrown parse error and a null result both end the run, and only the null case is
        // written to the error file.
        val request: String? = try {
            xmlParser.readString(msg, "request".toByteArray())
        }
        catch (e: IllegalArgumentException) {
            AppUtils.logFatalError(e, "XML failed - no request string")
            null
        }

        if (request == null) {
            Timber.d("XML failed - no request string")
            FileLogger.getInstance().writeToFile("app_error", String(msg))
            return
        }

        // Messages are logged to the "app" file only once a request string was found.
        FileLogger.getInstance().writeToFile("app", String(msg))

        val mac: String? = try {
            xmlParser.readString(msg, "mac".toByteArray())
        }
        catch (e: IllegalArgumentException) {
            AppUtils.logError(e, "RunnableParseData - XML - failed to parse mac")
            null
        }

        val authenticated: Int? = try {
            xmlParser.readInt(msg, "authenticated".toByteArray())
        }
        catch (e: IllegalArgumentException) {
            AppUtils.logError(e, "RunnableParseData - XML - failed to parse mac")
            null
        }

        // An authenticated value of 0 ends processing. A missing or unparseable value does not,
        // and processing goes on. A missing mac is recorded only when device is set.
        if (authenticated == 0) {
            if (mac == null) {
                Timber.d("XML failed - no mac address - most probably a myair1")
                // When device is set, its macAddress takes its ipAddress value.
                val dev = this.device ?: return
                val devIpAddressFinal = dev.ipAddress
                dev.macAddress = devIpAddressFinal
            }
            return
        }

        when {
            // Login response
            request.contains("login") -> {
                // A null authenticated value reaches this branch too, but then nothing is sent.
                if (authenticated == 1) {
                    val dev = this.device ?: return

                    Timber.d("Got login authentication, sending getSystemData request to ${dev.ipAddress}")
                    // This msg shadows the received bytes. The request goes out on its own thread,
                    // so run does not wait for the send.
                    val msg = ApiMessage.dataHttpRequestScan(dev.ipAddress)
                    msg.port = "80"
                    contextRef!!.get()?.let {
                        val sendMessageRunnable = SendMessageTask(it, msg, 4500, false)
                        val thread = Thread(sendMessageRunnable)
                        thread.start()
                    }
                }
            }

            // System data received while the master data is not yet valid
            request.contains("getSystemData") && !isValid -> {
                Timber.d("Received getSystemData XML: ${String(msg)}")
                val systemType: Int? = try {
                    // A missing type ends the run without any log entry.
                    xmlParser.readInt(msg, "type".toByteArray()) ?:
                    return
                }
                catch (e: IllegalArgumentException) {
                    AppUtils.logFatalError(e, "RunnableParseData - XML - Failed to parse system type")
                    return
                }

                contextRef!!.get()?.also {
                    when (systemType) {
                        // For types 13 to 18, the update-wall-screen fragment is shown only when
                        // the held context is an ActivityMain.
                        13, 14, 15, 16, 17, 18 -> {
                            if (it is ActivityMain)
                                AppUtils.showMainMessageAction(it, "FragmentUpdateWallScreen", 0, "xml")
                        }
                        // For type 10, the zone10bw app is launched and this task removed only if
                        // that app is installed and the current package name contains "zone10".
                        // Otherwise, sysType is marked "zone10" and the incompatible fragment is
                        // shown.
                        10 -> {
                            val activityMain = ActivityMain.getInstance()
                            activityMain?.let { main ->
                                val zone10bwPackageName = "com.renrilin.advantage.zone10bw"
                                val launchIntent = main.packageManager
                                    .getLaunchIntentForPackage(zone10bwPackageName)

                                val currentPackageName = ActivityMain.packageNameRef
                                if (launchIntent != null &&
                                    currentPackageName != null &&
                                    currentPackageName.contains("zone10")
                                    )
                                {
                                    main.startActivity(launchIntent)
                                    main.finishAndRemoveTask()
                                }
                                else {
                                    synchronized(MasterStore::class.java) {
                                        val masterStore = MasterStore.getInstance()
                                        masterStore.masterData.system.sysType = "zone10"
                                    }

                                    AppUtils.showMainMessage(main, "FragmentInCompatible", 0)
                                }
                            }
                        }
                        else -> synchronized(DataRepository::class.java) {
                            val dataRepository = DataRepository.UartStoreFactory.getDataStore(it)
                            uartSender!!.handleXmlMessage(it, dataRepository, request, msg)
                        }
                    }
                }
            }
            else -> {
                // Also reached by any request not matched above.
                Timber.d("Request : $request do not know what to do with it!")
            }
        }
    }

    companion object {
        private val className = RunnableParseData::class.java.name
        /**
         * Shared by all instances. The first constructor or setter that takes a context fills it.
         * The null check is not synchronized.
         */
        private var uartSender: AlarmScheduler? = null
    }
}
