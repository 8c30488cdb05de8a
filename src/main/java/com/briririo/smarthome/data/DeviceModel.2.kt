package com.briririo.smarthome.data

/**
 * Any onlineFlag other than 0 or 1 makes both offLine and onLine false.
 */
fun DeviceModel.offLine(): Boolean {
    return onlineFlag == 0
}

fun DeviceModel.onLine(): Boolean {
    return onlineFlag == 1
}
