/*
 * Carries the InstanceID argument of a position-info request, defaulting to 0.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

data class GetPositionInfoRequest(
    @field:Element(name = "InstanceID", required = false)
    var instanceId: Int = 0
)
