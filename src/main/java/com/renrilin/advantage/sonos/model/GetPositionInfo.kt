/*
 * Models the SOAP envelope wrapping a GetPositionInfo call, with the s prefix bound to the SOAP
 * envelope namespace for both the root and its Body element.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

private const val S: String = "http://schemas.xmlsoap.org/soap/envelope/"

/**
 * strict = false lets reading skip unknown envelope content.
 */
@Namespace(reference = S, prefix = "s")
@Root(name = "Envelope", strict = false)
data class GetPositionInfo(
    @field:Element(name = "Body", required = false)
    @field:Namespace(reference = S, prefix = "s")
    var body: GetPositionInfoBody? = null
){
    companion object {
        @field:Attribute(name = "encodingStyle", required = false)
        @field:Namespace(reference = S, prefix = "s")
        val encodingStyle: String = "http://schemas.xmlsoap.org/soap/encoding/"
    }
}
