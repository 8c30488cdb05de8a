/*
 * Routes every KeyPadService request through one service object from BriririoHttp, held for the
 * life of the proxy. Data flows one way: the caller's parameter map goes in and the Retrofit Call
 * comes back unstarted. Execution, threading, retries and error handling therefore all belong to
 * the caller. Because a Retrofit Call runs once, a caller retrying a request must clone it or call
 * the method again. Nothing here orders the calls, so any required sequence between them is kept
 * by the callers.
 */
package app.network

import com.briririo.api.lab.BriririoHttp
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
 * Follows the same pattern as FingerPrintApiProxy. Each override passes the caller's map to the
 * BriririoHttp-built KeyPadService and returns its Call without running or inspecting it.
 */
class KeyPadApiProxy : KeyPadService {

    /**
     * Built in the constructor, so each KeyPadApiProxy instance asks BriririoHttp for its own service
     * object.
     */
    private val keyPadService =
        BriririoHttp.getInstance().create(
            KeyPadService::class.java
        )
    /**
     * The payload is nullable, so a response can carry no KeypadCheckBindStatusBean even when the
     * wrapper itself is present. The same holds for every method below whose type argument ends in
     * a question mark.
     */
    override fun checkBindStatus(parameter: MutableMap<String, String>): Call<BaseTResp<KeypadCheckBindStatusBean?>> {
        return keyPadService.checkBindStatus(parameter)
    }

    override fun manageFingerprintOrPassword(
        parameter: MutableMap<String, String>
    ): Call<BaseTResp<String>> {
        return keyPadService.manageFingerprintOrPassword(parameter)
    }

    override fun queryDoorbellInfo(parameter: MutableMap<String, String>): Call<BaseTResp<DeviceRemoteStausModel?>> {
        return keyPadService.queryDoorbellInfo(parameter)
    }

    /**
     * This is one of several methods whose response comes wrapped in BaseResult instead of
     * BaseTResp. The wrapper is fixed by KeyPadService, so callers unpack the two families
     * differently.
     */
    override fun queryKeypadInfo(parameter: MutableMap<String, String>): Call<BaseResult<KeypadDeviceInfoBean?>> {
        return keyPadService.queryKeypadInfo(parameter)
    }

    override fun sendDataToHub(parameter: MutableMap<String, String>): Call<BaseResult<String>> {
        return keyPadService.sendDataToHub(parameter)
    }

    override fun queryPasswordList(parameter: MutableMap<String, String>): Call<BaseTResp<List<KeypadQueryPasswordListModel>>> {
        return keyPadService.queryPasswordList(parameter)
    }

    override fun addPassword(parameter: MutableMap<String, String>): Call<BaseResult<String>> {
        return keyPadService.addPassword(parameter)
    }

    /**
     * Both this and getResponseStatusByMsgId yield KeypadResponseStatus?, but this one wraps it in
     * BaseResult and the other in BaseTResp. Code that handles both must therefore read two
     * wrapper types.
     */
    override fun queryPassThroughResult(parameter: MutableMap<String, String>): Call<BaseResult<KeypadResponseStatus?>> {
        return keyPadService.queryPassThroughResult(parameter)
    }

    override fun sendSlaveSearchToGateway(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return keyPadService.sendSlaveSearchToGateway(parameter)
    }

    override fun queryFbInputProgress(parameter: MutableMap<String, String>): Call<BaseTResp<KeypadFingerProgressModel?>> {
        return keyPadService.queryFbInputProgress(parameter)
    }

    /**
     * resetGateway and getUnbindStatus share the exact return type BaseResult<DeviceModel?>, while
     * queryDeviceInfo returns the same model inside BaseTResp.
     */
    override fun resetGateway(parameter: MutableMap<String, String>): Call<BaseResult<DeviceModel?>> {
        return keyPadService.resetGateway(parameter)
    }

    override fun getUnbindStatus(parameter: MutableMap<String, String>): Call<BaseResult<DeviceModel?>> {
        return keyPadService.getUnbindStatus(parameter)
    }

