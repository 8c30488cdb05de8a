package com.renrilin.advantage.doorbell.models

import b7.c_2

/**
 * Both bounds are whole epoch seconds. Nothing here checks that start comes before end.
 */
data class CameraEventsRequest(
    @c_2("deviceId")
    val deviceId: String,
    @c_2("tspId")
    val tspId: String,
    @c_2("startEpocSeconds")
    val startEpocSeconds: Int,
    @c_2("endEpocSeconds")
    val endEpocSeconds: Int
)
