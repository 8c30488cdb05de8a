/*
 * Carries one request's target and how its failure is handled. The address is set after
 * construction, either through updateIpAddress or through the scan factory.
 */
package com.renrilin.advantage.data

/**
 * One request to the aircon system's HTTP API: http://<ipAddress>:<port>/<messageRequest>?<messageParameters>.
 * The port is the API's (2025); the setting "myair.api.port" points it elsewhere.
 */
class ApiMessage(val messageRequest: String, val messageParameters: String) {
    @JvmField
    var ipAddress: String? = null

    /**
     * The property is read once, when the message is built, so a later change to it only affects
     * messages built afterwards.
     */
    @JvmField
    var port: String = System.getProperty("myair.api.port", API_PORT)

    @JvmField
    var name: String? = null

    @JvmField
    var macAddress: String? = null

    /** A failed send is tried once more unless this is cleared. */
    @JvmField
    var retryMessageSend = true

    /** Set while probing addresses for a system: failures then stay quiet. */
    @JvmField
    var scanningForDevice = false

    fun updateIpAddress(ipAddress: String) {
        this.ipAddress = ipAddress
    }

    companion object {
        const val API_PORT = "2025"

        /** The getSystemData request that finds out whether a system answers at [ipAddress]. */
        @JvmStatic
        fun dataHttpRequestScan(ipAddress: String?) = ApiMessage("getSystemData", "").apply {
            this.ipAddress = ipAddress
            scanningForDevice = true
        }
    }
}
