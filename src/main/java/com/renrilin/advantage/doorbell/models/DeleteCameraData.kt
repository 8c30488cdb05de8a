package com.renrilin.advantage.doorbell.models

import b7.c_2

/**
 * Carries only deviceId, so two instances with the same deviceId are equal.
 */
data class DeleteCameraData(@c_2("deviceId") val deviceId: String)
