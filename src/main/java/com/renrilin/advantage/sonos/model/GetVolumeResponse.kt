/*
 * Reads CurrentVolume from a reply, and stays null when that element is absent.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

data class GetVolumeResponse (
    @field:Element(name = "CurrentVolume", required = false)
    var currentVolume: Int? = null
)
