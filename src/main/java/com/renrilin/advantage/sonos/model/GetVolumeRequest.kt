/*
 * Carries the GetVolume arguments, which default to InstanceID 0 and the Master channel.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

data class GetVolumeRequest (
    @field:Element(name = "InstanceID", required = false)
    var instanceId: Int = 0,

    @field:Element(name = "Channel", required = false)
    var channel: String = "Master"
)
