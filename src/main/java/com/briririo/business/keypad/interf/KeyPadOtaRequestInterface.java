/*
 * Contract for a keypad firmware update flow driven by Kotlin function callbacks, so Java lambdas
 * must return Unit.INSTANCE. Scanning methods watch for advertisements for a MAC address and
 * report results through Function1 callbacks. Server calls check for an update and ask the device
 * to enter OTA. The improved enter-OTA call adds a separate two-string failure callback next to
 * the response callback. The download method reports progress through a three-argument callback
 * and delivers its outcome as a string.
 */
package com.briririo.business.keypad.interf;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import android.content.Context;

import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.FirmwareUpdateResp;
import com.briririo.smarthome.data.KeypadResponseStatus;
import com.polidea.rxandroidble2.scan.ScanResult;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import androidx.annotation.NonNull;

/**
 * KeyPadOtaRequestInterface
 * 猫眼OTA相关处理接口
 */

public interface KeyPadOtaRequestInterface {
    // 搜索猫眼OTA广播
    void searchKeypadOtaBroadcast(
            @NonNull Context context,
            @NonNull String mac,
            @NonNull Function1<? super Boolean, Unit> callback
    );

    /**
     * Registers a listener whose callback receives each ScanResult value. Pair it with
     * unInitializeRegister so that the registration is cleared.
     */
    void initializeRegister(@NonNull Context context,
                            @NonNull Function1<? super ScanResult, Unit> callback);
    // 清除监听广播
    void unInitializeRegister();

    // keypadcommand  ota升级检查
    void keyPadCheckOtaUpdate(
            @NonNull String modelId,
            @NonNull String deviceId,
            @NonNull String modelName,
            @NonNull String version,
            @NonNull String token,
            @NonNull Function1<? super FirmwareUpdateResp, Unit> callback
    );

    // 开始进行ota
    void keyPadSendEnterIntoOTA(
            @NonNull String deviceId,
            @NonNull String command,
            @NonNull String token,
            long firmwareId,
            @NonNull Function1<? super BaseTResp<KeypadResponseStatus>, Unit> callback
    );

    /**
     * 功能：猫眼消息服务改造，请求进入otm模式接口 improve
     */
    void keyPadSendEnterIntoOTAImprove(
            @NonNull String deviceId,
            @NonNull String command,
            @NonNull String token,
            long firmwareId,
            @NonNull Function1<? super BaseTResp<KeypadResponseStatus>, Unit> responseCallback,
            @NonNull Function2<? super String, ? super String, Unit> failCallback
    );

    // 下载升级包，升级
    void keyPadDownloadAndUpgradeProcess(
            @NonNull Context context,
            @NonNull FirmwareUpdateResp firmwareUpdateResp,
            @NonNull String mac,
            @NonNull Function3<? super Integer, ? super Boolean, ? super Integer, Unit> progressCallback,
            @NonNull Function1<? super String, Unit> resultCallback
    );

    /**
     * Takes no arguments, so the implementer must hold whatever pending check it stops.
     */
    void stopCheckKeypadEnterOtaMode();

    /**
     * Receives no handle to the upgrade it stops, so the implementer must keep that process state
     * itself.
     */
    void stopUpgradeProcess();
}
