/*
 * Maps the SOAP envelope of a GetMediaInfo call for the Simple XML framework, with its Body as an
 * optional child.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

@Namespace(
    prefix = "s",
    reference = "http://schemas.xmlsoap.org/soap/envelope/"
)
/**
 * strict = false lets parsing skip elements and attributes that the class does not map.
 */
@Root(name = "Envelope", strict = false)
data class GetMediaInfo(@field:Namespace(
        prefix = "s",
        reference = "http://schemas.xmlsoap.org/soap/envelope/")
    @field:Element(name = "Body", required = false)
    var body:  GetMediaInfoBody? = null) {

    companion object {
        @field:Namespace(
            prefix = "s",
            reference = "http://schemas.xmlsoap.org/soap/envelope/")
        /**
         * Being in the companion object, this is one static value shared by the class, not a
         * per-instance property.
         */
        @field:Attribute(name="encodingStyle", required = false)
        val encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"
    }
}
