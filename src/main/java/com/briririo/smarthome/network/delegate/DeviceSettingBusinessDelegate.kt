/*
 * Wraps a DeviceSettingService and implements the same interface by forwarding each call, with its
 * arguments unchanged, to the instance held in deviceService. Each method returns the retrofit2
 * Call that the wrapped service builds, without running it, so the caller decides whether to
 * execute it or enqueue it. No state is kept between calls, and the order of calls does not
 * matter. The annotations on each override restate the endpoint's HTTP verb, path, headers and
 * encoding. Form posts take a field map, GET requests take a query map, and a few posts send a
 * model object as the request body.
 */
package com.briririo.smarthome.network.delegate

import com.briririo.smarthome.data.BaseResult
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.BatteryReportAverageModel
import com.briririo.smarthome.data.BatteryReportEveryDayModel
import com.briririo.smarthome.data.BatteryReportSummaryModel
import com.briririo.smarthome.data.DeviceCombineInfo
import com.briririo.smarthome.data.DeviceModel
import com.briririo.smarthome.data.DeviceRemoteStausModel
import com.briririo.smarthome.data.EventNotificationModel
import com.briririo.smarthome.data.EventNotificationRingModel
import com.briririo.smarthome.data.FaceRecognitionModel
import com.briririo.smarthome.data.FirmwareUpdateResp
import com.briririo.smarthome.data.InvitationResult
import com.briririo.smarthome.data.PresetPosition
import com.briririo.smarthome.data.aiservice.ProductFeatureModel
import com.briririo.smarthome.data.feature.GroupFeaturesModel
import com.briririo.smarthome.data.workmode.ModeDataModel
import com.briririo.smarthome.data.workmode.SwitchModeModel
import com.briririo.smarthome.data.workmode.WorkModeListModel
import com.briririo.smarthome.data.workmode.WorkModeSpecsModel
import com.briririo.smarthome.network.api.DeviceSettingService
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import encryption.Encrypt

/**
 * 设备用户设置业务代理类
 */
class DeviceSettingBusinessDelegate(private val deviceService: DeviceSettingService) : DeviceSettingService {
    /**
     * The pid argument fills the {pid} path segment, so a pid of "abc" targets
     * api/userdevice/detail/abc, while the form fields come only from parameter.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/userdevice/detail/{pid}")
    override fun doQryDeviceInfo(@Path("pid") pid: String,
                                 @FieldMap parameter: Map<String, String>): Call<BaseTResp<DeviceModel>> {
        // Both arguments pass through in the same order, and the delegate adds no fields of its
        // own, so parameter must already hold every field the endpoint needs.
        return deviceService.doQryDeviceInfo(pid, parameter)
    }

    /**
     * This path has no {pid} segment, so any identifier of the device to unbind has to travel
     * inside parameter.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/userdevice/unbind")
    override fun deleteDevice(@FieldMap parameter: Map<String, String>): Call<BaseTResp<String>> {
        return deviceService.deleteDevice(parameter)
    }

    /**
     * This endpoint and the next three share one shape: a {pid} path segment plus form fields,
     * returning a BaseTResp of String.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/userdevice/updateBase/{pid}")
    override fun doDevNameSet(@Path("pid") pid: String,
                              @FieldMap parameter: Map<String, String>): Call<BaseTResp<String>> {
        return deviceService.doDevNameSet(pid, parameter)
    }

    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/userdevice/updateHomepage/{pid}")
    override fun updateDeviceShowStatus(@Path("pid") pid: String,
                                        @FieldMap parameter: Map<String, String>): Call<BaseTResp<String>> {
        return deviceService.updateDeviceShowStatus(pid, parameter)
    }


    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/userdevice/updateNotifyInterval/{pid}")
    override fun updateNotificationIntervalUpdate(@Path("pid") pid: String,
                                                  @FieldMap parameter: Map<String, String>)
            : Call<BaseTResp<String>> {
        return deviceService.updateNotificationIntervalUpdate(pid, parameter)
    }

    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/userdevice/updateConfig/{pid}")
    override fun updateNotificationStatus(@Path("pid") pid: String,
                                          @FieldMap parameter: Map<String, String>)
            : Call<BaseTResp<String>> {
        return deviceService.updateNotificationStatus(pid, parameter)
    }

    /**
     * This is the only method here whose header names ota_domain instead of user_domain, and the
     * only one whose result is a bare FirmwareUpdateResp rather than a BaseTResp or BaseResult. A
     * modelCode of "X1" gives the path ota/version/BriririoCam-PT/X1/1/newest.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: ota_domain")
    @POST("ota/version/BriririoCam-PT/{modelCode}/1/newest")
    override fun doQryDevInfoAndCheckUpdate(@Path("modelCode") modelCode: String,
                                            @FieldMap parameter: Map<String, String>): Call<FirmwareUpdateResp> {
        return deviceService.doQryDevInfoAndCheckUpdate(modelCode,parameter)
    }

    /**
     * Because this is a GET, the entries of parameter go into the URL query string rather than a
     * form body; the next two battery methods work the same way.
     */
    @Encrypt
    @GET("api/battery/getSummaryAndToday")
    @Headers("Domain-Name: user_domain")
    override fun getReportSummaryAndToday(@QueryMap parameter: Map<String, @JvmSuppressWildcards String>): Call<BaseTResp<BatteryReportSummaryModel>> {
        return deviceService.getReportSummaryAndToday(parameter)
    }

