package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

/**
 * @param instanceId "Normally the value is 0"
 */
data class PlayRequest(
    // Request parameters
    @field:Element(name = "InstanceID", required = false)
    var instanceId: Int = 0,
    @field:Element(name = "Speed", required = false)
    var speed: Int = 1, // normal playback
)
