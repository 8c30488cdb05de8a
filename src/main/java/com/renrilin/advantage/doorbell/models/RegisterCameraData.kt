package com.renrilin.advantage.doorbell.models

import b7.c_2
import com.briririo.smarthome.data.DeviceModel

/**
 * Equality and hashCode follow the wrapped DeviceModel's own equals and hashCode.
 */
data class RegisterCameraData(@c_2("deviceModel") val deviceModel: DeviceModel)
