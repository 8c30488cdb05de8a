/*
 * Declares the Retrofit form-POST calls of the keypad, the hub and the related fingerprint,
 * password and OTA features. Each method takes the whole form as a String map and returns a Call
 * that sends nothing until it is executed or enqueued. Replies come in one of two envelopes,
 * BaseTResp or BaseResult, with the payload type named per method; KeypadHttpHelper builds the
 * maps for many of these calls.
 */
package com.briririo.smarthome.network.api;

import com.briririo.smarthome.data.BaseResult;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DeviceModel;
import com.briririo.smarthome.data.DeviceRemoteStausModel;
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel;
import com.briririo.smarthome.data.KeypadCheckBindStatusBean;
import com.briririo.smarthome.data.KeypadDeviceInfoBean;
import com.briririo.smarthome.data.KeypadFingerProgressModel;
import com.briririo.smarthome.data.KeypadMoveDownward;
import com.briririo.smarthome.data.KeypadQueryPasswordListModel;
import com.briririo.smarthome.data.KeypadResponseStatus;
import com.briririo.smarthome.data.KeypadUnbindGateway;
import com.briririo.smarthome.data.SLGenKeyModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 密码键盘（keypad）及其网关相关接口类: every call posts its form map to api/keypad/ followed by the method name.
 */
public interface KeyPadService {

    /**
     * Retrofit rejects a null key or value in a FieldMap, which is why KeypadHttpHelper turns
     * nulls into empty strings.
     */
    @FormUrlEncoded
    @POST("api/keypad/checkBindStatus")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<KeypadCheckBindStatusBean>> checkBindStatus(@FieldMap Map<String, String> parameter);

    /**
     * Answers with a DeviceModel inside the BaseTResp envelope.
     */
    @FormUrlEncoded
    @POST("api/keypad/queryDeviceInfo")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<DeviceModel>> queryDeviceInfo(@FieldMap Map<String, String> parameter);

    /**
     * Uses the BaseResult envelope, unlike queryDeviceInfo, with a KeypadDeviceInfoBean payload.
     */
    @FormUrlEncoded
    @POST("api/keypad/queryKeypadInfo")
    @Headers("Domain-Name: user_domain")
    Call<BaseResult<KeypadDeviceInfoBean>> queryKeypadInfo(@FieldMap Map<String, String> parameter);

    /**
     * Reached by KeypadHttpHelper.fetchRemoteStatus, the one helper call that supplies its own
     * token.
     */
    @FormUrlEncoded
    @POST("api/keypad/queryDoorbellInfo")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<DeviceRemoteStausModel>> queryDoorbellInfo(@FieldMap Map<String, String> parameter);

    /**
     * The reply payload is a KeypadMoveDownward; the helper sends mac, gatewayId and subCMD.
     */
    @FormUrlEncoded
    @POST("api/keypad/sendMovesDownward")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<KeypadMoveDownward>> sendMovesDownward(@FieldMap Map<String, String> parameter);

    /**
     * The helper sends mac, gatewayId, attrType and param; the payload comes back as a String.
     */
    @FormUrlEncoded
    @POST("api/keypad/sendQueryAndSetParamProperties")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> sendQueryAndSetParamProperties(@FieldMap Map<String, String> parameter);

