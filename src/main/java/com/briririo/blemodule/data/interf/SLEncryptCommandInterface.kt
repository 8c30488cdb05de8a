package com.briririo.blemodule.data.interf

import android.content.Context

/**
 * Sc lock ble command
 *
 */
interface SLEncryptCommandInterface {

    /**
     * 新增指纹, 门禁卡
     */
    fun getAegisAddNewFbIdCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String,
        randomNumber: Int
    ): String?

    /**
     * 取消指纹, 门禁卡
     */
    fun getAegisDeleteFbIdCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String,
        randomNumber: Int
    ): String?

    /**
     * 删除日志
     */
    fun getAegisDeleteLogsCommand(
        context: Context,
        startTime: Long,
        endTime: Long,
        userUid: String,
        usersn:String,
        devicesn: String
    ): String?

    /**
     * 编辑指纹，门禁卡
     */
    fun getAegisEditFbIdCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String,
        randomNumber: Int,
        type: Int
    ): String?

    /**
     * 蓝牙升级
     */
    fun getAegisFirmwareUpdateCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String,
        randomNumber: String
    ): String?

    /**
     * 获取日志
     */
    fun getAegisGetLogsCommand(
        context: Context,
        startTime: Long,
        endTime: Long,
        userUid: String,
        usersn:String,
        devicesn: String
    ): String?

    /**
     * 手动上锁命令生成
     */
    fun getAegisLocalLockCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String,
        isAndroid: Boolean
    ): String?

    /**
     * 手动开锁命令生成
     */
    fun getAegisLocalUnLockCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String,
        randomNumber: Long,
        isAndroid: Boolean,
    ): String?

    /**
     * 设置自判锁命令生成
     */
    fun getAegisSetAutoLockCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String,
        switchOn: Boolean
    ): String?

    /**
     * 增加指纹
     */
    fun getAegisSetFBBindCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String
    ): String?

    /**
     * 删除指纹
     */
    fun getAegisSetFBUnBindCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String
    ): String?

    /**
     * 阀值设置
     */
    fun getAegisSetHitThresholdValueCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String,
        threshold: Int
    ): String?

    /**
     * 发送userId命令生成
     */
    fun getAegisSetUserUidAndSN1Command(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String,
        isAndroid: Boolean = false
    ): String?


    /**
     * 测试电机命令
     */
    fun getAegisTestMotorCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String
    ): String?

    /**
     * 解绑网关
     */
    fun getAegisUnPairGatewayCommand(
        context: Context,
        userUid: String,
        usersn:String,
        devicesn: String
    ): String?
}
