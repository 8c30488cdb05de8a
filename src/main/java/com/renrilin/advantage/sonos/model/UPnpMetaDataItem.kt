/*
 * Maps one metadata item element from UPnP XML onto a Kotlin object using the Simple XML
 * framework, reading three attributes and nine child elements. Every mapping has required set to
 * false, so an attribute or element that is absent leaves its property null instead of failing the
 * parse. The nested desc and res elements are parsed into their own model classes, and the other
 * values are stored directly.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace

data class UPnpMetaDataItem(
    @field:Attribute(
        name = "id",
        required = false
    )
    var id: String? = null,
    @field:Attribute(
        name = "parentID",
        required = false
    )
    var parentId: String? = null,
    @field:Attribute(
        name = "restricted",
        required = false
    )
    var restricted: Boolean? = null,
    @field:Element(
        name = "title",
        required = false
    )
    @field:Namespace(prefix = "dc", reference = "http://purl.org/dc/elements/1.1/")
    var title: String? = null,
    @field:Element(
        name = "class",
        required = false
    )
    @field:Namespace(prefix = "upnp", reference = "urn:schemas-upnp-org:metadata-1-0/upnp/")
    var upnpClass: String? = null,
    @field:Element(
        name = "creator",
        required = false
    )
    @field:Namespace(prefix = "dc", reference = "http://purl.org/dc/elements/1.1/")
    var creator: String? = null,
    @field:Element(
        name = "albumArtURI",
        required = false
    )
    @field:Namespace(prefix = "upnp", reference = "urn:schemas-upnp-org:metadata-1-0/upnp/")
    var albumArtUri: String? = null,

    @field:Element(
        name = "trackGain",
        required = false
    )
    @field:Namespace(prefix = "r", reference = "urn:schemas-rinconnetworks-com:metadata-1-0/")
    var trackGain: Double? = null,

    @field:Element(
        name = "tiid",
        required = false
    )
    @field:Namespace(prefix = "r", reference = "urn:schemas-rinconnetworks-com:metadata-1-0/")
    var tiid: String? = null,

    @field:Element(name = "desc", required = false) var desc: UPnpMetaDataItemDescription? = null,

    @field:Element(
        name = "res",
        required = false
    ) var res: UPnPMetaDataItemResource? = null,

    @field:Element(
        name = "streamInfo",
        required = false
    )
    @field:Namespace(prefix = "r", reference = "urn:schemas-rinconnetworks-com:metadata-1-0/")
    var streamInfo: String? = null


)
