/*
 * Runs a bridge search on a new thread. It sends one M-SEARCH datagram, and every reply mentioning
 * IpBridge is followed to its LOCATION, whose description describe fetches. Results are keyed by
 * serial number and handed to the listener on the activity's UI thread once replies stop.
 */
package com.renrilin.advantage.upnp

import android.app.Activity
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import timber.log.Timber

/**
 * Finds Hue bridges on the LAN: an SSDP M-SEARCH, then each answering bridge's description XML.
 * The settings "hue.ssdp.host" and "hue.ssdp.port" point the search elsewhere.
 */
class UpnpDiscovery {

    interface DiscoveryListener {
        fun onStart()
        fun onFinish(devices: HashMap<String, UpnpDevice>)
    }

    companion object {
        /**
         * MX 2 lets devices wait up to two seconds before replying, within the three-second
         * receive timeout.
         */
        private const val SEARCH = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n" +
                "MAN: \"ssdp:discover\"\r\nMX: 2\r\nST: upnp:rootdevice\r\n\r\n"

        /** Searches for 3 s off the main thread; the listener is called on the activity's UI thread. */
        fun discoveryDevices(activity: Activity, listener: DiscoveryListener) {
            // Runs on the calling thread before the search starts.
            listener.onStart()
            Thread {
                // Keyed by serial number, else by host, so repeated replies from one bridge give
                // one entry.
                val devices = HashMap<String, UpnpDevice>()
                val socket = DatagramSocket()
                try {
                    val group = InetAddress.getByName(System.getProperty("hue.ssdp.host", "239.255.255.250"))
                    val port = Integer.getInteger("hue.ssdp.port", 1900)
                    // The timeout applies to each receive, so the loop ends after three seconds
                    // without a reply, not after three seconds in all.
                    socket.soTimeout = 3000
                    socket.send(DatagramPacket(SEARCH.toByteArray(), SEARCH.length, group, port))
                    val buf = ByteArray(2048)
                    while (true) {
                        val incoming = DatagramPacket(buf, buf.size)
                        socket.receive(incoming)
                        val rx = String(incoming.data, 0, incoming.length)
                        if (!rx.contains("IpBridge", true)) continue
                        // The LOCATION header is matched on any line and in any case; a reply
                        // without one is skipped.
                        val location = Regex("(?im)^LOCATION:\\s*(\\S+)").find(rx)?.groupValues?.get(1) ?: continue
                        describe(location)?.let { devices[it.getSerialNumber() ?: it.hostAddress] = it }
                    }
                } catch (e: SocketTimeoutException) {
                    // search over
                } catch (e: Exception) {
                    // Any other failure also ends the search, and the devices found so far are
                    // still reported.
                    Timber.d(e, "UPnP discovery")
                } finally {
                    socket.close()
                }
                activity.runOnUiThread { listener.onFinish(devices) }
            }.start()
        }

        private fun describe(location: String): UpnpDevice? = try {
            val url = URL(location)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            val xml = conn.inputStream.bufferedReader().use { it.readText() }
            // Takes the first element of that name with plain text inside, or null if there is
            // none.
            fun tag(name: String) = Regex("<$name>([^<]*)</$name>").find(xml)?.groupValues?.get(1)
            // The authority is the host and port of the description URL.
            UpnpDevice(url.authority, tag("modelNumber"), tag("serialNumber"))
        } catch (e: Exception) {
            Timber.d(e, "UPnP description $location")
            null
        }
    }
}
