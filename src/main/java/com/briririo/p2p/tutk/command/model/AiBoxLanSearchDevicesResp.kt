/*
 * Describes one device returned by a LAN search: its MAC and IP addresses, model, firmware and
 * hardware versions, platform type and binding state, all nullable with empty or zero defaults.
 */
package com.briririo.p2p.tutk.command.model

class AiBoxLanSearchDevicesResp(
    var macAddress: String? = "", //mac地址
    var modelCode: String? = "", //设备型号
    var firmwareVersion: String? = "", // 固件版本号
    var hardwareId: String? = "", // 硬件版本号
    var platformType: Int? = 0, //平台类型
    var isBind: Int? = 0, //绑定状态
    var ipAddress: String? = "" // ip地址
) {
    override fun toString(): String {
        return "AiBoxLanSearchDevicesResp(macAddress=$macAddress, modelCode=$modelCode, firmwareVersion=$firmwareVersion, hardwareId=$hardwareId, platformType=$platformType, isBind=$isBind, ipAddress=$ipAddress)"
    }
}
