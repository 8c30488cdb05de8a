/*
 * Wraps another KeyPadRequestInterface and routes each keypad request to it, so callers can hold
 * this class while the real work is done by whatever implementation was passed to the constructor.
 * Every override passes its arguments unchanged, in the same order, to the same-named method of
 * the wrapped instance, and hands over the caller's callback as is. Results, errors and when
 * callbacks fire therefore come entirely from that instance. The wrapped reference is the only
 * state kept, and this class adds no call-order rules of its own.
 */
package com.briririo.business.keypad.delegate

import com.briririo.business.keypad.interf.KeyPadRequestInterface
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceRemoteStausModel
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel
import com.briririo.smarthome.data.KeypadFingerProgressModel
import com.briririo.smarthome.data.KeypadMoveDownward
import com.briririo.smarthome.data.KeypadQueryPasswordListModel
import com.briririo.smarthome.data.KeypadResponseStatus

/**
 * The constructor argument is stored once in a val and never replaced, so every call made on one
 * KeyPadDelegate reaches the same implementation.
 */
class KeyPadDelegate(parseInterface: KeyPadRequestInterface) : KeyPadRequestInterface {

    /** 基类实现 */
    private val delegate: KeyPadRequestInterface = parseInterface

    /**
     * Takes no arguments and returns nothing; what is cancelled is decided by the wrapped
     * instance.
     */
    override fun cancelRequest() {
        delegate.cancelRequest()
    }

    override fun kayPadQueryPasswordList(
        mac: String,
        passwordType: String,
        dataType: String,
        block: (BaseTResp<List<KeypadQueryPasswordListModel>>) -> Unit
    ) {
        delegate.kayPadQueryPasswordList(mac, passwordType, dataType, block)
    }

    /**
     * Like cancelRequest, this only forwards; any cleanup happens in the wrapped instance.
     */
    override fun keyPadReleaseResources() {
        delegate.keyPadReleaseResources()
    }

    /**
     * The three-value callback is handed over as is, so its Int and two Strings mean whatever the
     * wrapped implementation reports.
     */
    override fun kayPadSendFingerEnterCmd(
        mac: String,
        lockDevicePid: String,
        gatewayId: String,
        block: (Int, String, String) -> Unit
    ) {
        delegate.kayPadSendFingerEnterCmd(mac, lockDevicePid, gatewayId, block)
    }

    /**
     * Nothing is cached here, so each progress query reaches the wrapped instance.
     */
    override fun keyPadQueryFbInputProgress(
        mac: String,
        block: (BaseTResp<KeypadFingerProgressModel?>) -> Unit
    ) {
        delegate.keyPadQueryFbInputProgress(mac, block)
    }

    override fun kayPadGetResponseStatusByMsgId(
        msgId: String,
        mac: String,
        block: (BaseTResp<KeypadResponseStatus?>) -> Unit
    ) {
        delegate.kayPadGetResponseStatusByMsgId(msgId, mac, block)
    }

    override fun keyPadAddFingerPrint(
        mac: String,
        nickName: String,
        fbType: String,
        fbId: String,
        gatewayId: String,
        block: (String, String, String) -> Unit
    ) {
        delegate.keyPadAddFingerPrint(mac, nickName, fbType, fbId, gatewayId, block)
    }

    /**
     * Along with cancelRequest and keyPadReleaseResources, this is one of only three methods here
     * without a callback, so no result comes back through this call.
     */
    override fun keyPadContinueFingerprintEntry(mac: String, lockDevicePid: String, gatewayId: String) {
        delegate.keyPadContinueFingerprintEntry(mac, lockDevicePid, gatewayId)
    }

    override fun keyPadDoDevNameSet(
        pid: String,
        deviceName: String,
        block: (BaseTResp<String>) -> Unit
    ) {
        delegate.keyPadDoDevNameSet(pid, deviceName, block)
    }

