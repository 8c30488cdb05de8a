package com.renrilin.advantage.doorbell.models

import b7.c_2

/**
 * Defaults to an empty list, so a missing camera list reads as no cameras.
 */
data class CameraDetails(
    @c_2("cameras")
    val cameras: List<CameraDetail> = listOf()
)
