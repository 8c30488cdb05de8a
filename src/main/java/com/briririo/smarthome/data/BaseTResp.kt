/*
 * Generic response wrapper whose success extension treats code zero as success.
 */
package com.briririo.smarthome.data

data class BaseTResp<T>(
    var code: Int,
    var msg: String,
    var data: T
)

/**
 * 成功
 */
val BaseTResp<*>.success: Boolean
    get() = code == 0
