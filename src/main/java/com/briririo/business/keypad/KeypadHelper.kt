package com.briririo.business.keypad

import android.content.Context
import com.briririo.business.keypad.delegate.KeyPadDelegate
import com.briririo.business.keypad.delegate.KeyPadOtaDelegate
import com.briririo.business.keypad.impl.KeyPadRequestImpl
import com.briririo.business.keypad.impl.ota.KeyPadOtaRequestImpl
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceRemoteStausModel
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel
import com.briririo.smarthome.data.FirmwareUpdateResp
import com.briririo.smarthome.data.KeypadMoveDownward
import com.briririo.smarthome.data.KeypadQueryPasswordListModel
import com.briririo.smarthome.data.KeypadResponseStatus
import com.polidea.rxandroidble2.scan.ScanResult

/**
 * 键盘公用类
 */
object KeypadHelper {

    @JvmField
    var mDelegate: KeyPadDelegate? = null

    /**
     * Kept apart from mDelegate with its own KeyPadOtaRequestImpl. The same rule applies: a null
     * is rebuilt on the next OTA or scan call.
     */
    @JvmField
    var mOtaDelegate: KeyPadOtaDelegate? = null

    //取消灯光操作
    //终止密码管理
    const val BLE_COMMAND_00 = "00"

    //密码管理、指纹管理
    const val BLE_COMMAND_01 = "01"

    //蓝牙重启
    const val SUBCMD_RESTART_DEVICE = "2"

    //开始下一次录指纹
    const val SUBCMD_START_NEXT_COLLECT_FINGER = "3"

    //指纹录入下发
    const val SUBCMD_START_SAVE_FINGER_DATA = "4"

    //停止录入指纹
    const val SUBCMD_STOP_FINGER_INPUT = "1"

    //请放上对应的手指 提示信号
    const val BLE_COMMAND_F0 = "F0"

    //请释放其中一根手指 提示信号
    const val BLE_COMMAND_F1 = "F1"

    //请重复之前选择的手指 提示信号
    const val BLE_COMMAND_F2 = "F2"

    //请选择所有请求的手指 后提示信号
    const val BLE_COMMAND_F3 = "F3"

    //键盘发送请求等待接口超时
    const val KEYPAD_REQUEST_TIMEOUT = "999"

    const val ERROR_CODE_404 = "404"

    //视为状态码
    //进入指纹录入阶段
    const val KEYPAD_ENTER_FINGERPRINT_STAGE = "KEYPAD_ENTER_FINGERPRINT_STAGE"

    //请在键盘上放指纹A
    const val KEYPAD_PLACE_FINGER = "KEYPAD_PLACE_FINGER"

    //请从键盘上释放指纹A
    const val KEYPAD_RELEASE_FINGER = "KEYPAD_RELEASE_FINGER"

    //请在键盘上重复指纹A
    const val KEYPAD_REPEAT_FINGER = "KEYPAD_REPEAT_FINGER"

    //指纹录入完成
    const val KEYPAD_FINGERPRINT_COLLECTION_COMPLETED = "KEYPAD_FINGERPRINT_COLLECTION_COMPLETED"

    //指纹录入失败 请重试
    const val KEYPAD_FINGERPRINT_COLLECTION_FAILED = "KEYPAD_FINGERPRINT_COLLECTION_FAILED"

    //指纹录入超时 请重试
    const val KEYPAD_FINGERPRINT_COLLECTION_TIMEOUT = "KEYPAD_FINGERPRINT_COLLECTION_TIMEOUT"

    //升级过程 视图状态
    //ble搜索失败
    const val KEYPAD_UPGRADE_BLE_SEARCH_FAILED = "KEYPAD_UPGRADE_BLE_SEARCH_FAILED"

    //ble搜索成功
    const val KEYPAD_UPGRADE_BLE_FIND_DEVICE = "KEYPAD_UPGRADE_BLE_FIND_DEVICE"

    //ble搜索成功,但没有找到设备
    const val KEYPAD_UPGRADE_BLE_NOT_FIND_DEVICE = "KEYPAD_UPGRADE_BLE_NOT_FIND_DEVICE"

