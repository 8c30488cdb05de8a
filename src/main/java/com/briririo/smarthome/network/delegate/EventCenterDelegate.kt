/*
 * Wraps an EventCenterService and forwards every call unchanged to the instance held in
 * deviceService, returning its Call without running it. All eleven methods are form-encoded POSTs
 * under api/ipcdata, carrying @Encrypt and the Domain-Name user_domain header. Nine take a Map of
 * String to Any, queryEventNewAddCount takes one devicePid field, and deletePhotosById takes only
 * String values. Every result is a BaseResult except updateCollectionStatus, which returns
 * BaseTResp.
 */
package com.briririo.smarthome.network.delegate

import com.briririo.smarthome.data.BaseResult
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.SyvaTorQueryResult
import com.briririo.smarthome.data.EventInfoBean
import com.briririo.smarthome.data.EventListModel
import com.briririo.smarthome.data.MsgUnreadCount
import com.briririo.smarthome.network.api.EventCenterService
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import encryption.Encrypt

class EventCenterDelegate(private val deviceService: EventCenterService): EventCenterService {

    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/getEventMessagesByStatus")
    @Encrypt
    override fun queryEvent(@FieldMap parameter: Map<String, @JvmSuppressWildcards Any>): Call<BaseResult<EventListModel>> {
        return deviceService.queryEvent(parameter)
    }

    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/updateReadType")
    @Encrypt
    override fun updateReadStatusByType(@FieldMap parameter: Map<String, @JvmSuppressWildcards Any>): Call<BaseResult<Any>> {
        return deviceService.updateReadStatusByType(parameter)
    }

    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/getEventAddCount")
    @Encrypt
    override fun queryEventNewAddCount(@Field("devicePid") devicePid: String): Call<BaseResult<MsgUnreadCount>> {
        return deviceService.queryEventNewAddCount(devicePid)
    }

    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/getEventWithTagByStatus")
    @Encrypt
    override fun queryEventWithTag(@FieldMap parameter: Map<String, @JvmSuppressWildcards Any>): Call<BaseResult<EventListModel>> {
        return deviceService.queryEventWithTag(parameter)
    }

    /**
     * This posts to the same api/ipcdata/updateReadType path as updateReadStatusByType and takes
     * the same kind of map; the two differ only by method name.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/updateReadType")
    @Encrypt
    override fun updateReadStatus(@FieldMap parameter: Map<String, @JvmSuppressWildcards Any>): Call<BaseResult<Any>> {
        return deviceService.updateReadStatus(parameter)
    }

    /**
     * This method and queryAIEventDuration both return EventInfoBean from a field map; only the
     * path differs.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/infoWithTag")
    @Encrypt
    override fun queryEventDuration(@FieldMap parameter: Map<String, @JvmSuppressWildcards Any>): Call<BaseResult<EventInfoBean>> {
        return deviceService.queryEventDuration(parameter)
    }

    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/infoWithTagByEndpointPidAndOccurTime")
    @Encrypt
    override fun queryAIEventDuration(@FieldMap parameter: Map<String, @JvmSuppressWildcards Any>): Call<BaseResult<EventInfoBean>> {
        return deviceService.queryAIEventDuration(parameter)
    }

    /**
     * Unlike its neighbours, this returns BaseTResp rather than BaseResult.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/updateFavorite")
    @Encrypt
    override fun updateCollectionStatus(@FieldMap parameter: Map<String, @JvmSuppressWildcards Any>): Call<BaseTResp<String>> {
        return deviceService.updateCollectionStatus(parameter)
    }

    /**
     * This is the only map here restricted to String values, so callers must convert numbers to
     * text before passing them.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/deleteByPids")
    @Encrypt
    override fun deletePhotosById(@FieldMap parameter: Map<String, String>): Call<BaseResult<String>> {
        return deviceService.deletePhotosById(parameter)
    }

    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/conditionDelete")
    @Encrypt
    override fun deleteEvent(@FieldMap parameter: Map<String, @JvmSuppressWildcards Any>): Call<BaseResult<Any>> {
        return deviceService.deleteEvent(parameter)
    }

    /**
     * The result is a SyvaTorQueryResult, a different type from the EventListModel that the event
     * queries return.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: user_domain")
    @POST("api/ipcdata/getSnapshotsOfPage")
    @Encrypt
    override fun getIpcSnapshots(@FieldMap parameter: Map<String, @JvmSuppressWildcards Any>): Call<BaseResult<SyvaTorQueryResult>> {
        return deviceService.getIpcSnapshots(parameter)
    }
}
