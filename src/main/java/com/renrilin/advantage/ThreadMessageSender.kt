/*
 * Sends queued API requests over HTTP on one background thread, to the address and port each
 * message carries, and resends each until a reply settles it. The static enqueue drops or replaces
 * similar requests already waiting in the shared queue. It also stamps the time of the matching
 * get request, which shouldSend reads to hold that get back for five seconds. The run loop wakes
 * every 100 ms and takes the queue head as currentMessage. It sends it as a GET, or as a form POST
 * for setBackupDataToRestore, and hands the reply to handleReply, which clears currentMessage once
 * settled. An unsettled request is resent on later passes until the retry limit drops it.
 */
package com.renrilin.advantage

import android.content.Context
import android.os.SystemClock
import app.di2.LocalBroadcaster
import com.renrilin.advantage.data.ApiMessage
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The context is held only weakly, so the thread never keeps it alive; a cleared reference makes
 * clearQueue and the retry path stop the loop. run clears the companion's queue and
 * recentMessages, which every instance shares.
 */
internal class ThreadMessageSender(context: Context) : Thread() {
    init {
        name = "Thread Send Messages"
    }

    /**
     * One reader is reused for every reply.
     */
    private val reader = StreamReader()
    private val contextRef : WeakReference<Context> = WeakReference(context)
    /**
     * Loop flag. run sets it true on start. stopSending, clearQueue with a lost context, a missing
     * config and a lost context on the retry path set it false, ending the loop at the next check.
     */
    private var running = false
    /**
     * The request in flight. It stays set after a failed send or an unsettled reply, which makes
     * the next pass resend it; only handleReply or the retry limit clears it.
     */
    private var currentMessage: ApiMessage? = null
    /**
     * Trace: the first send happens at 0 and resends raise it to 1 through 4. On the pass after it
     * reaches 4, the check retryCount > 3 drops the message, so each request gets five attempts.
     */
    private var retryCount = 0

    /**
     * Takes effect only at the loop check, so a request in progress still runs until it finishes
     * or times out.
     */
    fun stopSending() {
        running = false
    }

    /**
     * Decides from the reply text whether currentMessage is done. Setting it to null ends the
     * request. Returning with it still set makes run resend it, as happens for an empty reply or
     * an XML reply with neither an authentication nor an ack marker.
     */
    private fun handleReply(data: String?, finishedMessage: ApiMessage?) {
        if (null == data || "" == data) {
            return
        }
        // A JSON reply settles the request, but its text still goes through the marker checks
        // below.
        if (data.startsWith("{") && data.endsWith("}")) {
            // Json reply
            Timber.d("Got Json reply - $data")
            currentMessage = null
        } else if ((data.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><iZS10.3>")
                    || data.startsWith("<iZS10.3>")) && data.endsWith("></iZS10.3>")
        ) {
            // Xml reply
        } else if (data == "Advantage Air Waca v1") {
            // This fixed text counts as an empty answer: the request is logged and dropped without
            // the marker checks.
            Timber.d(finishedMessage!!.messageRequest + " " + finishedMessage.messageParameters + " got a null response")
            currentMessage = null
            return
        }
        // An unauthenticated reply queues a login to the same address, name and port, then queues
        // the current request again behind it. The retry is therefore driven by the queue, not the
        // counter; enqueue ignores a null here.
        if (data.contains("<authenticated>0</authenticated>")) {
            // Not logged in
            val messageLogin = ApiMessage("login", "password=password")
            messageLogin.ipAddress = finishedMessage!!.ipAddress
            messageLogin.name = finishedMessage.name
            messageLogin.port = finishedMessage.port
            enqueue(messageLogin)
            enqueue(currentMessage)
            currentMessage = null
        } else if (data.contains("<ack>1</ack>")) {
            if (data.contains("setSystemData")) {
            }

            if (data.contains("setZoneData")) {
            }
            if (data.contains("setZoneTimer")) {
            }
            if (data.contains("setClock")) {
            }
            if (data.contains("setScheduleData")) {
            }
            if (data.contains("changeName")) {
            }
            currentMessage = null
        } else if (data.contains("<ack>0</ack>")) {
            currentMessage = null
        }
    }