    //参数为空
    const val KEYPAD_PARAMETER_IS_EMPTY = "KEYPAD_PARAMETER_IS_EMPTY"

    //升级过程

    //进入升级过程
    const val KEYPAD_ENTER_UPGRADE_PROCESS = "KEYPAD_ENTER_UPGRADE_PROCESS"

    //下载文件验证检验失败
    const val KEYPAD_DOWNLOAD_FILE_VERIFICATION_FAILED = "KEYPAD_DOWNLOAD_FILE_VERIFICATION_FAILED"

    //下载文件请求超时
    const val KEYPAD_DOWNLOAD_FILE_TIMEOUT = "KEYPAD_DOWNLOAD_FILE_TIMEOUT"

    //ble搜索失败
    const val KEYPAD_DOWNLOAD_BLE_SEARCH_FAILED = "KEYPAD_DOWNLOAD_BLE_SEARCH_FAILED"

    //ota写入失败
    const val KEYPAD_UPGRADE_OTA_WRITE_FAILED = "KEYPAD_UPGRADE_OTA_WRITE_FAILED"

    /**
     * The object-wide lock makes check-and-create atomic, so concurrent first calls build a single
     * delegate. Both check helpers share this same lock.
     */
    @Synchronized
    private fun checkKeyPadDelegateNull() {
        if (mDelegate == null) {
            mDelegate = KeyPadDelegate(KeyPadRequestImpl())
        }
    }

    /**
     * Never touches mDelegate, so OTA and scan calls alone never create the request delegate.
     */
    @Synchronized
    private fun checkKeyPadOtaDelegateNull() {
        if (mOtaDelegate == null) {
            mOtaDelegate = KeyPadOtaDelegate(KeyPadOtaRequestImpl())
        }
    }

    /**
     * 取消网络请求（目前只确保代理已创建）
     */
    @JvmStatic
    fun cancelRequest() {
        // Only the request delegate is touched; the OTA delegate and any running upgrade are left
        // as they are, see stopUpgradeProcess.
        checkKeyPadDelegateNull()
    }

    /**
     * 查询密码列表
     * @param mac String 通讯标识
     * @param passwordType String 密码类型：0长期密码，1单次密码，2期限密码
     * @param dataType String 数据类型：0默认，1强制
     * @param block [BaseTResp<List<KeypadQueryPasswordListModel>>?] 请求后级联的操作回调
     * @return Unit
     */
    @JvmStatic
    fun kayPadQueryPasswordList(
        mac: String,
        passwordType: String,
        dataType: String,
        block: (BaseTResp<List<KeypadQueryPasswordListModel>>?) -> Unit
    ) {
        checkKeyPadDelegateNull()
        // The safe call covers mDelegate being set to null from outside between the check and
        // here. In that case nothing is sent and block is never invoked, so a caller waiting on it
        // gets no answer.
        mDelegate?.kayPadQueryPasswordList(mac, passwordType, dataType, block)
    }

    /**
     * 键盘发送录入指纹的命令 kayPadSendFingerEnterCmd
     * @param mac String 通讯标识
     * @param lockDevicePid String 锁PID
     * @param gatewayId String 网关ID
     * @param block Function3<[@kotlin.ParameterName] Int, [@kotlin.ParameterName] String, [@kotlin.ParameterName] String, Unit> ?>?
     * @return Unit
     */
    @JvmStatic
    fun kayPadSendFingerEnterCmd(
        mac: String,
        lockDevicePid: String,
        gatewayId: String,
        block: ((ret: Int, errCode: String?, desc: String?) -> Unit)
    ) {
        checkKeyPadDelegateNull()
        // Nothing here waits, retries or applies a timeout; any of that comes from the delegate.
        mDelegate?.kayPadSendFingerEnterCmd(mac, lockDevicePid, gatewayId, block)
    }

