/*
 * Wraps one DeviceModel, which Gson writes and reads under the JSON key "deviceModel".
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName
import com.briririo.smarthome.data.DeviceModel

data class RegisterCameraData(@SerializedName("deviceModel") val deviceModel: DeviceModel)
