/*
 * Holds the InstanceID argument of u:Stop, which is 0 unless set.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

data class StopRequest(
    @field:Element(name = "InstanceID", required = false) var instanceId: Int = 0
)
