/*
 * Declares, as a Retrofit interface, the endpoints for fingerprint devices: listing, adding,
 * updating, batch deleting and restarting them, reading and updating their scope of use, binding
 * and unbinding locks, querying and changing doorbell-lock linkage, and looking a device up by
 * MAC. Every method is a form-encoded POST that sends its map entries as form fields, with a
 * Domain-Name header of user_domain. Replies come in two wrappers: list, batchDel, restart and the
 * MAC lookup use BaseResult, and the rest use BaseTResp, so callers must read whichever type each
 * method declares.
 */
package com.briririo.smarthome.network.api;

import com.briririo.smarthome.data.AegisBindStatusModel;
import com.briririo.smarthome.data.BaseResult;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DoorbellBindStatusModel;
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel;
import com.briririo.smarthome.data.FingerSettingItemModel;
import com.briririo.smarthome.data.QueryDbInfoModel;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import retrofit2.Call;

import androidx.annotation.NonNull;

/**
 * 指纹管理相关接口类
 * api/fb/list
 * api/fb/add
 * api/fb/update
 * api/fb/batchDel
 * api/fb/bindLock
 * api/fb/unbindLock
 * api/fb/getAppScope
 * api/fb/updateAppScope
 * api/fb/queryDoorBellIfBindLock
 * api/fb/queryLockIfBindDoorBell
 * api/fb/bindLinkageLockByDoorbell
 * api/fb/unbindLinkageLockByDoorbell
 * api/fb/queryFdInfoByFdmac
 * api/fb/restart
 */
public interface FingerPrintService {

    /**
     * 指纹列表
     * /api/fb/list
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/list")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseResult<FingerSettingItemModel>> fbDeviceList(@FieldMap @NonNull Map<String, String> stringStringMap);

    /**
     * Posts params as form fields to api/fb/add and returns only a String payload in BaseTResp. To
     * refresh the shown entries after adding, fbDeviceList must be called again, because it is the
     * endpoint whose result holds a FingerSettingItemModel. A null map value throws while the
     * request is being built.
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/add")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> addFingerPrint(@FieldMap @NonNull Map<String, String> params);

    /**
     * Posts params as form fields to api/fb/update with the same BaseTResp<String> result as add.
     * The map is sent as given, so the keys alone decide which fields the server changes, and each
     * Call instance may be executed only once.
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/update")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> updateFbName(@FieldMap @NonNull Map<String, String> params);

    /**
     * /api/fb/batchDel
     * 删除指纹列表数据
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/batchDel")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseResult<String>> batchDelFb(@FieldMap @NonNull Map<String, String> params);


    /**
     * 重启： /api/fb/restart
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/restart")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseResult<String>> fbRestart(@FieldMap @NonNull Map<String, String> params);


    /**
     * /api/fb/getAppScope
     * 获取门锁的使用范围
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/getAppScope")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<FingerPrintScopeOfUseModel>> getFbScope(@FieldMap @NonNull Map<String, String> stringStringMap);


    /**
     * /api/fb/updateAppScope
     * 更新指纹的使用范围
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/updateAppScope")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> updateFbScope(@FieldMap @NonNull Map<String, String> stringStringMap);

    /**
     * /api/fb/queryDoorBellIfBindLock
     * app需要查询门锁绑定门铃信息
     * 是否已绑定门铃
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/queryDoorBellIfBindLock")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<DoorbellBindStatusModel>> checkDoorBellBindStatus(@FieldMap @NonNull Map<String, String> params);


    /**
     * /api/fb/queryLockIfBindDoorBell
     * app需要查询门锁绑定门铃信息
     * 绑定门铃后门铃所绑定的门锁信息
     */

    @NonNull
    @FormUrlEncoded
    @POST("api/fb/queryLockIfBindDoorBell")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<List<AegisBindStatusModel>>> checkLockBindStatus(@FieldMap @NonNull Map<String, String> params);

    /**
     * api/fb/bindLinkageLockByDoorbell
     * 门锁绑定门铃
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/bindLinkageLockByDoorbell")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> bindLinkageLockByDoorbell(@FieldMap @NonNull Map<String, String> stringStringMap);


    /**
     * api/fb/unbindLinkageLockByDoorbell
     * 绑定联动锁 解绑定
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/unbindLinkageLockByDoorbell")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> unbindLinkageLockByDoorbell(@FieldMap @NonNull Map<String, String> stringStringMap);


    /**
     * api/fb/queryFdInfoByFdmac
     * 指纹的mac获取指纹信息
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/queryFdInfoByFdmac")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseResult<QueryDbInfoModel>> queryDbInfoByMac(@FieldMap @NonNull Map<String, String> stringStringMap);


    /**
     * api/fb/bindLock
     * 门锁绑定
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/bindLock")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> bindFingerPrint(@FieldMap @NonNull Map<String, String> params);


    /**
     * /api/fb/unbindLock
     * 解绑定
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/fb/unbindLock")
    @Headers({"Domain-Name: user_domain"})
    Call<BaseTResp<String>> unbindFbDevice(@FieldMap @NonNull Map<String, String> params);
}
