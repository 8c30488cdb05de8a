/*
 * Models the SOAP Envelope for a Next exchange, wrapping a NextBody under Body in the SOAP
 * envelope namespace. Non-strict root parsing skips reply elements that are not mapped, and
 * @JvmOverloads adds a no-argument constructor because body defaults to null.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

@Namespace(prefix = "s", reference = "http://schemas.xmlsoap.org/soap/envelope/")
@Root(name = "Envelope", strict = false)
data class Next @JvmOverloads constructor(

    @field:Element(name = "Body", required = false)
    @field:Namespace(prefix = "s", reference = "http://schemas.xmlsoap.org/soap/envelope/")
    var body: NextBody? = null
) {
    companion object {
        @Attribute(name = "encodingStyle", required = false)
        @Namespace(prefix = "s", reference = "http://schemas.xmlsoap.org/soap/envelope/")
        val encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/"
    }
}
