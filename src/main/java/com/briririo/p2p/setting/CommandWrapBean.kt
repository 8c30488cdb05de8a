package com.briririo.p2p.setting

/** The P2P identity of a camera (endpoint) and of the gateway it sits behind (master). */
class CommandWrapBean {
    var endpointDeviceId: String? = null
    var endpointDevicePw: String? = null
    var endpointDeviceMac: String? = null
    var endpointDeviceModelCode: String? = null
    var endpointDeviceVersion: String? = null
    var masterDeviceId: String? = null
    var masterDevicePw: String? = null
    var masterDevicePid: String? = null
    var masterDeviceModelCode: String? = null
    var masterDeviceVersion: String? = null
    var securityCode: String? = null
}
