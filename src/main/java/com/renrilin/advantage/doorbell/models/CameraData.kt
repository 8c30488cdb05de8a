/*
 * Immutable camera description; only name and deviceId are required, thumbnail defaults to null
 * and the other strings to empty.
 */
package com.renrilin.advantage.doorbell.models

data class CameraData(
    val name: String,
    val thumbnail: String? = null,
    val deviceId: String,
    val devicePassword: String = "",
    val modelCode: String = "",
    val deviceVersion: String = "",
    val ownerTinyuid: String = ""
)