    /**
     * keyPadAddFingerPrint
     * @param mac String 通讯标识
     * @param nickName String 名字
     * @param fbType String 指纹
     * @param fbId String 指纹id
     * @param gatewayId String 网关id
     * @param block Function3<[@kotlin.ParameterName] String?, [@kotlin.ParameterName] String?, [@kotlin.ParameterName] String?, Unit> ?>?
     * @return Unit
     */
    @JvmStatic
    fun keyPadAddFingerPrint(
        mac: String,
        nickName: String,
        fbType: String,
        fbId: String,
        gatewayId: String,
        block: ((errCode: String?, desc: String?, bid: String?) -> Unit)
    ) {
        checkKeyPadDelegateNull()
        mDelegate?.keyPadAddFingerPrint(mac, nickName, fbType, fbId, gatewayId, block)
    }

    /**
     * keyPadAddPasswordToHub
     * @param password String 密码
     * @param mac String 通讯标识
     * @param passwordType String 密码类型
     * @param passwordName String 密码nickName
     * @param dataType String 数据类型
     * @param startTime Long 开始时间
     * @param endTime Long 结束时间
     * @param maxTimes Int 最大次数
     * @param lockDevicePid String 锁PID
     * @param block Function2<[@kotlin.ParameterName] String?, [@kotlin.ParameterName]
     * String?, Unit> ?
     */
    @JvmStatic
    fun keyPadAddPasswordToHub(
        password: String,
        mac: String,
        passwordType: String,
        passwordName: String,
        dataType: String,
        startTime: Long,
        endTime: Long,
        maxTimes: Int,
        lockDevicePid: String,
        block: ((errCode: String?, desc: String?) -> Unit)
    ) {
        checkKeyPadDelegateNull()
        // All ten arguments go through in the same order without any checks. Empty strings, a
        // startTime after endTime or a zero maxTimes reach the delegate unchanged.
        mDelegate?.keyPadAddPasswordToHub(
            password,
            mac,
            passwordType,
            passwordName,
            dataType,
            startTime,
            endTime,
            maxTimes,
            lockDevicePid,
            block
        )
    }

    /**
     * keyPadCheckOtaUpdate
     * @param mac String 通讯标识
     * @param version String 版本
     * @param email String 邮箱
     * @param mobile String 手机号
     * @param lang String 语言
     * @param block Function1<[@kotlin.ParameterName] FirmwareUpdateResp?, Unit> ?>
     * @return Unit
     */
    @JvmStatic
    fun keyPadCheckOtaUpdate(
        mac: String,
        version: String,
        email: String,
        mobile: String,
        lang: String,
        block: (FirmwareUpdateResp?) -> Unit
    ) {
        checkKeyPadOtaDelegateNull()
        // The update check uses the OTA delegate, not the one behind the password and fingerprint
        // calls.
        mOtaDelegate?.keyPadCheckOtaUpdate(mac, version, email, mobile, lang, block)
    }

    /**
     * keyPadContinueFingerprintEntry
     * @param mac String 通讯标识
     * @param lockDevicePid String 锁PID
     * @param gatewayId String网关ID
     * @return Unit
     */
    @JvmStatic
    fun keyPadContinueFingerprintEntry(
        mac: String,
        lockDevicePid: String,
        gatewayId: String
    ) {
        checkKeyPadDelegateNull()
        // No callback is taken, so the caller gets no result from this call.
        mDelegate?.keyPadContinueFingerprintEntry(mac, lockDevicePid, gatewayId)
    }

    /**
     * 更新键盘名称
     * @param pid String 设备PID
     * @param deviceName String 设备名称
     * @param block Function1<[@kotlin.ParameterName] BaseTResp<String>?, Unit> ?>
     * @return Unit
     */
    @JvmStatic
    fun keyPadDoDevNameSet(pid: String, deviceName: String, block: (BaseTResp<String>?) -> Unit) {
        checkKeyPadDelegateNull()
        mDelegate?.keyPadDoDevNameSet(pid, deviceName, block)
    }

