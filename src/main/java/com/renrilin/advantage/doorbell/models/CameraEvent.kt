/*
 * Holds one camera event read from JSON: an epoch-second time, an alarm type, durtTime and a
 * thumbnail path.
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName

data class CameraEvent(
    @SerializedName("timeEpocSeconds")
    val timeEpocSeconds: Int,
    @SerializedName("alarmtype")
    val alarmType: String,
    @SerializedName("durtTime")
    val durtTime: Int,
    @SerializedName("thumbnailPath")
    val thumbnailPath: String
)
