/*
 * Maps the SOAP body of a RenderingControl volume exchange. Both elements are optional, so one
 * class can carry the outgoing GetVolume call or the parsed GetVolumeResponse, with the other left
 * null.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

data class GetVolumeBody (
    @field:Element(name = "GetVolume", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:RenderingControl:1")
    var getVolumeRequest: GetVolumeRequest? = null,

    @field:Element(name = "GetVolumeResponse", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:RenderingControl:1")
    var getVolumeResponse: GetVolumeResponse? = null
)
