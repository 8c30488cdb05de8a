/*
 * Serializable keypad state snapshot in which every field, including counts and battery level, is
 * held as a String.
 */
package com.briririo.smarthome.data

import java.io.Serializable

data class KeypadDeviceInfoBean(
    var currentTime: String,
    var mute: String,
    var fingerprintecordedNumber: String,//上报指纹数量
    var battery: String,   //电池电量
    var passwordEnteredNumber: String,
    var validTemporaryPassword: String,//临时密码
) : Serializable
