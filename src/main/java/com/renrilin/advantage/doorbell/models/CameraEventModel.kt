/*
 * Groups a description, device id, thumbnail and a play-button flag for one camera event.
 */
package com.renrilin.advantage.doorbell.models

data class CameraEventModel (
        val description: String,
        val deviceId: String,
        val thumbnail: String,
        val showPlayButton: Boolean
        )
