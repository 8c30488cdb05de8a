/*
 * Carries one camera record mapped to and from JSON through Gson; each field is nullable, so a
 * missing key is left as null.
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor.
 */
data class CameraDataImport(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("thumbnail")
    var thumbnail: String? = null,
    @SerializedName("deviceId")
    var deviceId: String? = null,
    @SerializedName("devicePassword")
    var devicePassword: String? = null,
    @SerializedName("modelCode")
    var modelCode: String? = null,
    @SerializedName("deviceVersion")
    var deviceVersion: String? = null,
    @SerializedName("ownerTinyuid")
    var ownerTinyuid: String? = null,
    @SerializedName("deleted")
    var deleted: Boolean? = null

    )
