/*
 * Wraps the JSON "events" array as a list of CameraEvent values.
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName

data class CameraEvents(
    @SerializedName("events")
    val events: List<CameraEvent>
)
