/*
 * One class serves both directions of the call: the request is written as u:Stop and the reply is
 * read from u:StopResponse, and either may be absent.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

data class StopBody(
    @field:Element(name = "Stop", required = false) @field:Namespace(
        reference = "urn:schemas-upnp-org:service:AVTransport:1",
        prefix = "u"
    ) var stopRequest: StopRequest? = null,

    @field:Element(name = "StopResponse", required = false) @field:Namespace(
        reference = "urn:schemas-upnp-org:service:AVTransport:1",
        prefix = "u"
    ) var stopResponse: String? = null
)
