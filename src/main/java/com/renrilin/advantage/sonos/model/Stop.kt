/*
 * Models the SOAP envelope for the UPnP AVTransport Stop action: Stop is the s:Envelope root, and
 * its optional Body wraps a StopBody. Because strict = false, unknown elements are ignored when
 * reading.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

@Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "s")
@Root(name = "Envelope", strict = false)
data class Stop(
    @field:Element(name = "Body", required = false) @field:Namespace(
        reference = "http://schemas.xmlsoap.org/soap/envelope/",
        prefix = "s"
    ) var body: StopBody? = null
) {

    companion object {
        /**
         * This value sits in the companion object, so one fixed value is shared by every envelope
         * and is never set per instance.
         */
        @field:Attribute(name = "encodingStyle", required = false)
        @field:Namespace(
            reference = "http://schemas.xmlsoap.org/soap/envelope/",
            prefix = "s"
        )
        val encodingStyle: String = "http://schemas.xmlsoap.org/soap/encoding/"
    }
}
