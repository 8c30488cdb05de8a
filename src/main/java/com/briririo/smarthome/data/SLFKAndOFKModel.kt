/*
 * Groups nullable offlineKey, firmwareKey and tinyuid strings, each defaulting to null.
 */
package com.briririo.smarthome.data

data class SLFKAndOFKModel(
        var offlineKey:String? = null,
        var firmwareKey:String? = null,
        var tinyuid:String? = null
)
