/*
 * Holds the SOAP Body for either direction, with the request element for sending and the response
 * element for reading, both optional and null by default.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

data class GetMediaInfoBody(
    @field:Namespace(prefix = "u",
        reference = "urn:schemas-upnp-org:service:AVTransport:1")
    @field:Element(name = "GetMediaInfo", required = false)
    var mediaInfoRequest: GetMediaInfoRequest? = null,

    @field:Namespace(prefix = "u",
        reference = "urn:schemas-upnp-org:service:AVTransport:1")
    @field:Element(name = "GetMediaInfoResponse", required = false)
    var mediaInfoResponse: GetMediaInfoResponse? = null,
)
