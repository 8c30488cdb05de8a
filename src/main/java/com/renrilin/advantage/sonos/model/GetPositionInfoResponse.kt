/*
 * Maps the Track, TrackDuration, TrackMetaData, TrackURI, RelTime, AbsTime, RelCount and AbsCount
 * reply elements through Simple XML. Each element is optional, so any missing one leaves its
 * property null. Times, duration, metadata and URI stay raw strings, and only the track number and
 * the two counts become numbers.
 */
package com.renrilin.advantage.sonos.model

import org.simpleframework.xml.Element

data class GetPositionInfoResponse(

    @field:Element(name = "Track", required = false)
    var track: Int? = null,

    @field:Element(name = "TrackDuration", required = false)
    var trackDuration: String? = null,

    @field:Element(name = "TrackMetaData", required = false)
    var trackMetaData: String? = null,

    @field:Element(name = "TrackURI", required = false)
    var trackUri: String? = null,

    @field:Element(name = "RelTime", required = false)
    var relTime: String? = null,

    @field:Element(name = "AbsTime", required = false)
    var absTime: String? = null,

    @field:Element(name = "RelCount", required = false)
    var relCount: Long? = null,

    @field:Element(name = "AbsCount", required = false)
    var absCount: Long? = null,
)
