/*
 * One Gson-mapped "allowed" entry, pairing a deviceId with its fcm value.
 */
package com.renrilin.advantage.locks.model

import com.google.gson.annotations.SerializedName

data class AllowedDevice(
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("fcm") val fcm: String
)
