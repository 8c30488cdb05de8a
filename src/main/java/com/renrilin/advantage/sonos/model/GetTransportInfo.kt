/*
 * Wraps a transport-info call in a SOAP Envelope under the standard s namespace. Its optional Body
 * holds the request or the reply, and the non-strict root lets reads skip unknown elements.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

@Namespace(prefix = "s", reference = "http://schemas.xmlsoap.org/soap/envelope/")
@Root(name = "Envelope", strict = false)
data class GetTransportInfo(


    @field:Element(name = "Body", required = false)
    @field:Namespace(prefix = "s", reference = "http://schemas.xmlsoap.org/soap/envelope/")
    var body: GetTransportInfoBody? = null,

    ) {
    companion object {

        /**
         * This is a single constant on the companion object, not a value set for each envelope.
         */
        @field:Namespace(prefix = "s", reference = "http://schemas.xmlsoap.org/soap/envelope/")
        @field:Attribute(name = "encodingStyle", required = false)
        val encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"
    }
}
