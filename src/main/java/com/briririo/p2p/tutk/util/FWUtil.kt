/*
 * Builds the extra parameter map for AI box gateway commands from an IPC MAC address, a model code
 * and a command type that defaults to 45233.
 */
package com.briririo.p2p.tutk.util

const val GATEWAY_COMMAND_TYPE = "gatewayCommandType"
const val MAC = "szMAC"
const val MODEL_CODE = "modelCode"

fun getAiBoxExtraParamMap(
    ipcMac: String,
    ipcModelCode: String,
    gatewayCommandType: Int = 45233
): Map<String, Any> {
    return mapOf(
        MAC to ipcMac,
        MODEL_CODE to ipcModelCode,
        GATEWAY_COMMAND_TYPE to gatewayCommandType
    )
}
