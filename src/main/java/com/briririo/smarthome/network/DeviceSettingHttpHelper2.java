/*
 * Collects the device-settings requests: renaming, firmware update checks, notification and
 * home-page switches, work modes, preset positions, face records and doorbell status. Most helpers
 * read the token from MKDataUtil rather than the session manager, put it next to their own keys in
 * a new HashMap, and return the Call built by the shared DeviceSettingBusinessDelegate. Several
 * helpers hand the device pid to the delegate as a separate argument next to the map instead of as
 * a map entry.
 */
package com.briririo.smarthome.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import app.network.DeviceSettingServiceImpl;

import com.briririo.api.lab.storage.MKDataUtil;
import com.briririo.smarthome.data.BaseResult;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DeviceCombineInfo;
import com.briririo.smarthome.data.DeviceModel;
import com.briririo.smarthome.data.DeviceRemoteStausModel;
import com.briririo.smarthome.data.EventNotificationModel;
import com.briririo.smarthome.data.FaceRecognitionModel;
import com.briririo.smarthome.data.FirmwareUpdateResp;
import com.briririo.smarthome.data.PresetPosition;
import com.briririo.smarthome.data.workmode.ModeDataModel;
import com.briririo.smarthome.data.workmode.SwitchModeModel;
import com.briririo.smarthome.network.delegate.DeviceSettingBusinessDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class DeviceSettingHttpHelper2 {

    /**
     * Static and non-final, so one delegate serves every helper below and replacing it affects all
     * of them.
     */
    public static DeviceSettingBusinessDelegate delegate = new DeviceSettingBusinessDelegate(new DeviceSettingServiceImpl());

    /**
     * The pid stays out of the map and goes to the delegate as its own argument. Only the token
     * and the new name, under deviceName, travel in the map.
     */
    public static Call<BaseTResp<String>> doDevNameSet(String pid, String nickName) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("deviceName", nickName);

        return delegate.doDevNameSet(pid, parameterMap);
    }

    /**
     * mac is sent as uid and firmVer as version. email and mobile are normalised so the map always
     * holds both keys.
     */
    public static Call<FirmwareUpdateResp> doQryDevInfoAndCheckUpdate(String pid, String mac, String firmVer, String lang, String email, String mobile) {

        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("uid", mac);
        parameterMap.put("version", firmVer);
        parameterMap.put("lang", lang);
        // TextUtils.isEmpty is true for both null and "", so a null email is sent as an empty
        // string rather than as a null map value. The same holds for mobile below.
        if (TextUtils.isEmpty(email)) {
            parameterMap.put("email", "");
        } else {
            parameterMap.put("email", email);
        }
        if (TextUtils.isEmpty(mobile)) {
            parameterMap.put("mobile", "");
        } else {
            parameterMap.put("mobile", mobile);
        }
        return delegate.doQryDevInfoAndCheckUpdate(pid, parameterMap);
    }

    /**
     *   异步查询设备升级结果
     */

    public static Call<BaseTResp<DeviceModel>> doQryDeviceUpdateInfo(@NonNull String pid) {

        // Only the token goes in the map. The pid, marked @NonNull, is passed separately to the
        // delegate's doQryDeviceInfo.
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());

        return delegate.doQryDeviceInfo(pid, parameterMap);
    }

    public static Call<BaseTResp<EventNotificationModel>> qryNotifications(String pids) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        // The pids argument is sent under the singular key pid.
        parameterMap.put("pid", pids);

        return delegate.qryNotifications(parameterMap);
    }


    /**
     * 修改推送状态
     */

    public static Call<BaseTResp<String>> updateNotificationStatus(@NonNull String pids, String notification) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        // notification is passed through as given, and the pids go to the delegate outside the
        // map.
        parameterMap.put("notification", notification);
        return delegate.updateNotificationStatus(pids, parameterMap);
    }

    public static Call<BaseTResp<String>> updateNotificationIntervalUpdate(@NonNull String pids, String noDisturb) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        // The noDisturb value is sent under the key notifyInterval.
        parameterMap.put("notifyInterval", noDisturb);
        return delegate.updateNotificationIntervalUpdate(pids, parameterMap);
    }


    /**
     * 设备首页显示控制
     */
    public static Call<BaseTResp<String>> updateDeviceShowStatus(@NonNull String pids, String homepage) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        // Here the pids go both into the map, as pid, and to the delegate as a separate argument.
        parameterMap.put("pid", pids);
        parameterMap.put("homepage", homepage);
        return delegate.updateDeviceShowStatus(pids, parameterMap);
    }


    public static Call<BaseResult<String>> setSlaveDeviceTempDisconnect(String slaveDevicePid) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("slaveDevicePid", slaveDevicePid);

        return delegate.setSlaveDeviceTempDisconnect(parameterMap);
    }


    public static Call<BaseTResp<DeviceCombineInfo>> getDeviceInfoByPid(String pid) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("devicePid", pid);
        return delegate.getInfoByDevicePid(parameterMap);
    }

    public static Call<BaseTResp<String>> deleteDevice(String pid) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("pid", pid);
        return delegate.deleteDevice(parameterMap);
    }

    public static Call<BaseTResp<String>> saveMode (String mac, ModeDataModel modeDataModel){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("lang", mac);

        // The mode settings travel as a separate ModeDataModel argument next to the map rather
        // than as map entries.
        return delegate.saveMode(parameterMap, modeDataModel);
    }

    public static Call<BaseTResp<SwitchModeModel>> switchMode (String lang, String modelCode, String modelVersion, String devicePid, String modeId){
        // All five arguments plus the token go in the map, and nothing is passed beside it.
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("lang", lang);
        parameterMap.put("modelCode", modelCode);
        parameterMap.put("modelVersion", modelVersion);
        parameterMap.put("devicePid", devicePid);
        parameterMap.put("modeId", modeId);

        return delegate.switchMode(parameterMap);
    }

    public static Call<BaseTResp<String>> requestSavePresetPosition (String devicePid, String name){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("devicePid", devicePid);
        parameterMap.put("name", name);

        return delegate.requestSavePresetPosition(parameterMap);
    }
    /**
     * Query sends only the token and devicePid, and the presets come back as a list in the
     * response.
     */
    public static Call<BaseTResp<List<PresetPosition>>> requestQueryPresetPosition(String devicePid) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("devicePid", devicePid);

        return delegate.requestQueryPresetPosition(parameterMap);
    }
    public static Call<BaseTResp<String>> requestDeletePresetPosition (String pid){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        // Unlike save and query, which key on devicePid, delete sends a single pid.
        parameterMap.put("pid", pid);

        return delegate.requestDeletePresetPosition(parameterMap);
    }

    public static Call<BaseTResp<List<FaceRecognitionModel>>> faceIDList(String devicePid){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("devicePid", devicePid);

        return delegate.faceIDList(parameterMap);
    }
    public static Call<BaseTResp<String>> faceIDUpdate(String itemId, String name){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("itemId", itemId);
        parameterMap.put("name", name);

        return delegate.faceIDUpdate(parameterMap);
    }
    public static Call<BaseTResp<String>> faceIDDelete(String oid){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        // Deletion keys the face record by oid, while faceIDUpdate above uses itemId.
        parameterMap.put("oid", oid);

        return delegate.faceIDDelete(parameterMap);
    }

    public static Call<BaseTResp<DeviceRemoteStausModel>> queryDoorbellMainInfo(String pid){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        // The pid argument is sent under the key deviceId.
        parameterMap.put("deviceId", pid);
        return delegate.queryDoorbellMainInfo(parameterMap);
    }

    public static Call<BaseTResp<DeviceRemoteStausModel>> queryDeviceInfo(String pid){
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("deviceId", pid);
        return delegate.queryDoorbellMainInfo(parameterMap);
    }

    public static Call<BaseTResp<String>> modifyLeveMode (String deviceId, String info){
        // A raw Map accepts the entries without generic type checks, though every value put here
        // is a String.
        Map parameterMap = new HashMap<>();
        parameterMap.put("token", MKDataUtil.getToken());
        parameterMap.put("deviceId", deviceId);
        // info is wrapped into a one-field JSON object by string concatenation, so info "1"
        // becomes {"leave":"1"}.
        parameterMap.put("info", "{\"leave\":\""+info+"\"}");
        return delegate.modifyDeviceInfo(parameterMap);
    }
}
