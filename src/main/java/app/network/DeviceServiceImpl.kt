/*
 * Wraps a DeviceService instance created by BriririoHttp and forwards every call to it with the
 * same arguments, covering product lists, binding, cloud data, invitations and trial-service
 * requests. No method reads or changes the request maps or the responses. Each returns the
 * delegate's retrofit2.Call as it comes, so nothing runs until the caller uses execute or enqueue.
 * The class keeps no state besides the delegate, so separate instances differ only in which
 * service object they reach.
 */
package app.network

import com.briririo.api.lab.BriririoHttp
import com.briririo.smarthome.data.AWSAuthInfoModel
import com.briririo.smarthome.data.BaseResult
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.DeviceModel
import com.briririo.smarthome.data.ProductDictModel
import com.briririo.smarthome.data.SLFKAndOFKModel
import com.briririo.smarthome.data.SlIsBindModel
import com.briririo.smarthome.data.SubmitTrailServiceModel
import com.briririo.smarthome.data.TrailServiceModel
import com.briririo.smarthome.network.api.DeviceService

class DeviceServiceImpl : DeviceService {

    /**
     * Created when the wrapper is constructed, so each new DeviceServiceImpl holds a separate
     * service instance from BriririoHttp.
     */
    @JvmField
    val delegate :DeviceService = BriririoHttp.getInstance().create(DeviceService::class.java)


    /**
     * This two-argument form passes straight to the delegate's matching overload. It does not call
     * the three-argument version below with a null third value.
     */
    override fun getProductList(
        appVes: String,
        gatewayType: String
    ): retrofit2.Call<BaseTResp<List<ProductDictModel>>> = delegate.getProductList(appVes, gatewayType)


    /**
     * s may be null and is forwarded as given; no default is filled in here.
     */
    override fun getProductList(
        appVes: String,
        gatewayType: String,
        s: String?
    ): retrofit2.Call<BaseTResp<List<ProductDictModel>>> = delegate.getProductList(appVes, gatewayType, s)

    override fun awsAuthInterface(requestParams: Map<String, String>): retrofit2.Call<BaseTResp<AWSAuthInfoModel>> {
        return delegate.awsAuthInterface(requestParams)
    }

    override fun checkInvitation(requestParams: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.checkInvitation(requestParams)
    }

    override fun deleteCloudData(requestParams: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.deleteCloudData(requestParams)
    }

    /**
     * Unlike the String-valued maps elsewhere in this class, this takes Map<String, Any?> and
     * returns BaseResult rather than BaseTResp, as the interface declares it.
     */
    override fun deleteEvent(parameter: Map<String, Any?>): retrofit2.Call<BaseResult<Any?>> {
        return delegate.deleteEvent(parameter)
    }

    /**
     * Same signature as in AddDeviceServiceImpl, but it goes through this class's DeviceService
     * delegate, not the AddDeviceService one.
     */
    override fun doBindDevice(requestParams: Map<String, String>):retrofit2.Call<BaseTResp<DeviceModel>>{
        return delegate.doBindDevice(requestParams)
    }

    override fun doGetFirmwareKeyAndOfflineKey(requestParams: Map<String, String>): retrofit2.Call<BaseTResp<SLFKAndOFKModel>> {
        return delegate.doGetFirmwareKeyAndOfflineKey(requestParams)
    }

    override fun getAllDeviceByType(
        type: String,
        invitationFlag: String
    ): retrofit2.Call<BaseTResp<List<DeviceModel>>>{
        return delegate.getAllDeviceByType(type,invitationFlag)
    }

    override fun getApplyBindResult(requestParams: Map<String, String>): retrofit2.Call<BaseTResp<DeviceModel>> {
        return delegate.getApplyBindResult(requestParams)
    }

    override fun getApplyBindSession(requestParams: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.getApplyBindSession(requestParams)
    }

    override fun getCloudPlayerUrl(requestParams: Map<String, String>): retrofit2.Call<BaseTResp<String>> {
        return delegate.getCloudPlayerUrl(requestParams)
    }

    /**
     * getFamilyDevice and getPersonDevice return lists wrapped in BaseResult, while
     * getAllDeviceByType above uses BaseTResp, so callers must unwrap each accordingly.
     */
    override fun getFamilyDevice(requestParams: Map<String, String>): retrofit2.Call<BaseResult<List<DeviceModel>>> {
        return delegate.getFamilyDevice(requestParams)
    }

    override fun getPersonDevice(requestParams: Map<String, String>): retrofit2.Call<BaseResult<List<DeviceModel>>> {
        return delegate.getPersonDevice(requestParams)
    }

    /**
     * macAddress goes through as a single String argument, not inside a parameter map.
     */
    override fun queryLockIsBind(macAddress: String): retrofit2.Call<BaseTResp<SlIsBindModel>> {
        return delegate.queryLockIsBind(macAddress)
    }

    /**
     * The only method in this class with no parameters, so the call carries nothing from the
     * caller.
     */
    override fun queryTrailService(): retrofit2.Call<BaseTResp<TrailServiceModel>> {
        return delegate.queryTrailService()
    }

    override fun setDeviceModelName(
        pid: String,
        requestParams: Map<String, String>
    ): retrofit2.Call<BaseTResp<String>> {
        return delegate.setDeviceModelName(pid,requestParams)
    }

    override fun submitTrailService(parameter: Map<String, String>): retrofit2.Call<BaseTResp<SubmitTrailServiceModel>> {
        return delegate.submitTrailService(parameter)
    }
}
