/*
 * Carries the InstanceID argument of the Pause call, which defaults to 0.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

data class PauseRequest(

    @field:Element(name = "InstanceID", required = false)
    var instanceId: Int = 0
)
