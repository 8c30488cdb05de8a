/*
 * Builds event-center requests for the shared EventCenterDelegate. These are a paged event query
 * that merges caller-supplied extras, a favourite toggle that adds the session token, and photo
 * deletion that forwards the caller's map unchanged.
 */
package com.briririo.smarthome.network;

import app.network.EventCenterServiceImpl;
import app.session.SessionManager;

import com.briririo.smarthome.data.BaseResult;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.SyvaTorQueryResult;
import com.briririo.smarthome.data.EventInfoBean;
import com.briririo.smarthome.data.EventListModel;
import com.briririo.smarthome.data.MsgUnreadCount;
import com.briririo.smarthome.network.delegate.EventCenterDelegate;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class EventCenterHttpHelper2 {

    /**
     * Static and reassignable. The instance method deletePhotosById uses it too, so one delegate
     * serves static and instance calls alike.
     */
    public static EventCenterDelegate delegate = new EventCenterDelegate(new EventCenterServiceImpl());

    /***
     * 获取事件分页列表
     * @param queryDate
     * @param pageSize
     * @param pageCurrent
     * @param sortDate
     * @param parameterMap 额外的查询参数
     */
    public static Call<BaseResult<EventListModel>> queryEvent(String queryDate, String pageSize, String pageCurrent, String sortDate, Map<String, Object> parameterMap) {

        // The paging values stay strings, as the caller passed them, inside an Object-valued map
        // that can also take non-string extras.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("queryDate", queryDate);
        params.put("pageSize", pageSize);
        params.put("pageCurrent", pageCurrent);


        params.put("sortDate", sortDate);

        // A null or empty extras map is skipped. putAll runs after the four paging keys, so an
        // extra with the same key wins: an extra pageSize of "50" replaces the pageSize argument.
        if (parameterMap != null && !parameterMap.isEmpty()) {
            params.putAll(parameterMap);
        }

        return delegate.queryEvent(params);
    }


    /**
     * 设置事件收藏
     * @param pids
     * @param value
     */
    public static Call<BaseTResp<String>> updateCollectionStatus(String pids, String value) {

        // A fresh map keeps keys from an earlier or concurrent call out of this request.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", SessionManager.getInstance().getTokenInfo().getToken());
        params.put("pid", pids);
        // One value sets both the cloud and the local favourite flag, so the two never differ in a
        // request built here.
        params.put("cloudFavorite", value);
        params.put("localFavorite", value);

        return delegate.updateCollectionStatus(params);
    }

    /**
     * 事件列表
     */
    public Call<BaseResult<EventListModel>> queryEventWithTag() {

        return null;
    }

    /**
     * 消息改为已读
     */
    public Call<BaseResult<Object>> updateReadStatusByType() {

        return null;
    }

    public Call<BaseResult<Object>> updateReadStatus() {

        return null;

    }

    /**
     * 查询事件时长
     */
    public Call<BaseResult<EventInfoBean>> queryEventDuration() {

        return null;

    }

    /**
     * 查询ai事件时长
     */
    public Call<BaseResult<EventInfoBean>> queryAIEventDuration() {

        return null;

    }

    /**
     * 删除事件
     */
    public Call<BaseResult<Object>> deleteEvent() {

        return null;
    }

    /**
     * 获取ipc云存储图片列表
     */
    public Call<BaseResult<SyvaTorQueryResult>> getIpcSnapshots() {

        return null;
    }

    /**
     * 根据ID删除图片
     */
    public Call<BaseResult<String>> deletePhotosById(Map<String, String> parameterMap) {

        // The caller's map is passed straight to the delegate, and no token or other key is added
        // here.
        return delegate.deletePhotosById(parameterMap);
    }

    /**
     * 查询事件新增数量
     * @param deviceId
     */
    public Call<BaseResult<MsgUnreadCount>> queryEventNewAddCount(String deviceId) {
        return null;
    }
}
