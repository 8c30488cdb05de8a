/*
 * Holds the body of a Next exchange, either the outgoing Next element or the NextResponse reply.
 * Both are optional, sit in the AVTransport namespace, and the reply is kept only as a string.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

data class NextBody(

    @field:Element(name = "Next", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:AVTransport:1")
    var nextRequest: NextRequest? = null,

    @field:Element(name = "NextResponse", required = false)
    @field:Namespace(prefix = "u", reference = "urn:schemas-upnp-org:service:AVTransport:1")
    var nextResponse: String? = null
)
