/*
 * Contract for one lock device's business layer, mixing state getters, void command senders,
 * parse-result entry points and server requests. The command methods return nothing, so within
 * this interface their outcomes can reach callers only through the onParse entry points and the
 * OnBleBusinessListener instances registered here. Server requests return Retrofit Call objects,
 * which do nothing until the caller executes or enqueues them, and each Call can run only once.
 */
package com.briririo.business.aegis.interf;

import com.briririo.blemodule.listener.OnBleBusinessListener;
import com.briririo.blemodule.model.AegisDetailResp;
import com.briririo.blemodule.model.HubDetailResp;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DeviceModel;
import com.briririo.smarthome.data.UnLockResultModel;

import retrofit2.Call;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * AegisBusinessInterface
 * 小易设备业务接口
 */

public interface AegisBusinessInterface {
    int getBattery();

    int getDoorStatus();

    int getLockStatus();

    @Nullable
    HubDetailResp getGatewayDetail();

    int getImpact();

    boolean isCalibrate();

    @Nullable
    AegisDetailResp getAegisDetail();

    @Nullable
    String getVersion();

    /**
     * messageId may be null, but the returned Call is always non-null and wraps an
     * UnLockResultModel in BaseTResp.
     */
    @NonNull
    Call<BaseTResp<UnLockResultModel>> queryRemoteUnLockStatus(@Nullable String messageId);

    void ownerLocalUnLockCommand();

    void ownerLocalLockCommand();

    void keepHeartBeatCommand();

    void sendCalibrateCommand(int value);

    void sendSetImpactCommand(int value);

    void testMotorCommand();

    void doRemoteUnlockTask();


    void registerBusinessListener(@Nullable final OnBleBusinessListener listener);

    void unRegisterBusinessListener(@Nullable final OnBleBusinessListener listener);

    void onParseResp(final int errorCode, @Nullable final Object object);

    /**
     * Takes a nullable untyped Object, so implementations must check its runtime type before use.
     */
    void onParseGatewayResp(@Nullable Object object);

    void onParseAegisResp(@Nullable Object object);

    void onDataReady();

    void revertLockStatus();

    void initOfflineKey(@Nullable DeviceModel deviceModel);

    void queryRemoteInfoStatus();

    /**
     * The returned Call runs only when executed, and each instance serves a single request, so a
     * retry needs a clone.
     */
    @NonNull
    Call<BaseTResp<String>> unPairGateway();


    @NonNull
    Call<BaseTResp<String>> removeAegis();

    @NonNull
    Call<BaseTResp<String>> updateDeviceName(@Nullable String deviceName);

    void sendGetGatewayWiFiListCommand();

    void sendGetGatewayCurrentWiFiCommand();

    void sendGetGatewayDetailCommand();

    void sendSetGatewayWiFiAndPassword(@Nullable String ssid, @Nullable String password);


    /**
     * 发送声音设置
     */
    void sendSetSoundParamsCommand(@NonNull String param);


    /**
     * 获取声音配置
     */
    void sendGetSoundParamsCommand();

    /**
     * 设置自动上锁延时时间
     *
     * @param isOpen 是否开启
     * @param value  delay
     */
    void sendSetAutoLockCommand(boolean isOpen, int value);

    /**
     * 获取自动上锁延时时间
     */
    void sendGetAutoLockCommand();

    /**
     * 获取锁的详情
     */
    void sendGetAegisDetailCommand();
}
