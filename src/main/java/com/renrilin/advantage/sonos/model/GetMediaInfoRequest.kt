/*
 * Carries the InstanceID sent in a GetMediaInfo request, defaulting to 0.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

data class GetMediaInfoRequest(
    @field:Element(name = "InstanceID", required = false)
    var instanceId: Int = 0)
