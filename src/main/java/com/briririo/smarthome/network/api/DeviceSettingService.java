/*
 * Declares, as a Retrofit interface, the HTTP endpoints behind the device settings screens:
 * firmware version check, device detail, rename and config, unbinding, face records, battery
 * reports, work modes, event notifications and ring sound, preset positions, invitations, homepage
 * display and feature groups. Parameters travel in three ways: POSTs marked @FormUrlEncoded send a
 * FieldMap as form fields, GETs put a QueryMap into the URL query, and saveMode and
 * setNotifications serialize a @Body object through the Retrofit converter; some paths also
 * substitute a device pid. Every request sends a Domain-Name header of user_domain, except the
 * firmware check, which sends ota_domain. Each method only builds a Call, and nothing is sent
 * until the caller executes or enqueues it.
 */
package com.briririo.smarthome.network.api;

import com.briririo.smarthome.data.BaseResult;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.BatteryReportAverageModel;
import com.briririo.smarthome.data.BatteryReportEveryDayModel;
import com.briririo.smarthome.data.BatteryReportSummaryModel;
import com.briririo.smarthome.data.DeviceCombineInfo;
import com.briririo.smarthome.data.DeviceModel;
import com.briririo.smarthome.data.DeviceRemoteStausModel;
import com.briririo.smarthome.data.EventNotificationModel;
import com.briririo.smarthome.data.EventNotificationRingModel;
import com.briririo.smarthome.data.FaceRecognitionModel;
import com.briririo.smarthome.data.FirmwareUpdateResp;
import com.briririo.smarthome.data.InvitationResult;
import com.briririo.smarthome.data.PresetPosition;
import com.briririo.smarthome.data.aiservice.ProductFeatureModel;
import com.briririo.smarthome.data.feature.GroupFeaturesModel;
import com.briririo.smarthome.data.workmode.ModeDataModel;
import com.briririo.smarthome.data.workmode.SwitchModeModel;
import com.briririo.smarthome.data.workmode.WorkModeListModel;
import com.briririo.smarthome.data.workmode.WorkModeSpecsModel;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import retrofit2.Call;

import androidx.annotation.NonNull;
import tracking.Tracked;

/**
 * 描述：DeviceSettingActivity 相关网络请求类<p>
 */
public interface DeviceSettingService {
    /**
     * 功能描述：获取设备相关信息及是否升级固件信息（带升级状态）
     *
     * @param Code    Model,硬件版本号,地区信息
     * @param token   URL请求携带的token
     * @return 设备相关信息及是否升级固件信息结果
     */
    @NonNull
    @FormUrlEncoded
    @POST("ota/version/BriririoCam-PT/{modelCode}/1/newest")
    @Headers({"Domain-Name: ota_domain"})
    Call<FirmwareUpdateResp> doQryDevInfoAndCheckUpdate(@Path("modelCode") @NonNull String Code,
                                                        @FieldMap @NonNull Map<String, String> token);


    /**
     * 获取设备信息
     * /api/userdevice/detail/{0}
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/userdevice/detail/{pid}")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<DeviceModel>> doQryDeviceInfo(@Path("pid") @NonNull String pid,
                                                 @FieldMap @NonNull Map<String, String> keys);

    /**
     * 修改名称
     * api/userdevice/updateBase/{0}
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/userdevice/updateBase/{pid}")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> doDevNameSet(@Path("pid") @NonNull String pid,
                                         @FieldMap @NonNull Map<String, String> keys);

    /**
     * api/userdevice/updateConfig/{0}
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/userdevice/updateConfig/{pid}")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> updateNotificationStatus(@Path("pid") @NonNull String pid,
                                                     @FieldMap @NonNull Map<String, String> keys);

    /**
     * api/userdevice/updateNotifyInterval/{0}
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/userdevice/updateNotifyInterval/{pid}")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> updateNotificationIntervalUpdate(@Path("pid") @NonNull String pid,
                                                             @FieldMap @NonNull Map<String, String> keys);

    /**
     * 功能描述：删除设备、模式及相关信息
     *
     * @return 返回服务器返回的结果的实例化对象
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/userdevice/unbind")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> deleteDevice(@FieldMap @NonNull Map<String, String> keys);

    /**
     * AI列表
     * /api/aiCloud/listFace
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/aiCloud/listFace")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<List<FaceRecognitionModel>>> faceIDList(@FieldMap @NonNull Map<String, String> stringStringMap);

    /**
     * AI修改
     * /api/aiCloud/updateFace
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/aiCloud/updateFace")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> faceIDUpdate(@FieldMap @NonNull Map<String, String> stringStringMap);

    /**
     * /api/aiCloud/deleteFace
     * AI删除
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/aiCloud/deleteFace")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> faceIDDelete(@FieldMap @NonNull Map<String, String> stringStringMap);

    /**
     * 获取设备电量年报汇总统计及当日电量
     * /api/battery/getSummaryAndToday
     */
    @NonNull
    @GET("api/battery/getSummaryAndToday")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<BatteryReportSummaryModel>> getReportSummaryAndToday(@QueryMap @NonNull Map<String, String> params);

