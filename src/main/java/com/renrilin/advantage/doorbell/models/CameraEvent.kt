package com.renrilin.advantage.doorbell.models

import b7.c_2

/**
 * No defaults, so all four values must be supplied. Time is whole seconds since the epoch.
 */
data class CameraEvent(
    @c_2("timeEpocSeconds")
    val timeEpocSeconds: Int,
    @c_2("alarmtype")
    val alarmType: String,
    @c_2("durtTime")
    val durtTime: Int,
    @c_2("thumbnailPath")
    val thumbnailPath: String
)
