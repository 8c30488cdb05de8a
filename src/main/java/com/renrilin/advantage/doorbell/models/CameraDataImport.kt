package com.renrilin.advantage.doorbell.models

import b7.c_2

/**
 * Every field defaults to null, so any of them may be missing. Readers must null-check each one. A
 * null deleted is not the same as false.
 */
data class CameraDataImport(
    @c_2("name")
    var name: String? = null,
    @c_2("thumbnail")
    var thumbnail: String? = null,
    @c_2("deviceId")
    var deviceId: String? = null,
    @c_2("devicePassword")
    var devicePassword: String? = null,
    @c_2("modelCode")
    var modelCode: String? = null,
    @c_2("deviceVersion")
    var deviceVersion: String? = null,
    @c_2("ownerTinyuid")
    var ownerTinyuid: String? = null,
    @c_2("deleted")
    var deleted: Boolean? = null

    )
