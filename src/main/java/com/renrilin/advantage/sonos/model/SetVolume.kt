/*
 * Maps a SOAP envelope for the SetVolume action with Simple XML; its optional body holds either
 * the outgoing request or the reply's SetVolumeResponse text.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

@Root(name = "Envelope", strict = false)
@Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "s")
data class SetVolume(
    @field:Element(name = "Body", required = false)
    @field:Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "s")
    var body: SetVolumeBody? = null

)
{
    companion object {
        /**
         * required = false keeps a missing encodingStyle attribute from failing the read.
         */
        @field:Attribute(name = "encodingStyle", required = false)
        @field:Namespace(prefix = "s", reference = "http://schemas.xmlsoap.org/soap/envelope/")
        val encodingStyle: String = "http://schemas.xmlsoap.org/soap/encoding/"
    }
}
