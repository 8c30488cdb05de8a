/*
 * Forwards each add-device request to a service object built by BriririoHttp.getInstance().create
 * for the AddDeviceService interface. It returns that object's retrofit2.Call unchanged, so the
 * caller decides when and how to run it.
 */
package app.network

import com.briririo.api.lab.BriririoHttp
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceModel
import com.briririo.smarthome.network.api.AddDeviceService

class AddDeviceServiceImpl : AddDeviceService {

    @JvmField
    val delegate :AddDeviceService=
        BriririoHttp.getInstance().create(AddDeviceService::class.java)

    override fun doBindDevice(requestParams: Map<String, String>):retrofit2.Call<BaseTResp<DeviceModel>>{
        return delegate.doBindDevice(requestParams)
    }


    override fun getApplyBindResult(requestParams: Map<String, String>): retrofit2.Call<BaseTResp<DeviceModel>> {
        return delegate.getApplyBindResult(requestParams)
    }

    override fun getApplyBindSession(requestParams: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.getApplyBindSession(requestParams)
    }

}