    /**
     * With the context gone the thread is stopped instead, and run clears the queue on its way
     * out. Otherwise only waiting requests are removed, and currentMessage is still sent.
     */
    fun clearQueue() {
        if (contextRef.get() == null) {
            running = false
        } else {
            synchronized(messageQueue) { messageQueue.clear() }
        }
    }

    override fun run() {
        // Both collections are companion state, so starting a thread discards requests and
        // timestamps left by an earlier one.
        messageQueue.clear()
        recentMessages.clear()
        running = true
        while (running) {
            // Paces new requests and resends alike: at most one per 100 ms plus the time of the
            // request itself.
            SystemClock.sleep(POLL_INTERVAL_MS.toLong())
            val interrogationTaken =
                System.currentTimeMillis()
            var messageReply: ByteArray? = null

            // Take a new request when the last one settled or its retries ran out; otherwise count
            // this pass as a resend of the same one.
            if (currentMessage == null || retryCount > 3) {
                if (retryCount > 3) {
                    // A lost context ends the thread here, without the final queue clear.
                    if (contextRef.get() == null) {
                        running = false
                        return
                    }
                    // Too many retries - show connection issues
                    KoinJavaComponent.get<LocalBroadcaster>(LocalBroadcaster::class.java)
                        .sendAction("com.renrilin.advantage.connectionIssue")
                }
                retryCount = 0
                // Locked because enqueue runs on caller threads.
                synchronized(messageQueue) {
                    currentMessage =
                        if (messageQueue.size != 0) messageQueue.removeAt(0) else null
                }
            } else {
                retryCount++
            }
            if (null == currentMessage || currentMessage!!.ipAddress == "0.0.0.0") continue
            // Address without a query string, used only by the POST branch.
            val urlString =
                """${currentMessage!!.ipAddress}:${currentMessage!!.port}/${currentMessage!!.messageRequest}"""
            // Example: request getZoneData with parameters zone=1 gives getZoneData?zone=1; empty
            // parameters add no question mark.
            val getUrlString = currentMessage!!.messageRequest +
                if (currentMessage!!.messageParameters.length > 0)
                    """?${currentMessage!!.messageParameters}"""
                else
                    ""
            // Only spaces are replaced, by %20.
            val escapedURL =
                """${currentMessage!!.ipAddress}:${currentMessage!!.port}/""" + getUrlString.replace(" ".toRegex(), "%20")
            var strInputStream: InputStream? = null
            var urlConnection: HttpURLConnection? = null
            // Every request except setBackupDataToRestore goes as a GET with its parameters in the
            // query string.
            if (currentMessage!!.messageRequest != "setBackupDataToRestore") {
                try {
                    try {
                        val url: URL
                        url = URL("http://$escapedURL")
                        urlConnection = url.openConnection() as HttpURLConnection
                        urlConnection.readTimeout = AppUtils.DEFAULT_TIMEOUT_MS
                        urlConnection.connectTimeout = AppUtils.DEFAULT_TIMEOUT_MS
                        AppUtils.applyUserAgent(urlConnection)
                        strInputStream = urlConnection.inputStream
                        messageReply =
                            reader.readBytes(strInputStream)
                    } finally {
                        // Runs even when reading fails, before the outer catch handles the error.
                        strInputStream?.close()
                    }
                } catch (e: SocketTimeoutException) {
                    // Each failure below leaves currentMessage set and continues, so the same
                    // request is resent next pass under the retry limit, and handleReply is not
                    // called.
                    Timber.d("SocketTimeoutException " + currentMessage!!.ipAddress + " " + currentMessage!!.messageRequest)
                    CommonFuncs.reportCrash(e)
                    continue
                } catch (e: ConnectException) {
                    Timber.d("ConnectException " + currentMessage!!.ipAddress + " " + currentMessage!!.messageRequest)
                    CommonFuncs.logException(e)
                    continue
                } catch (e: UnknownHostException) {
                    Timber.d("Unknown host error")
                    CommonFuncs.reportCrash(e)
                    continue
                } catch (e: NoRouteToHostException) {
                    CommonFuncs.logException(e)
                    continue
                } catch (e: IOException) {
                    Timber.d("IOException error")
                    CommonFuncs.reportCrash(e)
                    continue
                } catch (e: AppUtils.ConfigMissingException) {
                    Timber.d("I'm running and the activity is dead!")
                    CommonFuncs.reportCrash(e)
                    // Stops the loop: continue reaches the while check, which exits and then
                    // clears the queue.
                    running = false
                    continue
                }
            } else {
                // setBackupDataToRestore is sent as a form POST
                val url: URL
                try {
                    val urlString = "http://$urlString"
                    url = URL(urlString)
                    // The whole parameter string becomes one form field, giving a body of
                    // parameter= followed by that string; a null value is left out.
                    val params: MutableMap<String, String?> = LinkedHashMap()
                    params["parameter"] = currentMessage!!.messageParameters
                    val postData = StringBuilder()
                    for ((key, value) in params) {
                        if (value != null) {
                            if (postData.isNotEmpty()) {
                                postData.append('&')
                            }
                            postData.append(key)
                            postData.append('=')
                            postData.append(value)
                        }
                    }
                    val postDataBytes =
                        escapeUnicode(postData.toString()).toByteArray(StandardCharsets.UTF_8)

                    try {
                        urlConnection = url.openConnection() as HttpURLConnection
                        urlConnection.requestMethod = "POST"
                        urlConnection.setRequestProperty(
                            "Content-Type",
                            "application/x-www-form-urlencoded"
                        )
                        // The byte count after escaping and UTF-8 encoding, which can differ from
                        // the character count.
                        urlConnection.setRequestProperty(
                            "Content-Length",
                            postDataBytes.size.toString()
                        )
                        // Must be set before outputStream is requested.
                        urlConnection.doOutput = true
                        urlConnection.outputStream.write(postDataBytes)
                        strInputStream = urlConnection.inputStream
                        messageReply = reader.readBytes(strInputStream)
                        val reply = String(messageReply)
                        Timber.d("DBG $reply")
                    } finally {
                        strInputStream?.close()
                    }
                } catch (e: SocketTimeoutException) {
                    Timber.d(
                        TAG,
                        "SocketTimeoutException " + currentMessage!!.ipAddress + " " + currentMessage!!.messageRequest
                    )
                    CommonFuncs.reportCrash(e)
                    continue
                } catch (e: ConnectException) {
                    Timber.d("ConnectException " + currentMessage!!.ipAddress + " " + currentMessage!!.messageRequest)
                    CommonFuncs.logException(e)
                    continue
                } catch (e: UnknownHostException) {
                    Timber.d("Unknown host error")
                    CommonFuncs.reportCrash(e)
                    continue
                } catch (e: NoRouteToHostException) {
                    CommonFuncs.logException(e)
                    continue
                } catch (e: IOException) {
                    Timber.d("IOException error")
                    CommonFuncs.reportCrash(e)
                    continue
                }
            }
            // Only a completed read gets here, since every failure path above has already
            // continued; the reply is judged against the request it answers.
            if (messageReply != null) {
                handleReply(String(messageReply), currentMessage)
            }
        }

        // Clear the pending messages
        synchronized(messageQueue) { messageQueue.clear() }
    }

