/*
 * Holds the country code, release flag, password and MAC address sent to initialise a device found
 * on the LAN.
 */
package com.briririo.p2p.tutk.command.model

class AiBoxLanDevicesInitReq(
    var countryCode: String? = "", //国家码
    var release: Int? = 0, //是否发布
    var password: String? = "", //密码
    var macAddress: String? = "", //macAddress
) {
    override fun toString(): String {
        return "AiBoxLanDevicesInitReq(countryCode=$countryCode, release=$release, password=$password, macAddress=$macAddress)"
    }
}
