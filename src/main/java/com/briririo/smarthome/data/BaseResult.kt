package com.briririo.smarthome.data

/**
 * 成功
 */
val BaseResult<*>.success: Boolean
    get() = code == "0"