    /**
     * 获取日均电量使用情况
     * /api/battery/getAverage
     */
    @NonNull
    @GET("api/battery/getAverage")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<BatteryReportAverageModel>> getReportAverage(@QueryMap @NonNull Map<String, String> params);

    /**
     * 获取每日电量使用情况
     * /api/battery/getEverydayList
     */
    @NonNull
    @GET("api/battery/getEverydayList")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<List<BatteryReportEveryDayModel>>> getReportEverydayList(@QueryMap @NonNull Map<String, String> params);

    /**
     * 获取设备模式列表
     * /api/iot/workMode/getList
     */
    @NonNull
    @GET("api/iot/workMode/getList")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<List<WorkModeListModel>>> getWorkModeList(@QueryMap @NonNull Map<String, String> params);

    /**
     * 获取模式字段
     * api/iot/schema/getPropertySpecs
     */
    @NonNull
    @GET("api/iot/schema/getPropertySpecs")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<List<WorkModeSpecsModel>>> getPropertySpecs(@QueryMap @NonNull Map<String, String> params);

    /**
     * 切换模式
     * /api/iot/workMode/switchMode
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/iot/workMode/switchMode")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<SwitchModeModel>> switchMode(@FieldMap @NonNull Map<String, String> params);

    /**
     * 保存模式
     * api/iot/workMode/saveMode
     */
    @NonNull
    @POST("api/iot/workMode/saveMode")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<String>> saveMode(@QueryMap @NonNull Map<String, String> params, @Body @NonNull ModeDataModel modeDataModel);

    /**
     * 根据产品PID获取组件列表
     * api/deviceCompose/getInfoByDevicePid
     */
    @NonNull
    @GET("api/deviceCompose/getInfoByDevicePid")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<DeviceCombineInfo>> getInfoByDevicePid(@QueryMap @NonNull Map<String, String> params);

    /**
     * 设置页，获取组件状态
     * api/deviceShadow/getDeviceInfo
     */
    @NonNull
    @GET("api/deviceShadow/getDeviceInfo")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<DeviceRemoteStausModel>> queryDoorbellMainInfo(@QueryMap @NonNull Map<String, String> params);

    /**
     * Posts the params map as form fields to api/iot/productFeature/checkProductFeature and parses
     * the reply as a BaseTResp wrapping a ProductFeatureModel. Retrofit encodes each map entry as
     * one form field, so a map holding {"a":"1","b":"2"} becomes the body a=1&b=2. A null key or
     * null value makes Retrofit throw IllegalArgumentException when it builds the request, before
     * anything is sent. The returned Call can be executed or enqueued only once; a second attempt
     * needs clone(). As with the other form POSTs here, this request sends a Domain-Name header of
     * user_domain.
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/iot/productFeature/checkProductFeature")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<ProductFeatureModel>> queryCloudFeatures(@FieldMap @NonNull Map<String, String> params);

    /**
     * 用户删除门铃
     * 用户删除门铃时 app删除门铃时调用
     * /api/OTA/sendSlaveTempDisconnect
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/OTA/sendSlaveTempDisconnect")
    @Headers("Domain-Name: user_domain")
    @Tracked
    Call<BaseResult<String>> setSlaveDeviceTempDisconnect(@FieldMap @NonNull Map<String, String> keys);

    /**
     * 查询用户某一事件类型的事件通知详情
     * api/userdevice/getNotificationDetail
     */
    @NonNull
    @GET("api/userdevice/getNotificationDetail")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<EventNotificationModel>> qryNotifications(@QueryMap @NonNull Map<String, String> params);

