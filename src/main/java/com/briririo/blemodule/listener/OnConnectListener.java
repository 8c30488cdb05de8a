/*
 * Callback contract for a device's Bluetooth connection, built on RxAndroidBle connection states.
 * Implementers hear about state changes, connect success or failure, readiness, incoming bytes,
 * write results and OTA failure, and the data and write callbacks carry the raw byte array plus a
 * boolean flag.
 */
package com.briririo.blemodule.listener;

import com.polidea.rxandroidble2.RxBleConnection;

import androidx.annotation.NonNull;

/**
 * 设备蓝牙连接状态回调
 */
public interface OnConnectListener {
    /**
     * 连接状态发生改变
     *
     * @param newState 设备当前连接状态
     */
    void onConnectionStateChange(@NonNull final RxBleConnection.RxBleConnectionState newState);

    /**
     * 连接成功
     */
    void onConnectComplete();

    /**
     * 连接失败
     *
     * @param throwable 异常
     */
    void onConnectError(@NonNull final Throwable throwable);

    void onDataReady();

    void onDataChange(@NonNull final byte[] data, boolean isFW);

    void onWriteSuccess(@NonNull final byte[] data, boolean isFW);

    void onWriteError();

    void otaFailed();
}