    /**
     * This call returns a KeypadUnbindGateway? payload, whereas mandatoryUnBindGatewayAndMac just
     * below returns only a String?.
     */
    override fun unBindGatewayAndMac(parameter: MutableMap<String, String>): Call<BaseTResp<KeypadUnbindGateway?>> {
        return keyPadService.unBindGatewayAndMac(parameter)
    }

    override fun mandatoryUnBindGatewayAndMac(parameter: MutableMap<String, String>): Call<BaseTResp<String?>> {
        return keyPadService.mandatoryUnBindGatewayAndMac(parameter)
    }

    /**
     * Within this get/update pair the wrappers differ: the read comes back as BaseTResp<String>,
     * the update as BaseResult<String>.
     */
    override fun getOTAFlag(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return keyPadService.getOTAFlag(parameter)
    }

    override fun updateOTAFlag(parameter: MutableMap<String, String>): Call<BaseResult<String>> {
        return keyPadService.updateOTAFlag(parameter)
    }

    /**
     * This yields FingerPrintScopeOfUseModel, the same model FingerPrintService.getFbScope
     * returns, so code that reads that model works on both responses.
     */
    override fun getHomeKeyFunction(parameter: MutableMap<String, String>): Call<BaseTResp<FingerPrintScopeOfUseModel>> {
        return keyPadService.getHomeKeyFunction(parameter)
    }

    override fun updateHomeKeyFunction(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return keyPadService.updateHomeKeyFunction(parameter)
    }

    /**
     * sendAddPassword and sendAddTempPassword, like addPassword, return BaseResult<String>, while
     * addPasswordToHub returns BaseTResp<String?>.
     */
    override fun sendAddPassword(parameter: MutableMap<String, String>): Call<BaseResult<String>> {
        return keyPadService.sendAddPassword(parameter)
    }

    override fun sendAddTempPassword(parameter: MutableMap<String, String>): Call<BaseResult<String>> {
        return keyPadService.sendAddTempPassword(parameter)
    }

    override fun getResponseStatusByMsgId(parameter: MutableMap<String, String>): Call<BaseTResp<KeypadResponseStatus?>> {
        return keyPadService.getResponseStatusByMsgId(parameter)
    }

    override fun queryDeviceInfo(parameter: MutableMap<String, String>): Call<BaseTResp<DeviceModel?>> {
        return keyPadService.queryDeviceInfo(parameter)
    }

    /**
     * This has the same signature as FingerPrintApiProxy.addFingerPrint but forwards to
     * KeyPadService rather than FingerPrintService, so the proxy a caller holds decides which
     * service receives the request.
     */
    override fun addFingerPrint(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return keyPadService.addFingerPrint(parameter)
    }

    override fun sendMovesDownward(parameter: MutableMap<String, String>): Call<BaseTResp<KeypadMoveDownward?>> {
        return keyPadService.sendMovesDownward(parameter)
    }

    override fun doGetVerifyCodeReq(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return keyPadService.doGetVerifyCodeReq(parameter)
    }

    override fun sendQueryAndSetParamProperties(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return keyPadService.sendQueryAndSetParamProperties(parameter)
    }

    override fun sendFingerEnterCmd(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return keyPadService.sendFingerEnterCmd(parameter)
    }

    override fun addPasswordToHub(parameter: MutableMap<String, String>): Call<BaseTResp<String?>> {
        return keyPadService.addPasswordToHub(parameter)
    }

    override fun queryLockOfflineKey(parameter: MutableMap<String, String>): Call<BaseTResp<List<SLGenKeyModel>>> {
        return keyPadService.queryLockOfflineKey(parameter)
    }

    /**
     * Adding a method to KeyPadService needs a matching override here, since the class must
     * implement every abstract member of the interface.
     */
    override fun sendEnterIntoOTA(parameter: MutableMap<String, String>): Call<BaseTResp<String>> {
        return keyPadService.sendEnterIntoOTA(parameter)
    }
}
