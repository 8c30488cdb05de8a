package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

/**
 * @param instanceId "Normally the value is 0"
 * @param channel "A character string representing the channel, "Master" for the master channel"
 * @param desiredVolume "The new volume level to set."
 */
data class SetVolumeRequest(
    // Request parameters
    @field:Element(name = "InstanceID", required = false)
    var instanceId: Int = 0,
    @field:Element(name = "Channel", required = false)
    var channel: String = "Master",
    @field:Element(name = "DesiredVolume", required = false)
    var desiredVolume: Int = 0
)