    /**
     * keyPadDownloadAndUpgradeProcess
     * @param context Context 上下文
     * @param model FirmwareUpdateResp Bean
     * @param mac String 通讯标识
     * @param processBlock Function3<[@kotlin.ParameterName] Int, [@kotlin.ParameterName] Boolean?, [@kotlin.ParameterName]
     * Int?, Unit> ?
     * @param resultBlock Function1<[@kotlin.ParameterName] String?, Unit> ?
     * @return Unit
     */
    @JvmStatic
    fun keyPadDownloadAndUpgradeProcess(
        context: Context,
        model: FirmwareUpdateResp,
        mac: String, processBlock: (step: Int, progressChanged: Boolean, progress: Int) -> Unit,
        resultBlock: (result: String) -> Unit
    ) {
        checkKeyPadOtaDelegateNull()
        mOtaDelegate?.keyPadDownloadAndUpgradeProcess(context, model, mac, processBlock, resultBlock)
    }

    /**
     * 退出指纹录入
     * @param mac String 通讯标识
     * @param gatewayId String 网关ID
     * @param block Function1<[@kotlin.ParameterName] BaseTResp<KeypadMoveDownward>?, Unit> ?>
     * @return Unit
     */
    @JvmStatic
    fun keyPadExitFingerprintEntry(
        mac: String, gatewayId: String,
        block: (BaseTResp<KeypadMoveDownward?>) -> Unit
    ) {
        checkKeyPadDelegateNull()
        // Exit is sent as a moves-downward command with the literal "1", the same value as
        // SUBCMD_STOP_FINGER_INPUT.
        mDelegate?.keyPadSendMovesDownward(mac, gatewayId, "1", block)
    }

    /**
     * 初始化键盘扫描注册器
     * @param context Context 上下文
     * @param block Function1<[@kotlin.ParameterName] ScanResult?, Unit> ?
     * @return Unit
     */
    @JvmStatic
    fun keyPadInitializeRegister(context: Context, block: (ScanResult?) -> Unit) {
        checkKeyPadOtaDelegateNull()
        // Registration here and its removal in keyPadUnInitializeRegister both run on the OTA
        // delegate; block accepts a null ScanResult.
        mOtaDelegate?.initializeRegister(context, block)
    }

    /**
     * KeyPad管理指纹密码
     * @param deviceMac String 公共mac
     * @param fbIdPid String
     * @param operateType String 0删除，2改名，3改默认
     * @param type String 操作类型，operateType＝2或operateType＝3时传入，1指纹类型，2密码类型
     * @param nickname String 昵称
     * @param block Function2<[@kotlin.ParameterName] String?, [@kotlin.ParameterName]
     * String?, Unit> ?
     * @return Unit
     */
    @JvmStatic
    fun keyPadManageFingerprintOrPassword(
        deviceMac: String,
        fbIdPid: String,
        operateType: String,
        type: String,
        nickname: String,
        block: ((errCode: String?, desc: String?) -> Unit)
    ) {
        checkKeyPadDelegateNull()
        // Both operateType and type are forwarded as strings. Per the doc above, type only matters
        // for operateType 2 or 3, yet it is still sent unchanged for 0.
        mDelegate?.keyPadManageFingerprintOrPassword(deviceMac, fbIdPid, operateType, type, nickname, block)
    }

    /**
     * 强制解绑网关和键盘
     * @param lockPid String 当前锁PID
     * @param keypadMac String  键盘的Mac
     * @param block Function1<[@kotlin.ParameterName] BaseTResp<String>?, Unit> ?
     * @return Unit
     */
    @JvmStatic
    fun keyPadMandatoryUnBindGatewayAndMac(
        lockPid: String,
        keypadMac: String,
        block: (BaseTResp<String>?) -> Unit
    ) {
        checkKeyPadDelegateNull()
        // The forced unbind takes only the lock PID and keypad MAC, with no hub MAC, unlike
        // keyPadUnBindGatewayAndMac.
        mDelegate?.keyPadMandatoryUnBindGatewayAndMac(lockPid, keypadMac, block)
    }

    /**
     * keyPadQueryDeviceInfo
     * @param pid String 设备Pid
     * @param block Function1<[@kotlin.ParameterName] BaseTResp<DeviceRemoteStausModel>?, Unit> ?>
     * @return Unit
     */
    @JvmStatic
    fun keyPadQueryDeviceInfo(pid: String, block: (BaseTResp<DeviceRemoteStausModel>?) -> Unit) {
        checkKeyPadDelegateNull()
        mDelegate?.keyPadQueryDeviceInfo(pid, block)
    }

