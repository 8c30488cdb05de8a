/*
 * Declares builders that each turn their arguments into a command string and return a nullable
 * String, so callers must check for null before use. Hub builders take the connection MAC as a
 * nullable String. Aegis builders take nothing, a key string, a Long start and end time, or other
 * plain values. The keypad bind builder pairs a MAC with an action and a Long timestamp. No shared
 * state or call order is declared, and each method stands alone. The false default for flag in
 * setAegisUserUidAndSN1Command applies to every call made through this interface, and
 * implementations may not redeclare it.
 */
package com.briririo.blemodule.data.interf

/**
 *
 * 功能描述：SL 设备指令集，主要用SL的蓝牙通信，比如hub通信、Aegis通信等
 *
 */
interface SLCommandInterface {

    /**
     * Hub builders share one shape: a nullable target MAC plus a non-null value, here the country
     * code. Whether a null MAC gives a null command is left to the implementation, so the nullable
     * return has to be handled either way.
     */
    fun getHubCountryCodeCommand(connectionMac: String?, countryCode: String): String?

    fun getHubSSidCommand(connectionMac: String?): String?

    fun getSetHubPasswordCommand(connectionMac: String?, password: String): String?

    fun getSetHubSSIDCommand(connectionMac: String?, ssidValue: String): String?

    fun getHubInformationCommand(connectionMac: String?): String?

    fun askHubToAppRespCommand(data: String?): String?

    fun getAegisCheckResetStatusCommand(): String?

    fun getAegisSyncTimeCommand(currentMilliSeconds:String): String?

    fun setAegisUserUidAndSN1Command(useUid: String, sn1: String, flag: Boolean = false): String?

    fun setAegisRoleCommand(role: String): String?

    fun getAegisCalibrateCommand(key: String): String?

    fun getAegisTestMotorCommand(key: String): String?

    fun getAegisGetRandomR1Command(): String?

    fun getAegisSetBindDataCommand(key: String): String?

    fun getAegisDetailCommand(): String?

    fun getAegisUnPairGatewayCommand(key: String): String?

    fun getAegisGetLockLogsCommand(key: String, startTimeStandard: Long, endTimeStandard: Long): String?

    fun getAegisDeleteLockLogsCommand(key: String, startTimeStandard: Long, endTimeStandard: Long): String?

    fun getAegisLocalUnLockCommand(key: String): String?

    fun getAegisLocalLockCommand(key: String): String?

    fun getAegisQryIsAutoLockCommand(): String?

    fun getAegisSetAutoLockCommand(key: String): String?

    fun getAegisSetAutoLockCommandNoEncrypt(isOpen: Boolean): String?

    fun getAegisGetLockStatusCommand(): String?

    fun getAegisSetBindResultCommand(key: String): String?

    fun getAegisFirmwareUpdateCommand(separator: String): String?

    fun getAegisGetFbIdListCommand(): String?

    fun getKeyPadBindCommand(connectionMac: String?, action: String?, timeStamp: Long): String?

    fun getAegisAddNewFbIdCommand(counterStr: String): String?

    fun getAegisDeleteFbIdCommand(fpId: String): String?

    fun getAegisCancelFbScanningCommand(): String?

    fun getAegisSetHitThresholdCommand(hitThreshold: String): String?

    fun getAegisSetParams(command: String , length: String): String?

    fun getAegisGetParams(command: String): String?

    fun getKeypadVersionCommand(): String?

    fun getAegisFbScanConfirmPercentAskCommand(): String?

    fun getAegisSetFbBindFIDCommand(fpId: String): String?

    fun getAegisSetFbEditBindFIDCommand(fpId: String): String?

    fun getAegisSetFbUnBindFIDCommand(fpId: String): String?

    fun getAegisEditFbIdCommand(fpId: String): String?

    fun askHubWiFiListEndCommand(data: String?): String?

    fun getHubWiFiListCommand(connectionMac: String?): String?

    fun getHubSetAutoUpdateCommand(connectionMac: String?, isAutoUpate:Boolean):String?

    fun getAegisGetFbMacAddressCommand(): String?
}
