/*
 * Carries a device's MAC address and the result code of its initialisation.
 */
package com.briririo.p2p.tutk.command.model

class AiBoxLanDevicesInitResp(
    var macAddress: String? = "", //macaddress
    var result: Int? = 0 //初始化结果
) {
    override fun toString(): String {
        return "AiBoxLanDevicesInitResp(macAddress=$macAddress, result=$result)"
    }
}
