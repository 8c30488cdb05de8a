package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

/** The setRFCalibration request body: move the garage door on [channelNo] of controller [uid]. */
class Jz57Message(
    @SerializedName("uid") @JvmField var uid: String?,
    @SerializedName("calibrationControl") @JvmField var calibrationControl: Int,
    @SerializedName("upDownPosition") @JvmField var upDownPosition: Int,
    @SerializedName("channelNo") @JvmField var channelNo: Int
)
