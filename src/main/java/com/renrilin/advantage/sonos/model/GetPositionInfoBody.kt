/*
 * Models the SOAP Body, which holds either a position-info request or its response, both under the
 * u prefix bound to the AVTransport service namespace.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

private const val U: String = "urn:schemas-upnp-org:service:AVTransport:1"

data class GetPositionInfoBody(

    @field:Element(name = "GetPositionInfo", required = false)
    @field:Namespace(reference = U, prefix = "u")
    var positionInfoRequest: GetPositionInfoRequest? = null,

    @field:Element(name = "GetPositionInfoResponse", required = false)
    @field:Namespace(reference = U, prefix = "u")
    var positionInfoResponse: GetPositionInfoResponse? = null
)
