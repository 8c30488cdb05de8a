package com.briririo.smarthome.network.api;

import com.briririo.smarthome.data.BaseResult;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.SyvaTorQueryResult;
import com.briririo.smarthome.data.EventInfoBean;
import com.briririo.smarthome.data.EventListModel;
import com.briririo.smarthome.data.MsgUnreadCount;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import retrofit2.Call;

import androidx.annotation.NonNull;
import tracking.Tracked;

/**
 * 事件中心接口
 */
public interface EventCenterService {

    /**
     * 查询事件消息列表
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/ipcdata/getEventMessagesByStatus")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseResult<EventListModel>> queryEvent(@FieldMap @NonNull Map<String, Object> params);

    /**
     * 云相片查询云端抓拍相片
     */
    @NonNull
    @FormUrlEncoded
    @Headers({"Domain-Name: user_domain"})
    @POST("api/ipcdata/getSnapshotsOfPage")
    @Tracked
    Call<BaseResult<SyvaTorQueryResult>> getIpcSnapshots(@FieldMap @NonNull Map<String, Object> params);

    /**
     * 查询事件消息列表（当有tag需求时）
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/ipcdata/getEventWithTagByStatus")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseResult<EventListModel>> queryEventWithTag(@FieldMap @NonNull Map<String, Object> params);

    /**
     * 未读事件数量
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/ipcdata/getEventAddCount")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseResult<MsgUnreadCount>> queryEventNewAddCount(@Field("devicePid") @NonNull String devicePid);

    /**
     * 事件删除
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/ipcdata/conditionDelete")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseResult<Object>> deleteEvent(@FieldMap @NonNull Map<String, Object> params);

    /**
     * 批量删除事件
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/ipcdata/deleteByPids")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseResult<String>> deletePhotosById(@FieldMap @NonNull Map<String, String> params);

    /**
     * 事件标记已读状态
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/ipcdata/updateReadType")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseResult<Object>> updateReadStatus(@FieldMap @NonNull Map<String, Object> params);

    /**
     * 批量标注已读
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/ipcdata/updateReadType")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseResult<Object>> updateReadStatusByType(@FieldMap @NonNull Map<String, Object> params);

    /**
     * 获取事件信息
     * api/ipcdata/infoWithTagByEndpointPidAndOccurTime
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/ipcdata/infoWithTagByEndpointPidAndOccurTime")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseResult<EventInfoBean>> queryAIEventDuration(@FieldMap @NonNull Map<String, Object> keys);


    /**
     * 获取事件信息
     * api/ipcdata/infoWithTag
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/ipcdata/infoWithTag")
    @Headers({"Domain-Name: user_domain"})
    @Tracked
    Call<BaseResult<EventInfoBean>> queryEventDuration(@FieldMap @NonNull Map<String, Object> keys);

    /**
     * 云相册/云台抓拍 点击收藏
     */
    @NonNull
    @FormUrlEncoded
    @POST("api/ipcdata/updateFavorite")
    @Headers("Domain-Name: user_domain")
    @Tracked
    Call<BaseTResp<String>> updateCollectionStatus(@FieldMap @NonNull Map<String, Object> params);
}