    override fun keyPadGetHomeKeyFunction(
        keypadMac: String,
        block: (BaseTResp<FingerPrintScopeOfUseModel>) -> Unit
    ) {
        delegate.keyPadGetHomeKeyFunction(keypadMac, block)
    }

    override fun keyPadMandatoryUnBindGatewayAndMac(
        lockPid: String,
        keypadMac: String,
        block: (BaseTResp<String>) -> Unit
    ) {
        delegate.keyPadMandatoryUnBindGatewayAndMac(lockPid, keypadMac, block)
    }

    override fun keyPadQueryDeviceInfo(
        deviceId: String,
        block: (BaseTResp<DeviceRemoteStausModel>) -> Unit
    ) {
        delegate.keyPadQueryDeviceInfo(deviceId, block)
    }

    /**
     * All ten arguments keep their positions; startTime and endTime are passed on without checking
     * that start comes before end.
     */
    override fun keyPadAddPasswordToHub(
        password: String,
        mac: String,
        passwordType: String,
        passwordName: String,
        dataType: String,
        startTime: Long,
        endTime: Long,
        status: Int,
        lockDevicePid: String,
        block: (String, String) -> Unit
    ) {
        delegate.keyPadAddPasswordToHub(
            password,
            mac,
            passwordType,
            passwordName,
            dataType,
            startTime,
            endTime,
            status,
            lockDevicePid,
            block
        )
    }

    override fun keyPadSendMovesDownward(
        mac: String,
        gatewayId: String,
        subCMD: String,
        block: (BaseTResp<KeypadMoveDownward?>) -> Unit
    ) {
        delegate.keyPadSendMovesDownward(mac, gatewayId, subCMD, block)
    }

    override fun keyPadSendQueryAndSetParamProperties(
        mac: String,
        gatewayId: String,
        attrType: String,
        param: String,
        block: (String, String) -> Unit
    ) {
        delegate.keyPadSendQueryAndSetParamProperties(mac, gatewayId, attrType, param, block)
    }

    /**
     * Two separate callbacks are passed, executeKeyBlock and block, in that order; which one is
     * called, and when, depends on the wrapped implementation.
     */
    override fun keyPadUnBindGatewayAndMac(
        lockPid: String,
        hubMac: String,
        keypadMac: String,
        executeKeyBlock: (String) -> Unit,
        block: (String, String) -> Unit
    ) {
        delegate.keyPadUnBindGatewayAndMac(lockPid, hubMac, keypadMac, executeKeyBlock, block)
    }

    override fun keyPadUpdateDeviceShowStatus(
        pid: String,
        homepage: String,
        block: (BaseTResp<String>) -> Unit
    ) {
        delegate.keyPadUpdateDeviceShowStatus(pid, homepage, block)
    }

    override fun keyPadUpdateFbName(
        pid: String,
        nickName: String,
        fbType: String,
        block: (String, String) -> Unit
    ) {
        delegate.keyPadUpdateFbName(pid, nickName, fbType, block)
    }

    /**
     * Both switch values are passed as Strings without conversion or checks on their content.
     */
    override fun keyPadUpdateHomeKeyFunction(
        keypadMac: String,
        defendedSwitch: String,
        undefendedSwitch: String,
        block: (String, String) -> Unit
    ) {
        delegate.keyPadUpdateHomeKeyFunction(keypadMac, defendedSwitch, undefendedSwitch, block)
    }

    /**
     * operateType and type are passed through without checks, so the wrapped instance decides
     * which operation runs on the fingerprint or password named by fbIdPid.
     */
    override fun keyPadManageFingerprintOrPassword(
        deviceMac: String,
        fbIdPid: String,
        operateType: String,
        type: String,
        nickname: String,
        block: (String, String) -> Unit
    ) {
        delegate.keyPadManageFingerprintOrPassword(
            deviceMac,
            fbIdPid,
            operateType,
            type,
            nickname,
            block
        )
    }
}
