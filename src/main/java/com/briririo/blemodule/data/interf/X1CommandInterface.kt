package com.briririo.blemodule.data.interf

/**
 * X1 camera and mini box commands, each a framed hex string.
 */
interface X1CommandInterface {
    fun getX1SetOperateModeCommand(operateCode: String): String?
    fun getX1SetDeviceWiFiSSidCommand(sSid: String): String?
    fun getX1SetDeviceWiFiPasswordCommand(password: String): String?
    fun getX1SetBindResultToDeviceCommand(ask: String): String?
    fun getX1SetDevicePasswordCommand(password: String): String?
    fun getX1GetDeviceWiFiListCommand(): String?
    fun getX1CommonAskCommand(): String?
    fun getMiniBoxSessionIdCommand(sessionId: String, index: Int): String?
    fun getMiniBoxSetCountryCode(countryCode: String): String?
    fun getX1CheckResetStatusCommand(): String?
    fun getX1ResetCommand(): String?
    fun getX1SetCountryCodeCommand(countryCode: String): String?
    fun getMiniBoxCheckResetCommand(): String?
    fun getMiniBoxResetCommand(): String?
}
