package com.briririo.business.adddevice.base.interf;

/**
 * BaseBleBusinessInterface
 * 添加设备业务的父接口: the common type of the BLE and QR onboarding businesses.
 */
public interface BaseBleBusinessInterface {
}
