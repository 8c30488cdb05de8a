/*
 * Forwards each FingerPrintService method to a wrapped FingerPrintService, passing on the same
 * parameter map and returning that service's Retrofit Call unchanged. No request is sent here. The
 * caller runs the returned Call with execute or enqueue, and a Call runs only once, so a retry
 * needs clone. The class keeps no state besides the wrapped service. It adds no caching,
 * validation or threading.
 */
package com.briririo.smarthome.network.delegate

import com.briririo.smarthome.data.AegisBindStatusModel
import com.briririo.smarthome.data.BaseResult
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DoorbellBindStatusModel
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel
import com.briririo.smarthome.data.FingerSettingItemModel
import com.briririo.smarthome.data.QueryDbInfoModel
import com.briririo.smarthome.network.api.FingerPrintService

import retrofit2.Call

/**
 * The constructor argument is the only field. The class itself implements FingerPrintService, so
 * wrapping another delegate only adds one more forwarding layer.
 */
class FingerPrintDelegate(private val deviceService: FingerPrintService) : FingerPrintService {

    override fun addFingerPrint(parameter: Map<String, String>): Call<BaseTResp<String>> =
        deviceService.addFingerPrint(parameter)

    /**
     * getFbScope returns a FingerPrintScopeOfUseModel, while updateFbScope returns only a String.
     * Reading the scope after an update therefore needs a separate getFbScope call.
     */
    override fun getFbScope(parameter: Map<String, String>): Call<BaseTResp<FingerPrintScopeOfUseModel>> =
        deviceService.getFbScope(parameter)

    override fun updateFbScope(parameter: Map<String, String>): Call<BaseTResp<String>> =
        deviceService.updateFbScope(parameter)

    override fun updateFbName(parameter: Map<String, String>): Call<BaseTResp<String>> =
        deviceService.updateFbName(parameter)

    override fun unbindFbDevice(parameter: Map<String, String>): Call<BaseTResp<String>> =
        deviceService.unbindFbDevice(parameter)

    /**
     * queryDbInfoByMac, fbDeviceList, fbRestart and batchDelFb return BaseResult instead of
     * BaseTResp. Callers must unwrap these responses with that other envelope type.
     */
    override fun queryDbInfoByMac(parameter: Map<String, String>): Call<BaseResult<QueryDbInfoModel>> =
        deviceService.queryDbInfoByMac(parameter)

    override fun fbDeviceList(parameter: Map<String, String>): Call<BaseResult<FingerSettingItemModel>> =
        deviceService.fbDeviceList(parameter)


    override fun fbRestart(parameter: Map<String, String>): Call<BaseResult<String>> =
        deviceService.fbRestart(parameter)

    override fun batchDelFb(parameter: Map<String, String>): Call<BaseResult<String>> =
        deviceService.batchDelFb(parameter)

    override fun checkDoorBellBindStatus(parameter: Map<String, String>): Call<BaseTResp<DoorbellBindStatusModel>> =
        deviceService.checkDoorBellBindStatus(parameter)

    /**
     * checkLockBindStatus is the only method here whose payload is a List. The list comes straight
     * from the wrapped service, with no filtering or sorting.
     */
    override fun checkLockBindStatus(parameter: Map<String, String>): Call<BaseTResp<List<AegisBindStatusModel>>> =
        deviceService.checkLockBindStatus(parameter)

    override fun bindFingerPrint(parameter: Map<String, String>): Call<BaseTResp<String>> =
        deviceService.bindFingerPrint(parameter)

    override fun bindLinkageLockByDoorbell(parameter: Map<String, String>): Call<BaseTResp<String>> =
        deviceService.bindLinkageLockByDoorbell(parameter)

    override fun unbindLinkageLockByDoorbell(parameter: Map<String, String>): Call<BaseTResp<String>> =
        deviceService.unbindLinkageLockByDoorbell(parameter)

}
