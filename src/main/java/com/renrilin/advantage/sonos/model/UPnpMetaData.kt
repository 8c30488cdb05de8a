/*
 * Maps a DIDL-Lite metadata document onto a single optional item. The root declares the dc, upnp
 * and r prefixes plus an unprefixed DIDL-Lite default namespace, and strict = false lets unknown
 * content be skipped when reading.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name = "DIDL-Lite", strict = false)
@NamespaceList(
    Namespace(reference = "http://purl.org/dc/elements/1.1/", prefix = "dc"),
    Namespace(reference = "urn:schemas-upnp-org:metadata-1-0/upnp/", prefix = "upnp"),
    Namespace(reference = "urn:schemas-rinconnetworks-com:metadata-1-0/", prefix = "r"),
    Namespace(reference = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/")
)
data class UPnpMetaData(
    @field:Element(
        name = "item",
        required = false
    ) var item: UPnpMetaDataItem? = null
)
