package com.briririo.smarthome.data

/**
 * One cloud-stored event to play: stream, region, start (s) and length (s) of the event, seconds
 * of lead-in before it, and the channel type (1 = server timestamps, 2 = producer timestamps).
 */
class PlayBackParamBean(
    var eventPid: String = "",
    var fullStreamName: String? = null,
    var streamRegion: String? = null,
    var playbackStartTime: Long? = null,
    var duration: Int? = null,
    var expectTime: Int = 0,
    var cloudChannelType: Int = 1
)
