package com.renrilin.advantage.doorbell.models

import b7.c_2

/**
 * Unlike CameraDetails, events has no default and must be supplied.
 */
data class CameraEvents(
    @c_2("events")
    val events: List<CameraEvent>
)
