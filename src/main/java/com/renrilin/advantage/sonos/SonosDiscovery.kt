/*
 * Finds Sonos players on the local network with an SSDP multicast search and turns each reply into
 * a Sonos value. searchDevices sends one M-SEARCH for the AVTransport service and emits a
 * SonosUpnpDevice for each successful reply until a receive times out, then completes.
 * discoverSonos keeps replies whose server header contains "Sonos", fetches each device
 * description over HTTP with the shared OkHttpClient and drops results with a blank udn. The
 * multicast lock is held only while the search runs.
 */
package com.renrilin.advantage.sonos

import android.content.Context
import android.net.TrafficStats
import android.net.wifi.WifiManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Locale

class SonosDiscovery(private val context: Context, private val okHttpClient: OkHttpClient) {


    private fun isSonosDevice(upnpDevice: SonosUpnpDevice): Boolean {
        return upnpDevice.server.contains("Sonos")
    }

    /**
     * Runs a blocking HTTP GET on the subscribing thread. Null description fields become empty
     * strings, so hasUdn can later drop devices that reported no udn.
     */
    private fun fetchSonos(discovery: SonosDiscovery, upnpDevice: SonosUpnpDevice): ObservableSource<Sonos> {
        val request = Request.Builder().url(upnpDevice.location).get().build()
        val response = discovery.okHttpClient.newCall(request).execute()

        upnpDevice.updateDeviceDescription(response.body?.string())

        return Observable.just<Sonos>(
            Sonos(
                upnpDevice.udn ?: "",
                upnpDevice.hostAddress,
                upnpDevice.modelNumber ?: "",
                upnpDevice.modelName ?: "",
                upnpDevice.roomName ?: "",
                upnpDevice.displayName ?: "",
                upnpDevice.friendlyName ?: "",
                false
            )
        )
    }

    private fun hasUdn(sonos: Sonos): Boolean {
        return sonos.udn.isNotBlank()
    }

    private fun toUnit(sonos: Sonos) {

    }


    private fun searchDevices(): Observable<SonosUpnpDevice> {

        return Observable.create { subscriber ->


            // A missing wifi service reports an error and then fails on the cast below
            val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
                ?: subscriber.onError(NullPointerException())

            wifi as WifiManager

            // Acquired before the send and released after the receive loop ends; if creation
            // returns null, the search still runs without a lock.
            val multicastLock: WifiManager.MulticastLock? =
                wifi.createMulticastLock("The Lock")

            multicastLock?.acquire()
            val requestMessage = "" +
                    "M-SEARCH * HTTP/1.1\r\n" +
                    "HOST: 239.255.255.250:1900\r\n" +
                    "MAN: \"ssdp:discover\"\r\n" +
                    "MX: 1\r\n" +
                    "ST: urn:schemas-upnp-org:service:AVTransport:1\r\n" +
                    "\r\n"

            val socket = DatagramSocket()
            try {

                // Settings "sonos.ssdp.host" and "sonos.ssdp.port" point the search elsewhere.
                val group = InetAddress.getByName(System.getProperty("sonos.ssdp.host", "239.255.255.250"))
                val port = Integer.getInteger("sonos.ssdp.port", 1900)

                // The packet length uses the character count, which matches the byte count because
                // the message is plain ASCII.
                val dgram = DatagramPacket(requestMessage.toByteArray(), requestMessage.length, group, port)

                TrafficStats.setThreadStatsTag(0x15B)

                socket.reuseAddress = true

                // Each receive waits at most 10 s, and the timeout exception ends the loop in the
                // catch block, so the search stops after 10 s with no reply.
                socket.soTimeout = 10000

                socket.send(dgram)

                // Collect responses until the receive times out
                while (true) {

                // Replies longer than 1024 bytes are cut off at the buffer size.
                val buf = ByteArray(1024)

                val incoming = DatagramPacket(buf, buf.size)

                socket.receive(incoming)
                val rx = String(incoming.data, 0, incoming.length)

                    // Only the status prefix is compared, case-insensitively, so "HTTP/1.1 200 OK"
                    // passes and error replies are skipped.
                    if (rx.slice(0..11).uppercase(Locale.getDefault()) == "HTTP/1.1 200"){
                        incoming.address.hostAddress?.let {
                            subscriber.onNext(SonosUpnpDevice(it, rx))
                        }
                    }
                }

            } catch (e: Exception) {
                Timber.d("SonosUtils", "searchSonos - ${e.message}")
            } finally {
                socket.close()
            }
            // Runs after the socket closes, whether the loop ended by timeout or by another
            // exception, so subscribers always get onComplete.
            multicastLock?.release()
            subscriber.onComplete()
        }
    }

    fun discoverSonos(): Observable<Sonos> {
        return searchDevices()
            .filter { device -> isSonosDevice(device)}
            .flatMap { device -> fetchSonos(this, device)  }
            .filter { sonos -> hasUdn(sonos)}
            .doOnNext { sonos -> toUnit(sonos)}


    }

}
