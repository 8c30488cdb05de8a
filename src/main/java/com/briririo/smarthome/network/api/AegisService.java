/*
 * Declares the Retrofit calls for lock-related server work: guest key encryption and decryption,
 * remote unlock, unlock log listing, upload and deletion, verification codes and password checks,
 * firmware and gateway updates, device location, shown status, stored action values, offline keys
 * and doorbell binding queries. Each method only builds a Call, and no request is sent until the
 * caller executes or enqueues it. All but one endpoint carry the user_domain Domain-Name header
 * and wrap their payload in BaseTResp. The OTA check is the exception: it uses ota_domain and
 * returns its own response type.
 */
package com.briririo.smarthome.network.api;

import com.briririo.smarthome.data.AegisBindDbModel;
import com.briririo.smarthome.data.AegisLocationModel;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DeviceRemoteStausModel;
import com.briririo.smarthome.data.FirmwareUpdateResp;
import com.briririo.smarthome.data.GuestN1Resp;
import com.briririo.smarthome.data.GuestN2Resp;
import com.briririo.smarthome.data.OfflineKeyModel;
import com.briririo.smarthome.data.RemoteRandomModel;
import com.briririo.smarthome.data.RemoteUnlockResp;
import com.briririo.smarthome.data.SlLogListResp;
import com.briririo.smarthome.data.UnLockResultModel;
import com.briririo.smarthome.data.VerifyPasswordResult;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Aegis业务接口
 */
public interface AegisService {

    /**
     * The encrypt and decrypt endpoints take the same kind of form map but parse into different
     * payloads, GuestN1Resp here and GuestN2Resp for the next call.
     */
    @FormUrlEncoded
    @POST("api/lock/fkEncrypt")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<GuestN1Resp>> doGuestN1Req(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/lock/fkDecrypt")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<GuestN2Resp>> doGuestN2Req(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/lock/queryRemoteUnlockResult")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<UnLockResultModel>> doGetRemoteUnLockResult(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/log/lock/batchDel")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> deleteUnlockLog(@NotNull @FieldMap Map<String, String> fields);

    /**
     * As a GET, the map is appended to the URL as query parameters rather than sent as a form
     * body, so its values appear in the request URL.
     */
    @GET("api/log/lock/list")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<SlLogListResp>> queryUnlockLog(@NotNull @QueryMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/user/verifyCode")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> doCheckVerifyCodeReq(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/user/sendVerificationCode")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> doGetVerifyCodeReq(@NotNull @FieldMap Map<String, String> fields);


    @FormUrlEncoded
    @POST("api/user/verifyUserPwd")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<VerifyPasswordResult>> doPasswordCheckReq(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/log/lock/batchUpload")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> uploadAegisLogs(@NotNull @FieldMap Map<String, String> fields);


    /**
     * Unlike checkFirmwaresUpdate, this posts to upgradeDeviceVersion on user_domain and gets only
     * a String payload back.
     */
    @FormUrlEncoded
    @POST("api/userdevice/upgradeDeviceVersion")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> updateFirmwareVersion(@NotNull @FieldMap Map<String, String> fields);

    /**
     * The model code is substituted into the path and URL-encoded by Retrofit, so a model of X1
     * requests ota/version/BriririoCam-PT/X1/1/newest tagged with ota_domain. Unlike the other
     * calls, the body is read straight into FirmwareUpdateResp without the BaseTResp wrapper.
     */
    @FormUrlEncoded
    @POST("ota/version/BriririoCam-PT/{modelCode}/1/newest")
    @Headers("Domain-Name: ota_domain")
    @NotNull
    Call<FirmwareUpdateResp> checkFirmwaresUpdate(@NotNull @Path("modelCode") String model, @NotNull @FieldMap Map<String, String> fields);


    /**
     * 获取远程开锁的密钥
     */
    @FormUrlEncoded
    @POST("api/lock/remoteUnlockBefore")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<RemoteRandomModel>> doRemoteUnLockBefore(@NotNull @FieldMap Map<String, String> fields);

    /**
     * The unlock reply parses into RemoteUnlockResp, while queryRemoteUnlockResult parses into
     * UnLockResultModel, so the two replies are handled as different types.
     */
    @FormUrlEncoded
    @POST("api/lock/remoteUnlock")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<RemoteUnlockResp>> doRemoteUnLock(@NotNull @FieldMap Map<String, String> fields);

    @GET("api/deviceShadow/getDeviceInfo")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<DeviceRemoteStausModel>> getAegisRemoteInfo(@NotNull @QueryMap Map<String, String> fields);

    /**
     * The pid fills the {pid} path segment and the other fields go in the form body. A pid
     * containing a slash is percent-encoded rather than adding a path level.
     */
    @FormUrlEncoded
    @POST("api/userdevice/updateHomepage/{pid}")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> updateDeviceShowStatus(@NotNull @Path("pid") String pid, @NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/userDeviceAction/saveActionValue")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> saveActionValue(@NotNull @FieldMap Map<String, String> fields);

    /**
     * The stored action value comes back as a plain String payload inside BaseTResp.
     */
    @GET("api/userDeviceAction/getActionValue")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> getActionValue(@NotNull @QueryMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/lock/getOfflineKey")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<OfflineKeyModel>> getAegisOfflineKey(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/lock/unbindHub")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> doUnPairGateway(@NotNull @FieldMap Map<String, String> fields);

    /**
     * Starting a gateway update and reading its progress are separate calls. The progress call
     * returns its value as a boxed Integer payload rather than a String.
     */
    @FormUrlEncoded
    @POST("api/OTA/firmwareUpdate")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> doStartGatewayUpdate(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/OTA/queryDownloadProgress")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<Integer>> doCheckGatewayUpdateProgress(@NotNull @FieldMap Map<String, String> fields);


    @FormUrlEncoded
    @POST("api/deviceLocation/save")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<String>> saveDeviceLocation(@NotNull @FieldMap Map<String, String> fields);


    @FormUrlEncoded
    @POST("api/deviceLocation/queryDevcielocation")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<AegisLocationModel>> queryDeviceLocation(@NotNull @FieldMap Map<String, String> fields);


    /**
     * Returns a list of bindings for a lock, whereas the reverse doorbell query below returns a
     * single AegisBindDbModel.
     */
    @FormUrlEncoded
    @POST("api/fb/queryLockIfBindDoorBell")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<List<AegisBindDbModel>>> qryIsBindDoorbell(@NotNull @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("api/fb/queryDoorBellIfBindLock")
    @Headers("Domain-Name: user_domain")
    @NotNull
    Call<BaseTResp<AegisBindDbModel>> qryIsBindLock(@NotNull @FieldMap Map<String, String> fields);

}
