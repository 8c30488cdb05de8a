/*
 * Implements DeviceService by forwarding every call to another DeviceService given at
 * construction, adding no logic of its own. Each method hands its arguments through unchanged and
 * returns the wrapped service's Call as is, so no request runs until the caller executes or
 * enqueues that Call. The endpoints cover product lists, cloud video auth and playback,
 * invitations, device binding and listing, lock keys and bind status, renaming and a cloud trial
 * offer. The only state is the wrapped service reference, fixed once during construction.
 */
package com.briririo.smarthome.network.delegate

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
import annotations.Secured
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The constructor parameter is not a property; init copies it into the private delegate field, and
 * every override reads that field.
 */
class DeviceBusinessDelegate(deviceService: DeviceService): DeviceService {

    /**
     * Assigned exactly once in init and never reassigned, so all calls on one instance reach the
     * same wrapped service.
     */
    private val delegate: DeviceService

    init {
        delegate = deviceService
    }

    /**
     * The two-argument overload forwards to the wrapped service's own two-argument form, with no
     * model code argument.
     */
    @Headers("Domain-Name: user_domain")
    @GET("api/rProd/getList")
    override fun getProductList(
        @Query("appVes") appVes: String,
        @Query("gatewayType") gatewayType: String
    ): Call<BaseTResp<List<ProductDictModel>>> {
        return delegate.getProductList(appVes, gatewayType)
    }

    @Headers("Domain-Name: user_domain")
    @GET("api/rProd/getList")
    override fun getProductList(
        @Query("appVes") appVes: String,
        @Query("gatewayType") gatewayType: String,
        @Query("modelCode") modelCode: String?
    ): Call<BaseTResp<List<ProductDictModel>>> {
        return delegate.getProductList(appVes, gatewayType, modelCode)
    }

    /**
     * The whole map is forwarded as the form body; each entry becomes one form field.
     */
    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/awsAuth/videoGetAuth")
    override fun awsAuthInterface(@FieldMap requestParams: Map<String, String>) : Call<BaseTResp<AWSAuthInfoModel>> {
        return delegate.awsAuthInterface(requestParams)
    }

    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdevice/checkInvitation")
    override fun checkInvitation(@FieldMap requestParams: Map<String, String>): Call<BaseTResp<String>> {
        return delegate.checkInvitation(requestParams)
    }

    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/ipcdata/deleteBatchCloud")
    override fun deleteCloudData(@FieldMap requestParams: Map<String, String>): Call<BaseTResp<String>> {
        return delegate.deleteCloudData(requestParams)
    }

    /**
     * Values are typed Any rather than String, so each one becomes its string form as a field. The
     * reply is a BaseResult rather than a BaseTResp.
     */
    @Headers("Domain-Name: user_domain")
    @Secured
    @FormUrlEncoded
    @POST("api/ipcdata/conditionDelete")
    override fun deleteEvent(@FieldMap parameter: Map<String, Any>): Call<BaseResult<Any>> {
        return delegate.deleteEvent(parameter)
    }

    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdevice/add")
    override fun doBindDevice(@FieldMap requestParams: Map<String, String>): Call<BaseTResp<DeviceModel>> {
        return delegate.doBindDevice(requestParams)
    }

    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/lock/genFK")
    override fun doGetFirmwareKeyAndOfflineKey (@FieldMap requestParams: Map<String, String>) : Call<BaseTResp<SLFKAndOFKModel>> {
        return delegate.doGetFirmwareKeyAndOfflineKey(requestParams)
    }

    /**
     * The Kotlin name invitationFlag maps to the query key invitationCountFlag; both values are
     * required non-null strings.
     */
    @Headers("Domain-Name: user_domain")
    @GET("api/userdevice/queryAllByType")
    override fun getAllDeviceByType(
        @Query("type") type: String,
        @Query("invitationCountFlag") invitationFlag: String
    ): Call<BaseTResp<List<DeviceModel>>> {
        return delegate.getAllDeviceByType(type, invitationFlag)
    }

    /**
     * The bind session and bind result calls share the same map-in, wrapped-reply shape; the
     * result call returns the bound DeviceModel.
     */
    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdevice/queryBindResult")
    override fun getApplyBindResult(@FieldMap requestParams: Map<String, String>): Call<BaseTResp<DeviceModel>> {
        return delegate.getApplyBindResult(requestParams)
    }

    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdevice/applyBindSession")
    override fun getApplyBindSession(@FieldMap requestParams: Map<String, String>): Call<BaseTResp<String>> {
        return delegate.getApplyBindSession(requestParams)
    }

    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/ipcdata/getVideoPresignedUrl")
    override fun getCloudPlayerUrl(@FieldMap requestParams: Map<String, String>): Call<BaseTResp<String>> {
        return delegate.getCloudPlayerUrl(requestParams)
    }

    @Headers("Domain-Name: user_domain")
    @GET("api/family/getFamilyDeviceList")
    override fun getFamilyDevice(@QueryMap requestParams: Map<String, String>): Call<BaseResult<List<DeviceModel>>> {
        return delegate.getFamilyDevice(requestParams)
    }

    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdevice/queryByType")
    override fun getPersonDevice(@FieldMap requestParams: Map<String, String>): Call<BaseResult<List<DeviceModel>>> {
        return delegate.getPersonDevice(requestParams)
    }

    /**
     * Sends a single form field named mac instead of a map, and returns the bind status as an
     * SlIsBindModel.
     */
    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/lock/queryLockIfBindedByCurrentUser")
    override fun queryLockIsBind(@Field("mac") macAddress: String): Call<BaseTResp<SlIsBindModel>> {
        return delegate.queryLockIsBind(macAddress)
    }

    /**
     * Takes no parameters, so the request differs from the other calls only by its path and
     * annotations.
     */
    @Headers("Domain-Name: user_domain")
    @Secured
    @GET("api/cloudPromotion/isTargetUser")
    override fun queryTrailService(): Call<BaseTResp<TrailServiceModel>> {
        return delegate.queryTrailService()
    }

    /**
     * pid fills the {pid} segment of the path, while the map supplies the form body; for example,
     * a pid of 42 targets api/userdevice/updateBase/42.
     */
    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdevice/updateBase/{pid}")
    override fun setDeviceModelName(
            @Path("pid") pid: String,
            @FieldMap requestParams: Map<String, String>
    ): Call<BaseTResp<String>> {
        return delegate.setDeviceModelName(pid, requestParams)
    }

    @Headers("Domain-Name: user_domain")
    @Secured
    @FormUrlEncoded
    @POST("api/cloudPromotion/submitTrialChoice")
    override fun submitTrailService(@FieldMap parameter: Map<String, String>): Call<BaseTResp<SubmitTrailServiceModel>> {
        return delegate.submitTrailService(parameter)
    }
}
