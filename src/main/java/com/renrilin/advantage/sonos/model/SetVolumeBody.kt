/*
 * Holds the SOAP body for SetVolume: a request sets setVolumeRequest, a parsed reply fills
 * setVolumeResponse, both under the RenderingControl service namespace rather than AVTransport.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

data class SetVolumeBody(
    @field:Element(name = "SetVolume", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:RenderingControl:1")
    var setVolumeRequest: SetVolumeRequest? = null,

    @field:Element(name = "SetVolumeResponse", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:RenderingControl:1")
    var setVolumeResponse: String? = null
)