    companion object {
        private val TAG: String = ThreadMessageSender::class.java.name
        private const val POLL_INTERVAL_MS = 100
        /**
         * Maps a get-request key to the time a matching set was last enqueued; read by shouldSend.
         */
        private val recentMessages = ConcurrentHashMap<String, Long>()
        private const val MESSAGE_TIMEOUT_MS = 5000 // time window to suppress duplicates

        /**
         * Waiting requests in send order; every access is synchronized on the list itself.
         */
        private val messageQueue: ArrayList<ApiMessage> = ArrayList()

        /**
         * Called from any thread. Null messages and messages with no address are ignored. Any
         * other message stamps its get key before the comms-state check, so a request rejected for
         * comms state 3 still holds back its get in shouldSend.
         */
        fun enqueue(message: ApiMessage?) {

            if (message == null || message.ipAddress == null) return // Ignore enqueue for network addresses not set

            // Remember when the matching get request was last queued
            val key: String? = buildRequestKey(message)
            if (key != null) {
                recentMessages[key] = System.currentTimeMillis()
            }

            // Ignore enqueues while the comms state is 3
            if (MasterStore.commsState.get() == 3) return
            // Scans waiting requests with the same request name and address. If the queued and new
            // parameters are both temp=20, the new one is dropped. If they are temp=20 and
            // temp=22, the queued one is removed and the new one appended. For setAircon,
            // setAirconSnapShot, setLightGroup and setGroupThing, the older one stays in the
            // queue.
            synchronized(messageQueue) {
                val iter = messageQueue.iterator()
                while (iter.hasNext() && iter.hasNext()) {
                    val apiMessage = iter.next()
                    if (apiMessage.messageRequest == message.messageRequest && apiMessage.ipAddress == message.ipAddress) {
                        if (apiMessage.messageParameters != null && message.messageParameters != null && apiMessage.messageParameters == message.messageParameters) {
                            return  // Duplicate entry in list so ignore it
                        }
                        // Additional processing to remove same command with different settings
                        if (apiMessage.messageParameters != null && message.messageParameters != null) {
                            if (apiMessage.messageParameters.contains("=") && message.messageParameters.contains(
                                    "="
                                )
                            ) {
                                // Only the text before the first = is compared, so a=1&b=2 and a=5
                                // count as the same setting.
                                val splitPrevious = apiMessage.messageParameters.substring(
                                    0,
                                    apiMessage.messageParameters.indexOf("=")
                                )
                                val splitAdding = message.messageParameters.substring(
                                    0,
                                    message.messageParameters.indexOf(
                                        "="
                                    )
                                )
                                if (splitPrevious == splitAdding) {
                                    if (message.messageRequest != "setAircon" && message.messageRequest != "setAirconSnapShot"
                                        && message.messageRequest != "setLightGroup" && message.messageRequest != "setGroupThing"
                                    ) {
                                        iter.remove()
                                    }
                                    continue
                                }
                            }
                        }
                        // Of two parameterless requests with the same name and address, the older
                        // is removed.
                        if (apiMessage.messageParameters == null && message.messageParameters == null) iter.remove()
                    }
                }
                // Appended last, so a replaced request loses its place in the queue.
                messageQueue.add(message)
            }
        }

        fun escapeUnicode(st: String): String {
            val stringBuilder = StringBuilder()
            try {
                for (i in 0 until st.length) {
                    val c = st[i]
                    if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || Character.isWhitespace(
                            c
                        )
                    ) {
                        stringBuilder.append(c)
                    } else {
                        var outstring = c.toString()
                        if (c.code < 0x0000 || c.code >= 0x0100) {
                            outstring = StringBuilder("\\u").run {
                                append(Integer.toHexString(c.code))
                                toString()
                            }
                        }
                        stringBuilder.append(outstring)
                    }
                }
                Timber.d("Unicode Block", stringBuilder.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return stringBuilder.toString()
        }

        /**
         * Returns the key shouldSend matches against, or null for the listed requests, which
         * record no timestamp. setScheduleData uses the first 10 characters of its parameters, so
         * they must be at least that long or substring throws. Any other name has its first three
         * characters replaced by get: setZoneTimer becomes getZoneTimer.
         */
        private fun buildRequestKey(message: ApiMessage): String? {
            return when (message.messageRequest) {
                "setAircon",
                "setAirconSnapShot",
                "setLight",
                "setLightName",
                "setLightScene",
                "setLightGroup",
                "setLightGroupName",
                "setLightToGroup",
                "setLightNewGroupName",
                "setScene" -> null
                "setScheduleData" -> {
                    val idPart = message.messageParameters.substring(0, 10)
                    "getScheduleData?$idPart"
                }
                "setSystemData",
                "setZoneData" -> null
                else -> {
                    // Swap the "set" prefix for "get"
                    "get" + message.messageRequest.substring(3)
                }
            }
        }

        /**
         * Returns false when the given text contains a key stamped under 5000 ms ago. Example:
         * getZoneTimer stamped at t=1000 blocks a message containing it at t=4000 (3000 ms) but
         * not at t=7000. Non-matching keys older than 5000 ms are removed along the way, while an
         * expired matching key is kept. The first blocking key returns at once, leaving later
         * entries unpruned.
         */
        fun shouldSend(message: String): Boolean {
            val now = System.currentTimeMillis()
            val iterator = recentMessages.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next() as Map.Entry<*, *>
                val key: String = (entry.key as String?) ?: continue
                val timestamp: Long = entry.value as Long
                if (message.contains(key)) {
                    if (now - timestamp < MESSAGE_TIMEOUT_MS) {
                        return false
                    }
                } else {
                    // Remove expired entries
                    if (now - timestamp > MESSAGE_TIMEOUT_MS) {
                        iterator.remove()
                    }
                }
            }
            return true
        }
    }
}
