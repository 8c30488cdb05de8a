/*
 * Holds one track's number, timing and metadata as plain values.
 */
package com.renrilin.advantage.sonos

data class TrackInfo(
    val track: Int,
    val trackDuration: String,
    val relTime: String,
    val albumArtUri: String,
    val title: String,
    val creator: String,
)
