/*
 * Converts imported and detailed camera records into CameraData.
 */
package com.renrilin.advantage.doorbell.models

fun CameraDataImport.data(): CameraData? {

    val name = this.name
    val thumbnail = this.thumbnail
    val deviceId = this.deviceId
    val dp = this.devicePassword ?: ""
    val mc = this.modelCode ?: ""
    val dv = this.deviceVersion ?: ""
    val ou = this.ownerTinyuid ?: ""

    // A missing name or a null or empty deviceId rejects the record; the optional string fields
    // instead default to empty, and thumbnail may stay null.
    return if (name == null || deviceId == null || deviceId.isEmpty())
        null
    else {
        CameraData(
            name,
            thumbnail,
            deviceId,
            devicePassword = dp,
            modelCode = mc,
            deviceVersion = dv,
            ownerTinyuid = ou
        )
    }
}

/**
 * Only name and id are carried over; every other field takes CameraData's defaults.
 */
val List<CameraDetail>.toCameraData: List<CameraData>
    get() = this.map { cameraDetail ->
        CameraData(
            name = cameraDetail.name,
            deviceId = cameraDetail.id
        )
    }