    /**
     * The three add-password calls here use BaseResult, while addPasswordToHub answers in
     * BaseTResp.
     */
    @FormUrlEncoded
    @POST("api/keypad/sendAddPassword")
    @Headers("Domain-Name: user_domain")
    Call<BaseResult<String>> sendAddPassword(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/sendAddTempPassword")
    @Headers("Domain-Name: user_domain")
    Call<BaseResult<String>> sendAddTempPassword(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/addPassword")
    @Headers("Domain-Name: user_domain")
    Call<BaseResult<String>> addPassword(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/addPasswordToHub")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> addPasswordToHub(@FieldMap Map<String, String> parameter);

    /**
     * Reached with fbIdPid, operateType, type and nickName.
     */
    @FormUrlEncoded
    @POST("api/keypad/manageFingerprintOrPassword")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> manageFingerprintOrPassword(@FieldMap Map<String, String> parameter);

    /**
     * Payload is a list of KeypadQueryPasswordListModel; two helper methods reach it with
     * different fields.
     */
    @FormUrlEncoded
    @POST("api/keypad/queryPasswordList")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<List<KeypadQueryPasswordListModel>>> queryPasswordList(@FieldMap Map<String, String> parameter);

    /**
     * Returns KeypadResponseStatus in BaseResult; getResponseStatusByMsgId returns the same type
     * in BaseTResp.
     */
    @FormUrlEncoded
    @POST("api/keypad/queryPassThroughResult")
    @Headers("Domain-Name: user_domain")
    Call<BaseResult<KeypadResponseStatus>> queryPassThroughResult(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/getResponseStatusByMsgId")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<KeypadResponseStatus>> getResponseStatusByMsgId(@FieldMap Map<String, String> parameter);

    /**
     * Payload is a list of SLGenKeyModel for the lock named by lockPid and mac.
     */
    @FormUrlEncoded
    @POST("api/keypad/queryLockOfflineKey")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<List<SLGenKeyModel>>> queryLockOfflineKey(@FieldMap Map<String, String> parameter);

    /**
     * Shared by fingerprint enrolment and NFC card registration in KeypadHttpHelper.
     */
    @FormUrlEncoded
    @POST("api/keypad/addFingerPrint")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> addFingerPrint(@FieldMap Map<String, String> parameter);

    /**
     * Three helper methods post here: fetchProgressForFinger, queryFbInputProgress and
     * queryNfcListFor.
     */
    @FormUrlEncoded
    @POST("api/keypad/queryFbInputProgress")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<KeypadFingerProgressModel>> queryFbInputProgress(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/sendFingerEnterCmd")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> sendFingerEnterCmd(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/sendSlaveSearchToGateway")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> sendSlaveSearchToGateway(@FieldMap Map<String, String> parameter);

    /**
     * Payload is a KeypadUnbindGateway; the mandatory variant below returns only a String.
     */
    @FormUrlEncoded
    @POST("api/keypad/unBindGatewayAndMac")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<KeypadUnbindGateway>> unBindGatewayAndMac(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/mandatoryUnBindGatewayAndMac")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> mandatoryUnBindGatewayAndMac(@FieldMap Map<String, String> parameter);

    /**
     * Both this and resetGateway answer with a DeviceModel in BaseResult.
     */
    @FormUrlEncoded
    @POST("api/keypad/getUnbindStatus")
    @Headers("Domain-Name: user_domain")
    Call<BaseResult<DeviceModel>> getUnbindStatus(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/resetGateway")
    @Headers("Domain-Name: user_domain")
    Call<BaseResult<DeviceModel>> resetGateway(@FieldMap Map<String, String> parameter);

    /**
     * Payload is FingerPrintScopeOfUseModel, read both for the fingerprint scope and for the home
     * key function.
     */
    @FormUrlEncoded
    @POST("api/keypad/getHomeKeyFunction")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<FingerPrintScopeOfUseModel>> getHomeKeyFunction(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/updateHomeKeyFunction")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> updateHomeKeyFunction(@FieldMap Map<String, String> parameter);

    /**
     * getOTAFlag uses BaseTResp and updateOTAFlag BaseResult, so their replies unwrap differently.
     */
    @FormUrlEncoded
    @POST("api/keypad/getOTAFlag")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> getOTAFlag(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/updateOTAFlag")
    @Headers("Domain-Name: user_domain")
    Call<BaseResult<String>> updateOTAFlag(@FieldMap Map<String, String> parameter);

    /**
     * The helper sends mac, gatewayId, firmwareVersion and timeStamp.
     */
    @FormUrlEncoded
    @POST("api/keypad/sendEnterIntoOTA")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> sendEnterIntoOTA(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("api/keypad/sendDataToHub")
    @Headers("Domain-Name: user_domain")
    Call<BaseResult<String>> sendDataToHub(@FieldMap Map<String, String> parameter);

    /**
     * Payload is a String in BaseTResp.
     */
    @FormUrlEncoded
    @POST("api/keypad/doGetVerifyCodeReq")
    @Headers("Domain-Name: user_domain")
    Call<BaseTResp<String>> doGetVerifyCodeReq(@FieldMap Map<String, String> parameter);

}
