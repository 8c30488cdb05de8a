/*
 * Holds a desc element's id and nameSpace attributes plus its text body, each optional and left
 * null when absent.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Text

data class UPnpMetaDataItemDescription(
    @field:Attribute(
        name = "id",
        required = false
    ) var id: String? = null, @field:Attribute(
        name = "nameSpace",
        required = false
    ) var nameSpace: String? = null, @field:Text(required = false) var value: String? = null
)
