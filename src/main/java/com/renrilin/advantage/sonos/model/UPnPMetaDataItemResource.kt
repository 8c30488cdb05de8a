/*
 * Maps one resource element: protocolInfo and duration are read from attributes and the element
 * text goes to value, each staying null when missing.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Text

data class UPnPMetaDataItemResource(
    @field:Attribute(name = "protocolInfo", required = false) var protocolInfo: String? = null,
    @field:Attribute(name = "duration", required = false) var duration: String? = null,
    @field:Text(required = false) var value: String? = null
)