    /**
     * 设置用户事件通知
     * api/userdevice/setNotificationDetail
     */
    @NonNull
    @POST("api/userdevice/setNotificationDetail")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<String>> setNotifications(@Body @NonNull EventNotificationModel params);


    /**
     * 查询事件通知声音铃声类型及门开关状态
     * api/user/getPushSound
     */
    @NonNull
    @GET("api/user/getPushSound")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<EventNotificationRingModel>> qryNotificationRing(@QueryMap @NonNull Map<String, String> params);

    /**
     * 设置事件通知声音铃声类型及门开关状态
     * api/user/setPushSound
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/user/setPushSound")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<String>> setNotificationRing(@FieldMap @NonNull Map<String, String> params);

    /***********************************************************************************************
     * 预置位接口 * start
     ***********************************************************************************************/
    @NonNull
    @FormUrlEncoded
    @POST("api/userdeviceposition/list")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<List<PresetPosition>>> requestQueryPresetPosition(@FieldMap @NonNull Map<String, String> keys);

    @NonNull
    @FormUrlEncoded
    @POST("api/userdeviceposition/save")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> requestSavePresetPosition(@FieldMap @NonNull Map<String, String> keys);

    /**
     * Posts the keys map as form fields to api/userdeviceposition/delete and, like save, returns
     * only a String payload in BaseTResp. The list, save and delete preset endpoints take plain
     * maps, so this interface does not enforce which keys identify a preset. After a successful
     * delete, requestQueryPresetPosition returns the remaining presets. If the Call is cancelled
     * or fails at the transport level, the caller's callback gets onFailure and never sees a
     * BaseTResp, so the delete may or may not have reached the server.
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/userdeviceposition/delete")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> requestDeletePresetPosition(@FieldMap @NonNull Map<String, String> keys);
    /***********************************************************************************************
     * 预置位接口 * end
     ***********************************************************************************************/


    /***********************************************************************************************
     * 设备邀请接口 * start
     ***********************************************************************************************/
    //查询设备邀请用户列表
    @NonNull
    @FormUrlEncoded
    @POST("api/userdevice/getInvitationsByDevicePid")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<List<InvitationResult>>> requestInvitationList(@FieldMap @NonNull Map<String, String> keys);

    //邀请用户
    @NonNull
    @FormUrlEncoded
    @POST("api/userdevice/sendInvitation")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> requestInvitationSend(@FieldMap @NonNull Map<String, String> keys);

    //删除用户
    @NonNull
    @FormUrlEncoded
    @POST("api/userdevice/removeInvitation")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> requestInvitationDelete(@FieldMap @NonNull Map<String, String> keys);
    /***********************************************************************************************
     * 设备邀请接口 * end
     ***********************************************************************************************/

    /**
     * 切换设备是否在首页一直显示
     * /api/userdevice/updateHomepage/{pid}
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/userdevice/updateHomepage/{pid}")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> updateDeviceShowStatus(@Path("pid") @NonNull String pid, @FieldMap @NonNull Map<String, String> keys);

    /**
     * Sends a GET to api/iot/productFeature/getGroupFeatureByModule with every params entry
     * appended as a URL-encoded query parameter, for example {"k":"a b"} becomes ?k=a%20b. It
     * returns the same GroupFeaturesModel wrapper as getSettingGroupFeature below, and the two
     * differ in this interface only by endpoint path, so callers can share one parser for both. An
     * empty map sends the bare path with no query string, and a null value throws when the request
     * is built.
     */
    @NonNull
    @GET("api/iot/productFeature/getGroupFeatureByModule")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<GroupFeaturesModel>> getSettingGroupFeatureByModule(@QueryMap @NonNull Map<String, String> params);


    @NonNull
    @GET("api/iot/productFeature/getGroupFeature")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<GroupFeaturesModel>> getSettingGroupFeature(@QueryMap @NonNull Map<String, String> params);

    /**
     * 修改单独指定设备属性：备注
     *
     * @return 返回服务器返回的结果的实例化对象
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/deviceShadow/modifyDeviceInfo")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseTResp<String>> modifyDeviceInfo(@FieldMap @NonNull Map<String, String> params);
}
