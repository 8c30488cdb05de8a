/*
 * Packs fingerprint-reader, lock and doorbell linkage requests for a shared FingerPrintDelegate
 * backed by FingerPrintApiProxy. Each static helper reads the token from MKDataUtil, puts it with
 * its own arguments into a new map under the server's key names, and returns the delegate's Call.
 * Bind and unbind send the same keys, as do the two scope helpers, so each pair differs only in
 * the delegate method called. Parameter names are not always the keys sent: dpid goes out as
 * dbPid, and lpid as lockPid or lockPids.
 */
package com.briririo.smarthome.network;

import app.network.FingerPrintApiProxy;

import com.briririo.api.lab.storage.MKDataUtil;
import com.briririo.smarthome.data.AegisBindStatusModel;
import com.briririo.smarthome.data.BaseResult;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DoorbellBindStatusModel;
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel;
import com.briririo.smarthome.data.FingerSettingItemModel;
import com.briririo.smarthome.data.QueryDbInfoModel;
import com.briririo.smarthome.network.delegate.FingerPrintDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class FingerPrintHttpHelper2 {

    /**
     * Public, static and non-final, so every static helper goes through this one instance, and
     * reassigning it redirects them all.
     */
    public static FingerPrintDelegate delegate = new FingerPrintDelegate(new FingerPrintApiProxy());

    // 解绑指纹设备
    public static Call<BaseTResp<String>> unbindFbDevice(String fbMac,String lockMac,String dbPid,
                                                      String lockPid,String type) {

        // A fresh map holds only this request's keys. For example, fbId from addFingerPrint
        // is not sent along with the unbind.
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("fbMac", fbMac);
        parameterMap.put("lockMac", lockMac);
        parameterMap.put("dbPid", dbPid);
        parameterMap.put("lockPid", lockPid);
        parameterMap.put("type", type);

        return delegate.unbindFbDevice(parameterMap);
    }

    // 绑定指纹设备
    public static Call<BaseTResp<String>> bindFingerPrint(String fbMac,String lockMac,String dbPid,
                                                        String lockPid,String type) {

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("fbMac", fbMac);
        parameterMap.put("lockMac", lockMac);
        parameterMap.put("dbPid", dbPid);
        parameterMap.put("lockPid", lockPid);
        parameterMap.put("type", type);

        // Sends both MACs and both pids next to type, where addFingerPrint sends a single mac.
        return delegate.bindFingerPrint(parameterMap);
    }

    // 添加指纹
    public static Call<BaseTResp<String>> addFingerPrint(String fbMAC,String nickName,String fbType,
                                                       String fbid,String fbName) {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", MKDataUtil.getToken());
        // Argument names differ from the keys sent: fbMAC goes under mac, fbid under fbId and
        // fbName under modelCode.
        parameterMap.put("mac", fbMAC);
        parameterMap.put("nickName", nickName);
        parameterMap.put("fbType", fbType);
        parameterMap.put("fbId", fbid);
        parameterMap.put("modelCode", fbName);

        return delegate.addFingerPrint(parameterMap);
    }

    // 更新指纹名称
    public static Call<BaseTResp<String>> updateFbName(String pid,String nickName,String fbType) {

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", MKDataUtil.getToken());
        // Rename addresses the reader by pid, while addFingerPrint identifies it by mac.
        parameterMap.put("pid", pid);
        parameterMap.put("nickName", nickName);
        parameterMap.put("fbType", fbType);

        return delegate.updateFbName(parameterMap);
    }

    // 获取指纹使用范围
    public static Call<BaseTResp<FingerPrintScopeOfUseModel>> getFbScope(String mac,String defendedDevices,
                                                   String defendedSwitch,String undefendedDevices,String undefendedSwitch,String scopeSwitch) {
        // Although this is a query, the scope values go into the same map as in updateFbScope, so
        // both requests carry identical keys.
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("mac", mac);

        parameterMap.put("lockdevicePid", defendedDevices);
        parameterMap.put("lockSwitch", defendedSwitch);
        parameterMap.put("doorbellDevicePid", undefendedDevices);
        parameterMap.put("defendedSwitch", undefendedSwitch);
        parameterMap.put("undefendedSwitch", scopeSwitch);

        return delegate.getFbScope(parameterMap);
    }

    // 更新指纹使用范围
    public static Call<BaseTResp<String>> updateFbScope(String mac, String defendedDevices,
                                                     String defendedSwitch, String undefendedDevices, String undefendedSwitch, String scopeSwitch) {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("mac", mac);

        parameterMap.put("lockdevicePid", defendedDevices);
        parameterMap.put("lockSwitch", defendedSwitch);
        parameterMap.put("doorbellDevicePid", undefendedDevices);
        parameterMap.put("defendedSwitch", undefendedSwitch);
        parameterMap.put("undefendedSwitch", scopeSwitch);

        return delegate.updateFbScope(parameterMap);
    }

    // 检查门铃绑定信息
    public static Call<BaseTResp<DoorbellBindStatusModel>> checkDoorBellBindStatus(String dpid) {

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", MKDataUtil.getToken());
        // The dpid argument is sent under dbPid, the same key the bind and linkage helpers use.
        parameterMap.put("dbPid",dpid);

        return delegate.checkDoorBellBindStatus(parameterMap);
    }

    // 查询锁的绑定情况
    public static Call<BaseTResp<List<AegisBindStatusModel>>> checkLockBindStatus(String lpid) {

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", MKDataUtil.getToken());
        // The single lpid string is sent under the plural key lockPids, and the answer comes back
        // as a list of bind-status models.
        parameterMap.put("lockPids", lpid);

        return delegate.checkLockBindStatus(parameterMap);
    }

    // 门铃绑定联动锁
    public static Call<BaseTResp<String>> bindLinkageLockByDoorbell(String dpid, String lpid) {

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("dbPid", dpid);
        parameterMap.put("lockPid", lpid);

        return delegate.bindLinkageLockByDoorbell(parameterMap);
    }

    // 解绑
    public static Call<BaseTResp<String>> unbindLinkageLockByDoorbell(String dpid, String lpid) {

        // Link and unlink send the same three keys, token, dbPid and lockPid, so only the delegate
        // method decides which action runs.
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("dbPid", dpid);
        parameterMap.put("lockPid", lpid);

        return delegate.unbindLinkageLockByDoorbell(parameterMap);
    }

    // 批量删除
    public Call<BaseResult<String>> batchDelFb() {

        return null;
    }

    // 指纹设备重启
    public Call<BaseResult<String>> fbRestart() {

        return null;
    }

    // 查询门铃绑定指纹门锁信息
    public Call<BaseResult<QueryDbInfoModel>> queryDbInfoByMac() {

        return null;
    }

    // 查询指纹列表
    public Call<BaseResult<FingerSettingItemModel>> fbDeviceList() {

        return null;
    }

}
