/*
 * Carries a single device id, which Gson maps to the JSON key "deviceId".
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName

data class DeleteCameraData(@SerializedName("deviceId") val deviceId: String)