    /**
     * 释放键盘资源
     *
     */
    @JvmStatic
    fun keyPadReleaseResources() {
        checkKeyPadDelegateNull()
        // mDelegate is not cleared afterwards, so later calls reuse the same delegate. Calling
        // this before any other call first creates a delegate just to release it.
        mDelegate?.keyPadReleaseResources()
    }

    /**
     * keyPadSendEnterIntoOTA
     * @param mac String 通讯标识
     * @param gatewayId String 网关ID
     * @param firmwareVersion String firmwareVersion
     * @param timeout Long 超时时间
     * @param block Function1<[@kotlin.ParameterName] BaseTResp<KeypadResponseStatus>?, Unit> ?>
     * @return Unit
     */
    @JvmStatic
    fun keyPadSendEnterIntoOTA(
        mac: String,
        gatewayId: String,
        firmwareVersion: String,
        timeout: Long,
        block: (BaseTResp<KeypadResponseStatus>?) -> Unit
    ) {
        checkKeyPadOtaDelegateNull()
        // The caller's timeout is passed through as given; this helper applies none of its own.
        mOtaDelegate?.keyPadSendEnterIntoOTA(mac, gatewayId, firmwareVersion, timeout, block)
    }

    /**
     * keyPadSendEnterIntoOTAImprove
     * @param mac String 通讯标识
     * @param gatewayId String 网关ID
     * @param firmwareVersion String firmwareVersion 服务端下发的firmwareVersion，同时也是扫描蓝牙匹配mac地址下发成功后是否需要发送一次便捷绑定
     * @param timeout Long 超时时间
     * @param block Function1<[@kotlin.ParameterName] BaseTResp<KeypadResponseStatus>?, Unit> ?>
     * @param msgBlock Function2<[@kotlin.ParameterName] String?, [@kotlin.ParameterName] String?, Unit> ?
     * @return Unit
     */
    @JvmStatic
    fun keyPadSendEnterIntoOTAImprove(
        mac: String,
        gatewayId: String,
        firmwareVersion: String,
        timeout: Long,
        block: (BaseTResp<KeypadResponseStatus>?) -> Unit,
        msgBlock: (errCode: String?, param: String?) -> Unit
    ) {
        checkKeyPadOtaDelegateNull()
        // Unlike keyPadSendEnterIntoOTA, this variant also reports through msgBlock with an error
        // code and a parameter.
        mOtaDelegate?.keyPadSendEnterIntoOTAImprove(mac, gatewayId, firmwareVersion, timeout, block, msgBlock)
    }

    /**
     * keyPadSendQueryAndSetParamProperties
     * @param mac String 通讯标识
     * @param gatewayId String 网关ID
     * @param attrType String 属性类型
     * @param param String 参数
     * @param block Function2<[@kotlin.ParameterName] String?, [@kotlin.ParameterName] String?, Unit> ?
     * @return Unit
     */
    @JvmStatic
    fun keyPadSendQueryAndSetParamProperties(
        mac: String,
        gatewayId: String,
        attrType: String,
        param: String,
        block: (errCode: String?, desc: String?) -> Unit
    ) {
        checkKeyPadDelegateNull()
        mDelegate?.keyPadSendQueryAndSetParamProperties(mac, gatewayId, attrType, param, block)
    }

    /**
     * 解绑mac和gateway
     * @param lockPid String 当前锁PID
     * @param hubMac String  网关的Mac
     * @param keypadMac String  键盘的Mac
     * @param executeKeyBlock Function1<[@kotlin.ParameterName] String?, Unit> ?
     * @param block Function2<[@kotlin.ParameterName] String?, [@kotlin.ParameterName]
     * String?, Unit> ?
     */
    @JvmStatic
    fun keyPadUnBindGatewayAndMac(
        lockPid: String,
        hubMac: String, keypadMac: String, executeKeyBlock: (errCode: String?) -> Unit,
        block: (errCode: String?, desc: String?) -> Unit
    ) {
        checkKeyPadDelegateNull()
        // The two callbacks are handed over separately, and each reports its own errCode.
        mDelegate?.keyPadUnBindGatewayAndMac(lockPid, hubMac, keypadMac, executeKeyBlock, block)
    }

