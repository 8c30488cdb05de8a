/*
 * Contract for adding a device by QR code. getSessionId returns void, so any result reaches
 * callers only through an OnBusinessListener registered here.
 */
package com.briririo.business.adddevice.addqrcode.interf;

import com.briririo.api.lab.listener.OnBusinessListener;

import androidx.annotation.Nullable;

/**
 * 添加二维码设备
 */

public interface AddQrCodeBusinessInterface {

    void getSessionId();

    void registerBusinessListener(@Nullable final OnBusinessListener listener);

    void unRegisterBusinessListener(@Nullable final OnBusinessListener listener);
}
