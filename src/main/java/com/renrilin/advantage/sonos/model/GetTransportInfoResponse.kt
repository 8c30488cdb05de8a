/*
 * Reply payload for transport info. State and status stay raw strings and speed is read as an
 * integer, while any missing element leaves its property null.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

data class GetTransportInfoResponse(


    @field:Element(name = "CurrentTransportState", required = false)
    var currentTransportState: String? = null,

    @field:Element(name = "CurrentTransportStatus", required = false)
    var currentTransportStatus: String? = null,

    @field:Element(name = "CurrentSpeed", required = false)
    var currentSpeed: Int? = null,

    )
