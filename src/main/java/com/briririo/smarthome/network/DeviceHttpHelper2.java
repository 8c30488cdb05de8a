/*
 * Wraps the cloud-storage and event endpoints of DeviceServiceImpl behind static helpers. Each
 * helper packs the session token and its arguments into a fresh map for the shared delegate and
 * returns the delegate's Call.
 */
package com.briririo.smarthome.network;

import app.network.DeviceServiceImpl;
import app.session.SessionManager;

import com.briririo.smarthome.data.AWSAuthInfoModel;
import com.briririo.smarthome.data.BaseResult;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.network.delegate.DeviceBusinessDelegate;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class DeviceHttpHelper2 {

    /**
     * This one shared delegate is used by all four helpers, and because the field is reassignable,
     * replacing it changes where every later request goes.
     */
    public static DeviceBusinessDelegate delegate = new DeviceBusinessDelegate(new DeviceServiceImpl());


    public static Call<BaseTResp<AWSAuthInfoModel>> awsAuthInterface(String region) {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", SessionManager.getInstance().getTokenInfo().getToken());
        parameterMap.put("streamRegion", region);

        return delegate.awsAuthInterface(parameterMap);
    }

    // 删除云存数据
    public static Call<BaseTResp<String>> deleteCloudData(String pids) {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", SessionManager.getInstance().getTokenInfo().getToken());
        parameterMap.put("pids", pids);

        return delegate.deleteCloudData(parameterMap);
    }

    public static Call<BaseResult<Object>> deleteEvent(String pids, int local, int aws) {
        // Object values let the two int flags travel as boxed Integer values instead of strings,
        // while token and pids stay strings in the same map.
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("token", SessionManager.getInstance().getTokenInfo().getToken());
        parameterMap.put("pids", pids);
        parameterMap.put("local", local);

        // The aws flag is sent under the key cloud, so deleteEvent(p, 1, 0) sends local=1 and
        // cloud=0 alongside the token and pids.
        parameterMap.put("cloud", aws);

        return delegate.deleteEvent(parameterMap);
    }

    public static Call<BaseTResp<String>> getCloudPlayerUrl(String pid) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", SessionManager.getInstance().getTokenInfo().getToken());
        parameterMap.put("pid", pid);

        return delegate.getCloudPlayerUrl(parameterMap);
    }
}
