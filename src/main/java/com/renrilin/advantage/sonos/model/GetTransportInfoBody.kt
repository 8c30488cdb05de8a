/*
 * Carries the inner element of the transport-info envelope, with both children in the AVTransport
 * u namespace.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

/**
 * Both slots are optional, so one class serves outgoing requests and parsed replies, and whichever
 * element is absent stays null.
 */
data class GetTransportInfoBody(


    @field:Element(name = "GetTransportInfo", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:AVTransport:1")
    var transportInfoRequest: GetTransportInfoRequest? = null,


    @field:Element(name = "GetTransportInfoResponse", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:AVTransport:1")
    var transportInfoResponse: GetTransportInfoResponse? = null,

    )
