/*
 * Response wrapper pairing an integer code and message with untyped data.
 */
package com.briririo.smarthome.data

data class BaseResp(
    var code: Int,
    var msg: String,
    var data: Any
)
