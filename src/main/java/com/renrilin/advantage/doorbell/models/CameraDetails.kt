/*
 * Wraps the JSON "cameras" array as a list of CameraDetail, empty by default.
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName

data class CameraDetails(
    @SerializedName("cameras")
    val cameras: List<CameraDetail> = listOf()
)
