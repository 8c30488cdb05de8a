/*
 * Holds the int result codes for the add-device flow: a QR-code group, a BLE group, and two
 * network and data error codes shared by both.
 */
package com.briririo.business.adddevice;

import androidx.annotation.NonNull;

/*
 * 添加设备相关常量；
 * */
public final class AddDeviceConst {

    public static final class QRCODE{
        /**
         * This has the same value as SmartLockConst.ERROR_CODE.ERROR_CODE_DEVICE_HAS_BEEN_RESET,
         * so a receiver of 21001 has to know which flow sent it.
         */
        public static final int DATA_CODE_QRCODE_GET_SESSION_SUCCESS = 21001;
        @NonNull
        public static final QRCODE INSTANCE = new QRCODE();
    }

    public static final class BLE{
        public static final int DATA_CODE_DEVICE_BIND_RESULT_ERROR = 13005;
        public static final int DATA_CODE_DEVICE_BIND_RESULT_SUCCESS = 13006;
        @NonNull
        public static final BLE INSTANCE = new BLE();
    }

    public static final int DATA_CODE_NETWORK_ERROR = 13008;
    public static final int DATA_CODE_DATA_ERROR = 13009;

    @NonNull
    public static final AddDeviceConst INSTANCE = new AddDeviceConst();
}
