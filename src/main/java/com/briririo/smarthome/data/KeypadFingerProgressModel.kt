package com.briririo.smarthome.data

import java.io.Serializable

//指纹录入实体
data class KeypadFingerProgressModel(
    //业务id
    var fbId: Int,
    //指纹录入进度
    var progress: Int,
    //录入状态
    var enterStatus: Int
) : Serializable
