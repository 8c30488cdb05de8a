/*
 * Contract for adding a Bluetooth device, extending the base BLE business contract. Parsed
 * responses and ready data are pushed in through onParseResp and onDataReady. The session id and
 * Wi-Fi credentials come in through setters, and results go to OnBleBusinessListener instances
 * registered through registerBusinessListener.
 */
package com.briririo.business.adddevice.addble.interf;

import com.briririo.blemodule.listener.OnBleBusinessListener;
import com.briririo.business.adddevice.base.interf.BaseBleBusinessInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 添加蓝牙设备业务
 */

public interface AddBleBusinessInterface extends BaseBleBusinessInterface {

    void onParseResp(final int errorCode, @Nullable final Object object);

    void onDataReady(@NonNull final String data,@Nullable final String dataType);

    void setSessionId(@Nullable final String sessionId);

    void setSSidAndPassword(@Nullable final String ssid, @Nullable final String password);

    void registerBusinessListener(@Nullable final OnBleBusinessListener listener);

    void unRegisterBusinessListener(@Nullable final OnBleBusinessListener listener);

    void initParamsForAddKeypad(@NonNull final String mac, @NonNull final String model);

    void getWiFiList();

    void resendCheckReset();
}
