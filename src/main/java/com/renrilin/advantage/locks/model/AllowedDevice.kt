package com.renrilin.advantage.locks.model

import b7.c_2

/**
 * Both fields are required and non-null; neither has a default.
 */
data class AllowedDevice(
    @c_2("deviceId") val deviceId: String,
    @c_2("fcm") val fcm: String
)
