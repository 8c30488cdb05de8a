/*
 * Decides whether the device can reach the internet and publishes the answer as a Connected or
 * NotConnected state. Each change of the app's wake state switches to a new source. While awake, a
 * poll probes one TCP endpoint, tries a second only if the first fails, and repeats ten seconds
 * after each finished probe. Any other state yields a single false. Every result, repeated or not,
 * is pushed into connectionStates, while a second subscription logs only the changes.
 */
package app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.di2.LogBuffer
import app.di2.TaggedLogger
import app.di2.subscribeObservableIo
import com.renrilin.advantage.services.AppLifeCycle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import lifecycle.AppState

class InternetConnectivityMonitor(private val context: Context, appLifeCycle: AppLifeCycle, private val localLogs: LogBuffer) {

    /**
     * As a BehaviorSubject it hands a new subscriber the latest state, but it holds nothing until
     * the first probe or sleep result arrives.
     */
    val connectionStates: BehaviorSubject<ConnectionState> = BehaviorSubject.create()

    init {
        subscribeObservableIo(appLifeCycle.wakeStates.distinctUntilChanged()
                .switchMap {
                    monitorForAppState(it)
                }) {
            onReachabilityChanged(it)
        }

        subscribeObservableIo(connectionStates.distinctUntilChanged()) {
            logConnectionState(it)
        }
    }

    private fun logConnectionState(state: ConnectionState) {
        localLogs.log("Connection state: $state")
    }

    private fun onReachabilityChanged(reachable: Boolean) = publishConnectivity(reachable)

    private fun monitorForAppState(appState: AppState): Observable<Boolean> = when (appState) {
        AppState.AWAKE -> {
            logInfo("App is awake - checking for internet")
            createConnectivityPoll()
        }
        else -> {
            logInfo("App is asleep - stopping connection monitor")
            Observable.just(false)
        }
    }

    private fun createConnectivityPoll(): Observable<Boolean> {
        // The emitted true is only a trigger; the probe ignores it.
        return Observable.just(true)
                .subscribeOn(Schedulers.io())
                .flatMapSingle {
                    probeDnsThenHost(it)
                }
                .repeatWhen {
                    delayBetweenChecks(it)
                }
    }

    private fun probeDnsThenHost(trigger: Boolean): Single<Boolean> = reachableSingle("8.8.8.8", 53).flatMap {
        fallbackProbe(it)
    }

    /**
     * A success is passed through without opening a second connection.
     */
    private fun fallbackProbe(reachable: Boolean): Single<Boolean> = if (!reachable) {
        reachableSingle("www.vendor.example", 80)
    } else {
        Single.just(reachable)
    }

    private fun delayBetweenChecks(t: Observable<Any>) = t.delay(DELAY_SECONDS, TimeUnit.SECONDS)

    private fun publishConnectivity(hasInternet: Boolean) {
        logInfo("updating connectivity data - hasInternet: $hasInternet - received on thread ${Thread.currentThread().name}")
        if (hasInternet) {
            connectionStates.onNext(ConnectionState.Connected)
        } else {
            connectionStates.onNext(ConnectionState.NotConnected)
        }
    }

    private fun logInfo(message: String) {
        TaggedLogger("InternetConnectivityMonitor").logMessage(message)
    }

    private fun reachableSingle(host: String, port: Int): Single<Boolean> =
            Single.fromCallable {
                probeHost(host, port)
            }

    private fun probeHost(host: String, port: Int): Boolean {

        // Without a usable transport the probe reports false without opening a socket.
        if (!isNetworkAvailable())
            return false

        // A run or test points every probe at a local address with -Dconnectivity.probe=host:port
        val (host, port) = System.getProperty("connectivity.probe")?.split(":")?.let { it[0] to it[1].toInt() } ?: (host to port)
        var socket: Socket? = null
        logInfo("processing on thread ${Thread.currentThread().name} - trying $host:$port")
        return try {
            socket = Socket()
            val socketAddress = InetSocketAddress(host, port)
            socket.connect(socketAddress, CONNECTIVITY_TIMEOUT)
            logInfo("host:$host:$port is reachable")
            true
        } catch (e: IOException) {
            logInfo("host:$host:$port is unreachable")
            false
        } finally {
            socket?.close()
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false

        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
    }

    companion object {
        private const val DELAY_SECONDS = 10L
        /**
         * Connect timeout in milliseconds, as passed to Socket.connect.
         */
        private const val CONNECTIVITY_TIMEOUT = 1500
    }
}
