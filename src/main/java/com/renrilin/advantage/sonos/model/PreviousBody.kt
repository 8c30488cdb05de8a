/*
 * Holds the SOAP body for Previous: a request sets previousRequest, a parsed reply fills
 * previousResponse; both are optional and use the AVTransport namespace with prefix u.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

data class PreviousBody(
    @field:Element(name = "Previous", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:AVTransport:1")
    var previousRequest: PreviousRequest? = null, // command

    @field:Element(name = "PreviousResponse", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:AVTransport:1")
    var previousResponse: String? = null
)