    @Encrypt
    @GET("api/battery/getAverage")
    @Headers("Domain-Name: user_domain")
    override fun getReportAverage(@QueryMap parameter: Map<String, @JvmSuppressWildcards String>): Call<BaseTResp<BatteryReportAverageModel>> {
        return deviceService.getReportAverage(parameter)
    }

    /**
     * The result is typed as a MutableList of per-day models, so callers receive a list they can
     * modify without copying it.
     */
    @Encrypt
    @GET("api/battery/getEverydayList")
    @Headers("Domain-Name: user_domain")
    override fun getReportEverydayList(@QueryMap parameter: Map<String, @JvmSuppressWildcards String>): Call<BaseTResp<MutableList<BatteryReportEveryDayModel>>> {
        return deviceService.getReportEverydayList(parameter)
    }

    @Encrypt
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/iot/productFeature/checkProductFeature")
    override fun queryCloudFeatures(@FieldMap parameter: Map<String, String>)
            : Call<BaseTResp<ProductFeatureModel>> {
        return deviceService.queryCloudFeatures(parameter)
    }

    /**
     * This method and getSettingGroupFeatureByModule both return GroupFeaturesModel from a query
     * map; only the path differs.
     */
    @Encrypt
    @GET("api/iot/productFeature/getGroupFeature")
    @Headers("Domain-Name: user_domain")
    override fun getSettingGroupFeature(@QueryMap parameter: Map<String, String>)
            : Call<BaseTResp<GroupFeaturesModel>> {
        return deviceService.getSettingGroupFeature(parameter)
    }

    @Encrypt
    @GET("api/iot/productFeature/getGroupFeatureByModule")
    @Headers("Domain-Name: user_domain")
    override fun getSettingGroupFeatureByModule(@QueryMap parameter: Map<String, String>): Call<BaseTResp<GroupFeaturesModel>> {
        return deviceService.getSettingGroupFeatureByModule(parameter)
    }

    /**
     * The work mode methods come as a set: getWorkModeList reads the list, switchMode changes the
     * active mode, getPropertySpecs reads property specs, and saveMode writes a ModeDataModel.
     */
    @Encrypt
    @GET("api/iot/workMode/getList")
    @Headers("Domain-Name: user_domain")
    override fun getWorkModeList(@QueryMap parameter: Map<String, String>)
            : Call<BaseTResp<List<WorkModeListModel>>> {
        return deviceService.getWorkModeList(parameter)
    }

    @Encrypt
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/iot/workMode/switchMode")
    override fun switchMode(@FieldMap parameter: Map<String, String>)
            : Call<BaseTResp<SwitchModeModel>> {
        return deviceService.switchMode(parameter)
    }


    @Encrypt
    @GET("api/iot/schema/getPropertySpecs")
    @Headers("Domain-Name: user_domain")
    override fun getPropertySpecs(@QueryMap parameter: Map<String, String>)
            : Call<BaseTResp<List<WorkModeSpecsModel>>> {
        return deviceService.getPropertySpecs(parameter)
    }


    @Encrypt
    @Headers("Domain-Name: user_domain")
    @POST("api/iot/workMode/saveMode")
    override fun saveMode(@QueryMap parameter: Map<String, String>, @Body body: ModeDataModel)
            : Call<BaseTResp<String>> {
        return deviceService.saveMode(parameter, body)
    }

    /**
     * This returns the same EventNotificationModel type that setNotifications sends, so a fetched
     * object can be edited and posted back.
     */
    @Encrypt
    @GET("api/userdevice/getNotificationDetail")
    @Headers("Domain-Name: user_domain")
    override fun qryNotifications(@QueryMap parameter: Map<String, String>)
            : Call<BaseTResp<EventNotificationModel>> {
        return deviceService.qryNotifications(parameter)
    }

    @Encrypt
    @Headers("Domain-Name: user_domain")
    @POST("api/userdevice/setNotificationDetail")
    override fun setNotifications(@Body parameter: EventNotificationModel): Call<BaseTResp<String>> {
        return deviceService.setNotifications(parameter)
    }

    @Headers("Domain-Name: user_domain")
    @POST("api/aiCloud/listFace")
    @FormUrlEncoded
    override fun faceIDList(@FieldMap parameter: Map<String, String>): Call<BaseTResp<List<FaceRecognitionModel>>> {
        return deviceService.faceIDList(parameter)
    }

