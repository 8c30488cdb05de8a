/*
 * Request payload for transport info, where InstanceID is sent as 0 unless it is changed.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

data class GetTransportInfoRequest(
    @field:Element(name = "InstanceID", required = false)
    var instanceId: Int = 0
)
