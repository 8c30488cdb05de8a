/*
 * Holds the SOAP body for Play: building a request sets playRequest, while reading a reply fills
 * playResponse, both under the AVTransport service namespace with prefix u.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

data class PlayBody(
    @field:Element(name = "Play", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:AVTransport:1")
    var playRequest: PlayRequest? = null, // command

    @field:Element(name = "PlayResponse", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:AVTransport:1")
    var playResponse: String? = null
)
