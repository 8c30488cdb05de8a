/*
 * Immutable value pairing a camera device id with its model code.
 */
package com.renrilin.advantage.doorbell.models

data class AddCameraData(
    val deviceId:String,
    val modelCode: String,
)
