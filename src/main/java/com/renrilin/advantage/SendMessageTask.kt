/*
 * Sends one HTTP GET built from an ApiMessage, reads the whole body with the inherited readBytes,
 * and broadcasts connectionSuccess or connectionIssue through LocalBroadcaster. Timeouts and
 * refused connections go through retry(), which reruns the same task once, using the message's
 * retryMessageSend flag as a single-use switch. A received body passes
 * ThreadMessageSender.shouldSend and then goes to RunnableParseData, either posted to the main
 * looper or run inline. The request is force-unwrapped throughout, so it must be set before run.
 */
package com.renrilin.advantage

import android.content.Context
import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.di2.LocalBroadcaster
import com.renrilin.advantage.data.ApiMessage
import com.renrilin.advantage.libraryairconlightjson.FileLogger
import org.koin.java.KoinJavaComponent.get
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

class SendMessageTask : StreamReader, Runnable {

    private val events: LocalBroadcaster = get(LocalBroadcaster::class.java)

    /**
     * Held weakly so a queued or retrying task does not keep the context alive; if it has been
     * collected, a received body is dropped.
     */
    private val contextRef: WeakReference<Context?>

    private var request: ApiMessage? = null

    /**
     * Milliseconds applied to both connect and read timeouts, reset to initialTimeout after a
     * success or a final retry failure.
     */
    private var timeout: Int

    private val initialTimeout: Int

    private val notifyOnFailure: Boolean

    /**
     * Leaves request null, so setRequest must be called before run or the force-unwraps throw.
     */
    constructor(context: Context?, notifyOnFailure: Boolean) {
        contextRef = WeakReference(context)
        this.initialTimeout = DEFAULT_TIMEOUT
        timeout = initialTimeout
        this.notifyOnFailure = notifyOnFailure
    }

    constructor(
        context: Context?,
        request: ApiMessage?,
        timeout: Int,
        notifyOnFailure: Boolean,
    ) {
        contextRef = WeakReference(context)
        this.request = request
        this.timeout = timeout
        this.initialTimeout = timeout
        this.notifyOnFailure = notifyOnFailure
    }

    /**
     * Clears retryMessageSend before rerunning on this thread, so a second failure reaches the
     * else branch: flag true gives one rerun, flag false logs, resets the timeout and broadcasts
     * connectionIssue unless scanning. With suppressRetries set it does nothing.
     */
    private fun retry() {
        if (ActivityMain.suppressRetries.get()) return
        if (request!!.retryMessageSend) {
            if (!request!!.scanningForDevice) Timber.d("Retry again ${request!!.ipAddress} ${request!!.messageRequest}")
            request!!.retryMessageSend = false
            run()
        } else {
            if (!request!!.scanningForDevice) Timber
                .d("Retry failed ${request!!.ipAddress}/${request!!.messageRequest}")
            FileLogger.getInstance()
                .writeToFile("app_error",
                    "Retry failed ${request!!.ipAddress}/${request!!.messageRequest} ${request!!.messageParameters}")
            timeout = initialTimeout
            if (!request!!.scanningForDevice) {
                this.events.sendAction("com.renrilin.advantage.connectionIssue")
            }
        }
    }

    fun setRequest(request: ApiMessage?) {
        this.request = request
    }

    override fun run() {
        var bitmap: ByteArray? = null
        try {
            val url = StringBuilder()
            url.append(request!!.ipAddress)
            url.append(":")
            url.append(request!!.port)
            url.append("/")

            var requestPath: String? = request!!.messageRequest
            if (request!!.messageParameters != null && request!!.messageParameters != "") {
                requestPath += """?${request!!.messageParameters}"""
            }

            url.append(requestPath)

            var result: InputStream? = null
            try {
                val myurl = URL("http://$url")
                val connection = myurl.openConnection() as HttpURLConnection
                connection.readTimeout = timeout
                connection.connectTimeout = timeout
                connection.requestMethod = "GET"
                AppUtils.applyUserAgent(connection)
                // Tags socket traffic from this thread for network usage statistics.
                TrafficStats.setThreadStatsTag(345)
                result = connection.inputStream
                // The whole body is read here, and the stream is closed in finally whatever the
                // outcome.
                bitmap = readBytes(result)
            } finally {
                try {
                    result?.close()
                } catch (e: IOException) {
                    AppUtils.logFatalError(e, "trying to open: $url")
                }
            }
        } catch (e1: UnknownHostException) {
            // An unresolvable host is reported and logged, with no retry and no broadcast.
            AppUtils.reportException(e1)
            Timber.d("Unknown host error")
           return
        } catch (e1: SocketTimeoutException) {
            if (!request!!.scanningForDevice)
                Timber.d(TAG,
                    "SocketTimeoutException ${request!!.ipAddress} ${request!!.messageRequest} retry ${request!!.retryMessageSend}")
            retry()
            return
        } catch (e: ConnectException) {
            if (!request!!.scanningForDevice)
                Timber.d("ConnectException ${request!!.ipAddress} ${request!!.messageRequest}")
            FileLogger.getInstance()
                .writeToFile("app_error",
                    "ConnectException ${request!!.ipAddress}/${request!!.messageRequest} ${request!!.messageParameters}")
            // Waits one second on this worker thread before retrying the refused connection.
            SystemClock.sleep(1000L)
            retry()
            // This is sent only when retries are suppressed, since retry() then reports nothing
            // itself, and only for callers that asked for failure notifications.
            if (ActivityMain.suppressRetries.get() && !request!!.scanningForDevice && notifyOnFailure) {
                this.events.sendAction("com.renrilin.advantage.connectionIssue")
            }
            return
        } catch (e: NoRouteToHostException) {
            // Ends the attempt with no retry, broadcast or file log.
            e.printStackTrace()
            return
        } catch (e1: IOException) {
            // Must stay after the catches above, which are IOException subclasses; other I/O
            // errors are logged with no retry and no broadcast.
            AppUtils.logException(e1)
            if (!request!!.scanningForDevice)
                Timber.d("IOException ${request!!.ipAddress} ${request!!.messageRequest}")
            FileLogger.getInstance()
                .writeToFile("app_error",
                    "IOException ${request!!.ipAddress}/${request!!.messageRequest} ${request!!.messageParameters}")
            return
        } catch (e: AppUtils.ConfigMissingException) {
            AppUtils.logFatalError(e, "Activity is dead!")
            return
        }

        // Reached only when the request finished without an exception; scanning probes broadcast
        // nothing here.
        if (!request!!.scanningForDevice) this.events.sendAction("com.renrilin.advantage.connectionSuccess")
        timeout = initialTimeout

        bitmap?.let {
            // A message blocked by shouldSend has been read but is discarded.
            if (ThreadMessageSender.shouldSend(request!!.messageRequest)) {
                val ctx = contextRef.get()
                if (ctx != null) {
                    if (request!!.scanningForDevice && !RunnableFindLocalSystems.isRunning.get()) {
                        Timber.d("Found system but scan is cancelled.")
                        // Scan was cancelled: parse synchronously on this thread.
                        RunnableParseData(ctx, it, request, true).run()
                    } else {
                        // Otherwise handle this message asychronously on main thread.
                        val rpd = RunnableParseData(ctx, it, request)

                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post(rpd)
                    }
                }
            } else {
                Timber.d("Not allowed to process this message due to block.")
            }
        }
    }

    companion object {
        private val TAG: String = SendMessageTask::class.java.simpleName
        /**
         * Default connect and read timeout, in milliseconds, for the two-argument constructor.
         */
        private const val DEFAULT_TIMEOUT = 4000
    }
}
