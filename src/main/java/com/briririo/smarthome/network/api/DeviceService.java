/*
 * Declares the Retrofit calls for general device management: binding, invitation and lock-bind
 * checks, key generation, product lists, IoT authorisation, family and personal device lists,
 * renaming, trial-service promotion and cloud event data. The bind session, bind result and add
 * calls repeat AddDeviceService with the same paths and signatures. Each method only builds a
 * Call, and every one carries the user_domain Domain-Name header. Three of them are also marked
 * Secured.
 */
package com.briririo.smarthome.network.api;

import com.briririo.smarthome.data.AWSAuthInfoModel;
import com.briririo.smarthome.data.BaseResult;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DeviceModel;
import com.briririo.smarthome.data.ProductDictModel;
import com.briririo.smarthome.data.SLFKAndOFKModel;
import com.briririo.smarthome.data.SlIsBindModel;
import com.briririo.smarthome.data.SubmitTrailServiceModel;
import com.briririo.smarthome.data.TrailServiceModel;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import annotations.Secured;

/**
 * 设备业务接口
 */
public interface DeviceService {

    @FormUrlEncoded
    @POST("api/userdevice/applyBindSession")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> getApplyBindSession(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/userdevice/queryBindResult")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<DeviceModel>> getApplyBindResult(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/userdevice/checkInvitation")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> checkInvitation(@NotNull @FieldMap Map<String, String> fields);

    /**
     * Sends a single form field named mac instead of a map.
     */
    @FormUrlEncoded
    @POST("api/lock/queryLockIfBindedByCurrentUser")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<SlIsBindModel>> queryLockIsBind(@Field("mac") @NotNull String mac);

    @FormUrlEncoded
    @POST("api/userdevice/add")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<DeviceModel>> doBindDevice(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/lock/genFK")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<SLFKAndOFKModel>> doGetFirmwareKeyAndOfflineKey(@NotNull @FieldMap Map<String, String> fields);

    /**
     * Both overloads hit the same endpoint. Retrofit drops a Query whose value is null, so the
     * three-argument form with a null modelCode sends the same request, for example
     * appVes=1&gatewayType=2 in both cases.
     */
    @GET("api/rProd/getList")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<List<ProductDictModel>>> getProductList(@NotNull @Query("appVes") String ves, @NotNull @Query("gatewayType") String type);

    @GET("api/rProd/getList")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<List<ProductDictModel>>> getProductList(@NotNull @Query("appVes") String ves, @NotNull @Query("gatewayType") String type, @Nullable @Query("modelCode") String modelCode);

    /**
     * 获取IOT服务授权认证
     */
    @FormUrlEncoded
    @POST("api/awsAuth/videoGetAuth")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<AWSAuthInfoModel>> awsAuthInterface(@NotNull @FieldMap Map<String, String> fields);

    /**
     * The family and personal device lists parse into BaseResult, while getAllDeviceByType below
     * uses BaseTResp, so callers read them through different wrapper types.
     */
    @GET("api/family/getFamilyDeviceList")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseResult<List<DeviceModel>>> getFamilyDevice(@NotNull @QueryMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/userdevice/queryByType")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseResult<List<DeviceModel>>> getPersonDevice(@NotNull @FieldMap Map<String, String> fields);

    @GET("api/userdevice/queryAllByType")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<List<DeviceModel>>> getAllDeviceByType(@NotNull @Query("type") String type, @NotNull @Query("invitationCountFlag") String countFlag);

    /**
     * The pid is placed in the path, percent-encoded by Retrofit, and the remaining fields travel
     * in the form body.
     */
    @FormUrlEncoded
    @POST("api/userdevice/updateBase/{pid}")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> setDeviceModelName(@NotNull @Path("pid") String pid, @NotNull @FieldMap Map<String, String> fields);

    /**
     * Takes no arguments, so the request carries no parameters beyond its headers.
     */
    @Secured
    @GET("api/cloudPromotion/isTargetUser")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<TrailServiceModel>> queryTrailService();

    @Secured
    @FormUrlEncoded
    @POST("api/cloudPromotion/submitTrialChoice")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<SubmitTrailServiceModel>> submitTrailService(@NotNull @FieldMap Map<String, String> fields);


    /**
     * The map values are typed Object, so Retrofit turns each one into text through its string
     * converter, which by default calls the value's toString. The result is wrapped in BaseResult
     * rather than BaseTResp.
     */
    @Secured
    @FormUrlEncoded
    @POST("api/ipcdata/conditionDelete")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseResult<Object>> deleteEvent(@NotNull @FieldMap Map<String, Object> fields);

    /**
     * The presigned address comes back as the String payload of BaseTResp.
     */
    @FormUrlEncoded
    @POST("api/ipcdata/getVideoPresignedUrl")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> getCloudPlayerUrl(@NotNull @FieldMap Map<String, String> fields);

    /**
     * Cloud data deletion returns only a String payload, unlike the event deletion above, which
     * returns BaseResult of Object.
     */
    @FormUrlEncoded
    @POST("api/ipcdata/deleteBatchCloud")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> deleteCloudData(@NotNull @FieldMap Map<String, String> fields);

}
