/*
 * Forwards each KeyPadService method to the wrapped KeyPadService, handing on the same parameter
 * map and returning its Retrofit Call unchanged. The class never reads or edits the map, so keys
 * and values must already be in the form the service expects. Nothing here sends a request or
 * keeps state beyond the wrapped service. Callers run each returned Call once with execute or
 * enqueue, and a retry needs clone. The order in which the status, unbind or OTA calls are made is
 * left entirely to callers.
 */
package com.briririo.smarthome.network.delegate

import com.briririo.smarthome.data.BaseResult
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceModel
import com.briririo.smarthome.data.DeviceRemoteStausModel
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel
import com.briririo.smarthome.data.KeypadCheckBindStatusBean
import com.briririo.smarthome.data.KeypadDeviceInfoBean
import com.briririo.smarthome.data.KeypadFingerProgressModel
import com.briririo.smarthome.data.KeypadMoveDownward
import com.briririo.smarthome.data.KeypadQueryPasswordListModel
import com.briririo.smarthome.data.KeypadResponseStatus
import com.briririo.smarthome.data.KeypadUnbindGateway
import com.briririo.smarthome.data.SLGenKeyModel
import com.briririo.smarthome.network.api.KeyPadService

import retrofit2.Call

/**
 * The wrapped service is the only field, and every override calls the method of the same name on
 * it.
 */
class KeypadDelegate(private val service: KeyPadService) : KeyPadService {

    override fun checkBindStatus(parameter: Map<String, String>): Call<BaseTResp<KeypadCheckBindStatusBean>> =
        service.checkBindStatus(parameter)

    override fun queryDeviceInfo(parameter: Map<String, String>): Call<BaseTResp<DeviceModel>> =
        service.queryDeviceInfo(parameter)

    override fun sendMovesDownward(parameter: Map<String, String>): Call<BaseTResp<KeypadMoveDownward>> =
        service.sendMovesDownward(parameter)

    override fun sendQueryAndSetParamProperties(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.sendQueryAndSetParamProperties(parameter)

    /**
     * sendAddPassword, sendAddTempPassword and addPassword return BaseResult, while
     * addPasswordToHub returns BaseTResp. The envelope follows each interface declaration, so
     * swapping one call for a similarly named one changes the response type callers must handle.
     */
    override fun sendAddPassword(parameter: Map<String, String>): Call<BaseResult<String>> =
        service.sendAddPassword(parameter)

    override fun sendAddTempPassword(parameter: Map<String, String>): Call<BaseResult<String>> =
        service.sendAddTempPassword(parameter)

    override fun manageFingerprintOrPassword(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.manageFingerprintOrPassword(parameter)

    /**
     * queryPasswordList and queryLockOfflineKey wrap List payloads. The list arrives as the
     * wrapped service returns it, with no filtering or sorting here.
     */
    override fun queryPasswordList(parameter: Map<String, String>): Call<BaseTResp<List<KeypadQueryPasswordListModel>>> =
        service.queryPasswordList(parameter)

    override fun queryPassThroughResult(parameter: Map<String, String>): Call<BaseResult<KeypadResponseStatus>> =
        service.queryPassThroughResult(parameter)

    override fun queryLockOfflineKey(parameter: Map<String, String>): Call<BaseTResp<List<SLGenKeyModel>>> =
        service.queryLockOfflineKey(parameter)

    override fun addPassword(parameter: Map<String, String>): Call<BaseResult<String>> =
        service.addPassword(parameter)

    /**
     * getResponseStatusByMsgId carries the same KeypadResponseStatus payload as
     * queryPassThroughResult, but under BaseTResp instead of BaseResult.
     */
    override fun getResponseStatusByMsgId(parameter: Map<String, String>): Call<BaseTResp<KeypadResponseStatus>> =
        service.getResponseStatusByMsgId(parameter)

    override fun addFingerPrint(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.addFingerPrint(parameter)

    override fun queryFbInputProgress(parameter: Map<String, String>): Call<BaseTResp<KeypadFingerProgressModel>> =
        service.queryFbInputProgress(parameter)

    override fun sendSlaveSearchToGateway(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.sendSlaveSearchToGateway(parameter)

    /**
     * unBindGatewayAndMac returns a KeypadUnbindGateway payload, while
     * mandatoryUnBindGatewayAndMac returns only a String. Code switching between them must change
     * its response handling.
     */
    override fun unBindGatewayAndMac(parameter: Map<String, String>): Call<BaseTResp<KeypadUnbindGateway>> =
        service.unBindGatewayAndMac(parameter)

    override fun updateHomeKeyFunction(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.updateHomeKeyFunction(parameter)

    override fun getHomeKeyFunction(parameter: Map<String, String>): Call<BaseTResp<FingerPrintScopeOfUseModel>> =
        service.getHomeKeyFunction(parameter)

    override fun sendFingerEnterCmd(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.sendFingerEnterCmd(parameter)

    override fun mandatoryUnBindGatewayAndMac(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.mandatoryUnBindGatewayAndMac(parameter)

    /**
     * getUnbindStatus and resetGateway both return BaseResult carrying a DeviceModel.
     * queryDeviceInfo returns that same model under BaseTResp.
     */
    override fun getUnbindStatus(parameter: Map<String, String>): Call<BaseResult<DeviceModel>> =
        service.getUnbindStatus(parameter)

    override fun resetGateway(parameter: Map<String, String>): Call<BaseResult<DeviceModel>> =
        service.resetGateway(parameter)

    /**
     * getOTAFlag returns BaseTResp and updateOTAFlag returns BaseResult, so reading and updating
     * the flag use different envelopes.
     */
    override fun getOTAFlag(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.getOTAFlag(parameter)

    override fun updateOTAFlag(parameter: Map<String, String>): Call<BaseResult<String>> =
        service.updateOTAFlag(parameter)

    override fun sendDataToHub(parameter: Map<String, String>): Call<BaseResult<String>> =
        service.sendDataToHub(parameter)

    override fun addPasswordToHub(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.addPasswordToHub(parameter)

    override fun sendEnterIntoOTA(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.sendEnterIntoOTA(parameter)

    override fun doGetVerifyCodeReq(parameter: Map<String, String>): Call<BaseTResp<String>> =
        service.doGetVerifyCodeReq(parameter)
    /**
     * queryKeypadInfo returns a KeypadDeviceInfoBean under BaseResult, while queryDoorbellInfo
     * returns a DeviceRemoteStausModel under BaseTResp.
     */
    override fun queryKeypadInfo(parameter: Map<String, String>): Call<BaseResult<KeypadDeviceInfoBean>> =
        service.queryKeypadInfo(parameter)

    override fun queryDoorbellInfo(parameter: Map<String, String>): Call<BaseTResp<DeviceRemoteStausModel>> =
        service.queryDoorbellInfo(parameter)
}
