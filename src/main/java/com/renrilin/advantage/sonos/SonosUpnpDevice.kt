/*
 * Parses the raw SSDP answer text once, at construction, into upper-cased header keys and exposes
 * SERVER and LOCATION from them. The description fields are filled later, when
 * updateDeviceDescription is given the XML fetched from location.
 */
package com.renrilin.advantage.sonos

/**
 * A device that answered the SSDP search: the headers of its answer, then the fields of its
 * device description (fetched from location).
 */
class SonosUpnpDevice(val hostAddress: String, response: String) {
    /**
     * Lines without a colon, such as the status line, are dropped. The key is cut at the first
     * colon, so a value keeps its own colons, and a repeated header keeps its last value. For
     * example, "Cache-Control: max-age=1800" gives the key CACHE-CONTROL with the value
     * max-age=1800.
     */
    private val headers: Map<String, String> = response.split("\r\n", "\n")
        .filter { it.contains(':') }
        .associate { it.substringBefore(':').trim().uppercase() to it.substringAfter(':').trim() }

    val server: String = headers["SERVER"] ?: ""
    val location: String = headers["LOCATION"] ?: ""

    var udn: String? = null
    var modelNumber: String? = null
    var modelName: String? = null
    var roomName: String? = null
    var displayName: String? = null
    var friendlyName: String? = null

    fun updateDeviceDescription(xml: String?) {
        // A null description leaves every field as it was.
        if (xml == null) return
        // Takes the first match only, non-greedy and across line breaks. A tag that is missing, or
        // that carries attributes, gives null.
        fun tag(name: String) = Regex("<$name>(.*?)</$name>", RegexOption.DOT_MATCHES_ALL).find(xml)?.groupValues?.get(1)
        udn = tag("UDN")
        modelNumber = tag("modelNumber")
        modelName = tag("modelName")
        roomName = tag("roomName")
        displayName = tag("displayName")
        friendlyName = tag("friendlyName")
    }
}
