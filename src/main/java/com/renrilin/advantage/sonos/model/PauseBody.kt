/*
 * Holds the body of a Pause exchange, either the outgoing Pause element or the PauseResponse
 * reply. Both are optional, sit in the AVTransport namespace, and the reply is kept only as a
 * string.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

data class PauseBody(

    @field:Element(name = "Pause", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:AVTransport:1")
    var pauseRequest: PauseRequest? = null,

    @field:Element(name = "PauseResponse", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:AVTransport:1")
    var pauseResponse: String? = null
)
