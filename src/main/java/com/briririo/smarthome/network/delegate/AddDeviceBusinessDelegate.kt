/*
 * Implements AddDeviceService by handing each of its three requests, with the same parameter map,
 * to the wrapped deviceService. Callers get back that service's own Retrofit Call objects, which
 * they still have to execute or enqueue themselves.
 */
package com.briririo.smarthome.network.delegate

import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceModel
import com.briririo.smarthome.network.api.AddDeviceService
import retrofit2.Call

class AddDeviceBusinessDelegate(private val deviceService: AddDeviceService) : AddDeviceService {
    override fun getApplyBindSession(requestParams: Map<String, String>): Call<BaseTResp<String>> {
        return deviceService.getApplyBindSession(requestParams)
    }

    override fun doBindDevice(requestParams: Map<String, String>): Call<BaseTResp<DeviceModel>> {
        return deviceService.doBindDevice(requestParams)
    }

    override fun getApplyBindResult(requestParams: Map<String, String>): Call<BaseTResp<DeviceModel>> {
        return deviceService.getApplyBindResult(requestParams)
    }
}
