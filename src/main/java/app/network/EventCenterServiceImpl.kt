/*
 * Forwards event-center requests to an EventCenterService instance created through BriririoHttp,
 * covering querying, counting, reading, collecting and deleting events and snapshots. Most methods
 * take a Map<String, Any?>, so values need not be strings. Each returns the delegate's Call
 * unchanged, and nothing is cached between calls.
 */
package app.network

import com.briririo.api.lab.BriririoHttp
import com.briririo.smarthome.data.BaseResult
import com.briririo.smarthome.data.BaseTResp
import com.briririo.smarthome.data.SyvaTorQueryResult
import com.briririo.smarthome.data.EventInfoBean
import com.briririo.smarthome.data.EventListModel
import com.briririo.smarthome.data.MsgUnreadCount
import com.briririo.smarthome.network.api.EventCenterService

class EventCenterServiceImpl : EventCenterService {

    @JvmField
    val delegate :EventCenterService = BriririoHttp.getInstance().create(EventCenterService::class.java)

    override fun deleteEvent(parameter: Map<String, Any?>): retrofit2.Call<BaseResult<Any?>> {
        return delegate.deleteEvent(parameter)
    }

    /**
     * Takes a String-only map and returns BaseResult<String>, unlike the Any?-typed maps around
     * it.
     */
    override fun deletePhotosById(parameter: Map<String, String>): retrofit2.Call<BaseResult<String>> {
        return delegate.deletePhotosById(parameter)
    }

    override fun getIpcSnapshots(parameter: Map<String, Any?>): retrofit2.Call<BaseResult<SyvaTorQueryResult>> {
        return delegate.getIpcSnapshots(parameter)
    }

    override fun queryAIEventDuration(parameter: Map<String, Any?>): retrofit2.Call<BaseResult<EventInfoBean>> {
        return delegate.queryAIEventDuration(parameter)
    }

    override fun queryEvent(parameter: Map<String, Any?>): retrofit2.Call<BaseResult<EventListModel>> {
        return delegate.queryEvent(parameter)
    }

    override fun queryEventDuration(parameter: Map<String, Any?>): retrofit2.Call<BaseResult<EventInfoBean>> {
        return delegate.queryEventDuration(parameter)
    }

    /**
     * The device pid is a bare String argument; the unread count comes back as MsgUnreadCount.
     */
    override fun queryEventNewAddCount(devicePid: String): retrofit2.Call<BaseResult<MsgUnreadCount>> {
        return delegate.queryEventNewAddCount(devicePid)
    }

    override fun queryEventWithTag(parameter: Map<String, Any?>): retrofit2.Call<BaseResult<EventListModel>> {
        return delegate.queryEventWithTag(parameter)
    }

    /**
     * The only method here wrapped in BaseTResp; the rest use BaseResult.
     */
    override fun updateCollectionStatus(parameter: Map<String, Any?>): retrofit2.Call<BaseTResp<String>> {
        return delegate.updateCollectionStatus(parameter)
    }

    /**
     * updateReadStatus and updateReadStatusByType are separate endpoints; calling one does not
     * trigger the other here.
     */
    override fun updateReadStatus(parameter: Map<String, Any?>): retrofit2.Call<BaseResult<Any?>> {
        return delegate.updateReadStatus(parameter)
    }

    override fun updateReadStatusByType(parameter: Map<String, Any?>): retrofit2.Call<BaseResult<Any?>> {
        return delegate.updateReadStatusByType(parameter)
    }

}
