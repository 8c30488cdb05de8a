/*
 * Holds one bridge found by UpnpDiscovery; the serial number is read only through getSerialNumber.
 */
package com.renrilin.advantage.upnp

/**
 * A device that answered the UPnP search: where it is (host[:port] of its description URL) and the
 * model and serial number its description gives.
 */
class UpnpDevice(val hostAddress: String, val modelNumber: String?, private val serialNumber: String?) {
    fun getSerialNumber(): String? = serialNumber
}
