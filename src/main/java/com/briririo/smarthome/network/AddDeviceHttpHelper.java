/*
 * Builds the request parameters for adding a device and hands them to one shared delegate wrapping
 * AddDeviceServiceImpl. Every method starts from a new map holding the current session token, adds
 * its own keys, and returns the delegate's retrofit Call without running it here.
 */
package com.briririo.smarthome.network;

import android.util.Base64;

import app.network.AddDeviceServiceImpl;
import app.session.SessionManager;

import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DeviceModel;
import com.briririo.smarthome.network.delegate.AddDeviceBusinessDelegate;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * @Description: 添加设备HTTP请求
 */
public class AddDeviceHttpHelper {

    /**
     * This field is public, static and not final, so every caller shares this one delegate.
     * Reassigning it redirects all later requests from this class.
     */
    public static AddDeviceBusinessDelegate delegate = new AddDeviceBusinessDelegate(new AddDeviceServiceImpl());

    /**
     * 申请绑定
     * @param familyId
     */
    public static Call<BaseTResp<String>> getApplyBindSession(String familyId){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", SessionManager.getInstance().getTokenInfo().getToken());
        parameterMap.put("familyId", familyId);

        return delegate.getApplyBindSession(parameterMap);
    }

    /**
     * 查询申请绑定结果
     * @param applyBindSession base64编码的sessionId
     */
    public static Call<BaseTResp<DeviceModel>> getApplyBindResult(String applyBindSession){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", SessionManager.getInstance().getTokenInfo().getToken());
        // Flag 0 is Base64.DEFAULT, and the decoded bytes become the sessionId through the
        // platform default charset, so a session of "YWJj" is sent as "abc". Malformed Base64
        // makes decode throw IllegalArgumentException before any request is built.
        byte[] bytes = Base64.decode(applyBindSession, 0);
        parameterMap.put("sessionId", new String(bytes));

        return delegate.getApplyBindResult(parameterMap);
    }

    /**
     * 绑定设备
     */
    public static Call<BaseTResp<DeviceModel>> doBindDevice(String model, String deviceId, String sessionId, String deviceName, String familyId){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", SessionManager.getInstance().getTokenInfo().getToken());
        parameterMap.put("modelCode", model);
        parameterMap.put("deviceId", deviceId);
        parameterMap.put("gatewayDeviceId", sessionId);
        parameterMap.put("deviceName", deviceName);
        parameterMap.put("familyId", familyId);

        return delegate.doBindDevice(parameterMap);
    }

}
