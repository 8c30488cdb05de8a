/*
 * Holds a camera's name, device id, thumbnail string and whether to show a play button.
 */
package com.renrilin.advantage.doorbell.models

data class CameraModel(
    val name: String,
    val deviceId: String,
    val thumbnail: String,
    val showPlayButton: Boolean
)
