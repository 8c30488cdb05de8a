/*
 * Maps an AVTransport media-info reply's child elements onto nullable properties through Simple
 * XML field annotations; any element missing from the reply leaves its property null.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

/**
 * Both metadata elements stay as raw text, not parsed objects; since every parameter has a
 * default, Kotlin also generates a no-argument constructor.
 */
data class GetMediaInfoResponse(

    @field:Element(name = "NrTracks", required = false)
    var nrTracks: Int? = null,

    @field:Element(name = "MediaDuration", required = false)
    var mediaDuration: String? = null,

    @field:Element(name = "CurrentURI", required = false)
    var currentUri: String? = null,

    @field:Element(name = "CurrentURIMetaData", required = false)
    var currentUriMetaDataString: String? = null,

    @field:Element(name = "NextURI", required = false)
    var nextUri: String? = null,

    @field:Element(name = "NextURIMetaData", required = false)
    var nextUriMetaDataString: String? = null,

    @field:Element(name = "PlayMedium", required = false)
    var playMedium: String? = null,

    @field:Element(name = "RecordMedium", required = false)
    var recordMedium: String? = null,

    @field:Element(name = "WriteStatus", required = false)
    var writeStatus: String? = null
)
