/*
 * Maps to JSON the query for a device's events: its device id, a tspId and a start-to-end range in
 * epoch seconds.
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName

data class CameraEventsRequest(
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("tspId")
    val tspId: String,
    @SerializedName("startEpocSeconds")
    val startEpocSeconds: Int,
    @SerializedName("endEpocSeconds")
    val endEpocSeconds: Int
)