    @Headers("Domain-Name: user_domain")
    @POST("api/aiCloud/deleteFace")
    @FormUrlEncoded
    override fun faceIDDelete(@FieldMap parameter: Map<String, String>): Call<BaseTResp<String>> {
        return deviceService.faceIDDelete(parameter)
    }

    @Headers("Domain-Name: user_domain")
    @POST("api/aiCloud/updateFace")
    @FormUrlEncoded
    override fun faceIDUpdate(@FieldMap parameter: Map<String, String>): Call<BaseTResp<String>> {
        return deviceService.faceIDUpdate(parameter)
    }

    @Headers("Domain-Name: user_domain")
    @GET("api/deviceShadow/getDeviceInfo")
    override fun queryDoorbellMainInfo(@QueryMap parameter: Map<String, String>): Call<BaseTResp<DeviceRemoteStausModel>> {
        return deviceService.queryDoorbellMainInfo(parameter)
    }


    /**
     * This method reads push sound settings as an EventNotificationRingModel; setNotificationRing
     * writes them as form fields.
     */
    @Encrypt
    @GET("api/user/getPushSound")
    @Headers("Domain-Name: user_domain")
    override fun qryNotificationRing(@QueryMap parameter: Map<String, @JvmSuppressWildcards String>)
            : Call<BaseTResp<EventNotificationRingModel>> {
        return deviceService.qryNotificationRing(parameter)
    }

    @Encrypt
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/user/setPushSound")
    override fun setNotificationRing(@FieldMap parameter: Map<String, @JvmSuppressWildcards String>)
            : Call<BaseTResp<String>> {
        return deviceService.setNotificationRing(parameter)
    }

    @Encrypt
    @GET("api/deviceCompose/getInfoByDevicePid")
    @Headers("Domain-Name: user_domain")
    override fun getInfoByDevicePid(@QueryMap parameter: Map<String, @JvmSuppressWildcards String>)
            : Call<BaseTResp<DeviceCombineInfo>> {
        return deviceService.getInfoByDevicePid(parameter)
    }

    /**
     * This is the only method in the class that returns BaseResult instead of BaseTResp, so
     * callers unpack it differently. Writing this.deviceService refers to the same wrapped
     * instance the other methods use.
     */
    @FormUrlEncoded
    @POST("api/OTA/sendSlaveTempDisconnect")
    @Headers("Domain-Name: user_domain")
    @Encrypt
    override fun setSlaveDeviceTempDisconnect(@FieldMap parameter: Map<String, String>):
            Call<BaseResult<String>> {
        return this.deviceService.setSlaveDeviceTempDisconnect(parameter)
    }

    /**
     *
     * 获取该设备的预设位
     *
     */
    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdeviceposition/list")
    override fun requestQueryPresetPosition(@FieldMap parameter: Map<String, String>): Call<BaseTResp<List<PresetPosition>>> {
        // The preset list is typed as List<PresetPosition>; saving and deleting a preset return
        // only a BaseTResp of String.
        return deviceService.requestQueryPresetPosition(parameter)
    }

    /**
     *
     * 保存预设位
     *
     */
    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdeviceposition/save")
    override fun requestSavePresetPosition(@FieldMap parameter: Map<String, String>): Call<BaseTResp<String>> {
        // Save and delete have no path segment, so the device and position they act on must be
        // named inside parameter.
        return deviceService.requestSavePresetPosition(parameter)
    }

    /**
     *
     * 删除预设位
     *
     */
    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdeviceposition/delete")
    override fun requestDeletePresetPosition(@FieldMap parameter: Map<String, String>): Call<BaseTResp<String>> {
        return deviceService.requestDeletePresetPosition(parameter)
    }

    /**
     *
     * 发送共享邀请
     *
     */
    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdevice/sendInvitation")
    override fun requestInvitationSend(@FieldMap parameter: Map<String, String>): Call<BaseTResp<String>> {
        // The invitation methods come as a set of send, remove and list. All three are form posts
        // with every identifier carried in parameter.
        return deviceService.requestInvitationSend(parameter)
    }

    /**
     *
     * 删除发送过的共享邀请
     *
     */
    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdevice/removeInvitation")
    override fun requestInvitationDelete(@FieldMap parameter: Map<String, String>): Call<BaseTResp<String>> {
        return deviceService.requestInvitationDelete(parameter)
    }

    /**
     *
     * 获取用户在本设备中的邀请列表
     *
     */
    @Headers("Domain-Name: user_domain")
    @FormUrlEncoded
    @POST("api/userdevice/getInvitationsByDevicePid")
    override fun requestInvitationList(@FieldMap parameter: Map<String, String>): Call<BaseTResp<List<InvitationResult>>> {
        // This is a POST even though it only reads, and it returns a list of InvitationResult.
        return deviceService.requestInvitationList(parameter)
    }

    /**
     * The map parameter is named params here rather than parameter, but it is forwarded the same
     * way.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/deviceShadow/modifyDeviceInfo")
    override fun modifyDeviceInfo(@FieldMap params: Map<String, String>): Call<BaseTResp<String>> {
        return deviceService.modifyDeviceInfo(params)
    }
}