    /**
     * 减注册器
     */
    @JvmStatic
    fun keyPadUnInitializeRegister() {
        checkKeyPadOtaDelegateNull()
        // Calling this with no prior registration still creates the OTA delegate first and then
        // unregisters on it.
        mOtaDelegate?.unInitializeRegister()
    }

    /**
     * @description 更新首页显示开关
     * @param pid String 设备PID
     * @param homepage String 1是显示，0是不显示
     * @return Unit
     */
    @JvmStatic
    fun keyPadUpdateDeviceShowStatus(
        pid: String,
        homepage: String,
        block: (BaseTResp<String>?) -> Unit
    ) {
        checkKeyPadDelegateNull()
        // homepage is sent as given; only "1" and "0" are documented.
        mDelegate?.keyPadUpdateDeviceShowStatus(pid, homepage, block)
    }

    /**
     * 更新鉴权（密码和指纹）名称
     * @param pid String 设备pid
     * @param nickName String 新的名称
     * @param fbType String 指纹1，密码2
     * @param block Function2<[@kotlin.ParameterName] String?, [@kotlin.ParameterName]
     * String?, Unit> ?
     */
    @JvmStatic
    fun keyPadUpdateFbName(
        pid: String,
        nickName: String,
        fbType: String,
        block: ((errCode: String?, desc: String?) -> Unit)
    ) {
        checkKeyPadDelegateNull()
        mDelegate?.keyPadUpdateFbName(pid, nickName, fbType, block)
    }

    /**
     * 注册一个广播接收处理处理键盘发送放在广播里面的OTA
     * @param context Context 上下文
     * @param mac String 通讯标识
     */
    @JvmStatic
    fun searchKeypadOtaBroadcast(context: Context, mac: String, block: (Boolean) -> Unit) {
        checkKeyPadOtaDelegateNull()
        mOtaDelegate?.searchKeypadOtaBroadcast(context, mac, block)
    }

    /**
     * stopCheckKeypadEnterOtaMode
     */
    @JvmStatic
    fun stopCheckKeypadEnterOtaMode() {
        checkKeyPadOtaDelegateNull()
        // Like the other stop calls, this builds the OTA delegate if none exists instead of
        // returning early.
        mOtaDelegate?.stopCheckKeypadEnterOtaMode()
    }

    /**
     * stopUpgradeProcess
     */
    @JvmStatic
    fun stopUpgradeProcess() {
        checkKeyPadOtaDelegateNull()
        mOtaDelegate?.stopUpgradeProcess()
    }


    /**
     * 获取设置的键用途 type =1：自定义键 type =2：布防键 type =3:撤防键
     *
     * @return Unit
     */
    fun keyPadGetHomeKeyFunction(
        keypadMac: String,
        block: (BaseTResp<FingerPrintScopeOfUseModel>?) -> Unit
    ) {
        // Not @JvmStatic, unlike the other entry points, so Java must call it through
        // KeypadHelper.INSTANCE.
        checkKeyPadDelegateNull()
        mDelegate?.keyPadGetHomeKeyFunction(keypadMac, block)
    }

    /**
     * 修改设置的键用途 type =1：自定义键 type =2：布防键 type =3:撤防键
     * @return Unit
     */
    fun keyPadUpdateHomeKeyFunction(
        keypadMac: String,
        defendedSwitch: String,
        undefendedSwitch: String,
        block: ((type: String, msg: String?) -> Unit)
    ) {
        checkKeyPadDelegateNull()
        // Also not @JvmStatic, so Java needs KeypadHelper.INSTANCE here too. Both switch values
        // are passed on unchecked.
        mDelegate?.keyPadUpdateHomeKeyFunction(
            keypadMac,
            defendedSwitch,
            undefendedSwitch,
            block
        )
    }
}
