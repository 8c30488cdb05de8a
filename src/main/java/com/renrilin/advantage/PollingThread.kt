/*
 * Polls a remote system on its own thread: each pass sleeps, picks a command list from
 * NetworkAwareActivity.statusText, builds an ApiMessage for the MasterStore address and sends it
 * synchronously through one SendMessageTask. The running and current companion fields let
 * stopPolling end every instance and let a newly started thread replace an older one, which exits
 * at its next loop check. The context is held through a weak reference, so this thread does not
 * keep it alive.
 */
package com.renrilin.advantage

import android.content.Context
import android.os.SystemClock
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.ApiMessage
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.notification.ApiVersion
import timber.log.Timber
import java.lang.ref.WeakReference

internal class PollingThread(main: Context?) : Thread() {

    private val fastCommands = arrayOf("getSystemData")
    private val slowCommands = arrayOf("getSystemData")
    private val messageSender: SendMessageTask
    private val contextRef: WeakReference<Context>
    private var commandIndex: Int = 0
    /**
     * Kept across passes, so a pass that builds no new message, because the address is empty or
     * shouldSend refuses, sends the previous one again.
     */
    private var pendingMessage: ApiMessage? = null
    /**
     * When true each sleep is 5 × 1000 = 5000 ms instead of 1000 ms.
     */
    private var slowMode = false

    init {
        messageSender = SendMessageTask(main, false)
        contextRef = WeakReference(main)
        name = "ThreadPolling"
    }

    override fun run() {
        var commands = arrayOf<String>()
        Timber.d("ThreadPolling started")


        // Setting current before running makes any earlier PollingThread fail the current === this
        // check and stop.
        current = this
        running = true
        while (running && current === this) {

            //slow the polling by 5 times when in slow mode
            if (!slowMode) {
                SystemClock.sleep(POLL_INTERVAL_MS.toLong())
            } else {
                SystemClock.sleep((5 * POLL_INTERVAL_MS).toLong())

            }
            val statusString = NetworkAwareActivity.statusText.get()

            //alter polling on light systems
            if (statusString.contains("Light")) {

                //check to see if commands were changed and reset slow mode
                if (commands.contentEquals(fastCommands)) {
                    commandIndex = 0
                    slowMode = false
                } else if (commandIndex >= slowCommands.size) {
                    commandIndex = 0
                    slowMode = true
                }
                commands = slowCommands
            } else {

                //check to see if commands were changed and reset slow mode
                if (commands.contentEquals(slowCommands)) {
                    commandIndex = 0
                    slowMode = false
                } else if (commandIndex >= fastCommands.size) {
                    commandIndex = 0
                    slowMode = true
                }
                commands = fastCommands
            }
            // The address is checked and then passed to updateIpAddress inside one lock on the
            // MasterStore class, so code locking the same class cannot change it in between.
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                val ipAddress = masterStore.ipAddress
                if (!ipAddress.isNullOrEmpty()) {
                    val command = commands[commandIndex]
                    if (ThreadMessageSender.shouldSend(command)) {
                        var messageContent = ""
                        if (command.startsWith("getSystemData")) {
                            val context = contextRef.get()
                            if (context != null) {
                                // Extra fields are added only when AppUtils.isVams is false and
                                // the context is still reachable; otherwise the message body stays
                                // empty.
                                if (!AppUtils.isVams) {
                                    val fbcloud = FirebaseComms.userId.get()
                                    // uid is added only when a user id exists; token and device
                                    // name are appended only after it, e.g.
                                    // "uid=...&fcmToken=...&notificationVersion=...".
                                    if (fbcloud.isNotEmpty()) {
                                        messageContent += ("uid=" + FirebaseComms.userId
                                                .get())

                                        //add fcm token if it is available and no push is pending
                                        val fcmToken = FirebaseComms.fcmToken.get()
                                        if (fcmToken.isNotEmpty() && !FirebaseComms.pushPending.get()) {
                                            messageContent += "&fcmToken=" + FirebaseComms.fcmToken.get()
                                            messageContent += "&notificationVersion=" + ApiVersion.V3.string
                                        }

                                        //on non anywair add device name
                                        if (!AppUtils.isAnywair()) {
                                            val devicename = AirconFunctions.getDeviceName(context)
                                            if (devicename != null) {
                                                messageContent = messageContent + "&deviceName=" + devicename
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        pendingMessage = ApiMessage(command, messageContent)
                        pendingMessage!!.updateIpAddress(masterStore.ipAddress!!)
                        pendingMessage!!.retryMessageSend = false
                    }
                }

            }

            // Incremented after every pass, even when nothing was built; the checks above reset it
            // before it is used again.
            commandIndex++
            val tempMessage = pendingMessage
            // run() is called directly, so the send blocks this thread and the next sleep starts
            // only after it returns.
            if (tempMessage != null && tempMessage.messageRequest != null && pendingMessage!!.ipAddress != "0.0.0.0") {
                messageSender.setRequest(tempMessage)
                messageSender.run()
            }



        }
        Timber.d("ThreadPolling stopped")
    }

    companion object {

        private val TAG = PollingThread::class.java.name

        /**
         * Shared by every instance and volatile, so a stopPolling call from another thread is seen
         * at the next loop check.
         */
        @Volatile
        private var running = false
        @Volatile
        private var current: PollingThread? = null
        private val POLL_INTERVAL_MS = 1000

        fun stopPolling() {
            running = false
        }
    }
}
