/*
 * Holds the MAC address carried by an AI box LAN bind response; the address is empty by default
 * and may be null.
 */
package com.briririo.p2p.tutk.command.model

class AiBoxLanBindDevicesResp(
    var macAddress: String? = ""
) {
    override fun toString(): String {
        return "AiBoxLanBindDevicesResp(macAddress=$macAddress)"
    }
}
