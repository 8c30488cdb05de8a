/*
 * Collects the constants the BLE module shares: integer command types for each device family,
 * result and error codes, GATT service and characteristic UUIDs, broadcast action names with their
 * extra keys, and regular expressions for filtering devices by advertised name. Every field is
 * static and final, and callers read it directly. Only the nested UUID class adds instance
 * getters, which callers reach through its INSTANCE field. Its UUID strings are parsed when that
 * class initialises, so a malformed one would fail initialisation with an
 * IllegalArgumentException.
 */
package com.briririo.blemodule.common;

public final class BleConst {

    /**
     * The private constructor leaves INSTANCE as the only BleConst object.
     */
    private BleConst(){}

    public static final BleConst INSTANCE = new BleConst();

    //设备类型对应的命令类型
    public static final int COMMAND_TYPE_X1 = 0;
    public static final int COMMAND_TYPE_AEGIS = 1;
    public static final int COMMAND_TYPE_KEYPAD = 2;
    /**
     * Home station and the deprecated mini box alias below share the value 3, so a comparison
     * against either constant treats both device names as one command type.
     */
    public static final int COMMAND_TYPE_HOME_STATION = 3;
    /**
     * @deprecated Replace with COMMAND_TYPE_HOME_STATION
     */
    @Deprecated
    public static final int COMMAND_TYPE_MINI_BOX = 3;
    /**
     * This is a plain integer, unlike the dotted string used for the X1 firmware version further
     * down.
     */
    public static final int AEGIS_DEFAULT_FIRMWARE_VERSION = 1;

    /**
     *响应的结果错误码
     */
    public static final class ERROR_CODE {
        private ERROR_CODE(){}
        /**
         * The codes from 0x00 to 0x16 fit in one byte, while 1001, -99999 and the run 0x32CD to
         * 0x32D1 (13005 to 13009) lie outside 0x00 to 0xFF, so none of them can equal a one-byte
         * code.
         */
        public static final ERROR_CODE INSTANCE = new ERROR_CODE();
        //成功
        public static final int RESULT_OK = 0x00;
        //密钥错误
        public static final int RESULT_CONFIRM_ERROR_RESET = 0x00;
        //block状态
        public static final int RESULT_CONFIRM_ERROR_BLOCK =0x02;
        //蓝牙安装错误
        public static final int RESULT_CONFIRM_ERROR_INSTALL_ERROR = 0x0d;
        //设备在自检
        public static final int RESULT_CONFIRM_ERROR_DEVICE_TEST = 0x08;
        //门状态错误
        public static final int RESULT_CONFIRM_ERROR_DOOR_STATUS_ERROR = 0x0c;
        //开门失败
        public static final int RESULT_CONFIRM_ERROR_DOOR_OPEN_ERROR = 0x12;
        //门称在校准
        public static final int RESULT_CONFIRM_ERROR_CALIBRATE_BUSY =0x13;
        //门称未校准
        public static final int RESULT_CONFIRM_ERROR_NOT_CALIBRATE = 0x14;
        //开门中
        public static final int RESULT_CONFIRM_ERROR_DOOR_OPENING = 0x15;
        //执行上个命令
        public static final int RESULT_CONFIRM_ERROR_DOOR_OPENED_LAST = 0x16;
        //数据解析错
        public static final int RESULT_DATA_ERROR = 1001;
        //未知错误
        public static final int RESULT_ERROR_UNKNOWN = -99999;
        //绑定指纹，门锁返回指令错误
        public static final int DATA_CODE_DEVICE_BIND_RESULT_ERROR = 0x32CD;
        //绑定指纹，门锁返回指令成功
        public static final int DATA_CODE_DEVICE_BIND_RESULT_SUCCESS = 0x32CE;
        //家庭单键网关返回离线密码
        public static final int DATA_CODE_AEGIS_OFFLINE_KEY_RESPONSE = 0x32CF;
        //网络错误
        public static final int DATA_CODE_NETWORK_ERROR = 0x32D0;
        //解析错误
        public static final int DATA_CODE_DATA_ERROR = 0x32D1;
    }


    /**
     * BLE连接相关
     */
    public static final class UUID {
        private UUID(){}
        /**
         * The getters below are instance methods, so callers reach them through this object, as in
         * UUID.INSTANCE.getUUID_SERVICE(), or read the static fields directly.
         */
        public static final UUID INSTANCE = new UUID();
        //主服务UUID
        public static final java.util.UUID UUID_SERVICE = java.util.UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        //写特征UUID
        public static final java.util.UUID UUID_WIRTE = java.util.UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        //通知特征UUID
        public static final java.util.UUID UUID_NOTIFY = java.util.UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

        /**
         * The DFU pair shares a base that differs from the main service UUIDs above, and only a
         * single characteristic is declared for it, not a separate write and notify pair.
         */
        public static final java.util.UUID UUID_DFU_SERVICE = java.util.UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");
        public static final java.util.UUID UUID_DFU_RW = java.util.UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");

        //-----------------------------------电子键盘------------------------------------------------
        public static final java.util.UUID UUID_KEYPAD_SERVICE = java.util.UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        /**
         * UUID_KEYPAD_SERVICE just above holds the same value as UUID_SERVICE, while the keypad
         * DFU service and its notify and write characteristics share their own base.
         */
        public static final java.util.UUID UUID_KEYPAD_DFU_SERVICE = java.util.UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
        public static final java.util.UUID UUID_KEYPAD_NOTIFY = java.util.UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
        public static final java.util.UUID UUID_KEYPAD_WRITE = java.util.UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

        /**
         * Each getter returns its static field unchanged, so it yields the same java.util.UUID
         * object as reading the field.
         */
        public final java.util.UUID getUUID_DFU_RW() {
            return UUID_DFU_RW;
        }

        public final java.util.UUID getUUID_DFU_SERVICE() {
            return UUID_DFU_SERVICE;
        }

        public final java.util.UUID getUUID_KEYPAD_DFU_SERVICE() {
            return UUID_KEYPAD_DFU_SERVICE;
        }

        public final java.util.UUID getUUID_KEYPAD_NOTIFY() {
            return UUID_KEYPAD_NOTIFY;
        }

        public final java.util.UUID getUUID_KEYPAD_SERVICE() {
            return UUID_KEYPAD_SERVICE;
        }

        public final java.util.UUID getUUID_KEYPAD_WRITE() {
            return UUID_KEYPAD_WRITE;
        }

        public final java.util.UUID getUUID_NOTIFY() {
            return UUID_NOTIFY;
        }

        public final java.util.UUID getUUID_SERVICE() {
            return UUID_SERVICE;
        }

        public final java.util.UUID getUUID_WIRTE() {
            return UUID_WIRTE;
        }

    }

    /**
     * X1 固件版本
     */
    public static final String X1_FIRMWARE_VERSION_911246 = "v9.1.12.48";

    /************************************* 广播相关 **************************************/
    public static final String FILTER_ACTION_BLE_SCAN_FOUND = "com.briririo.action.ble.scan.found";
    /**
     * Each action name is a full string under the prefix com.briririo.action.ble., and a match
     * depends on that exact text, not on the field name.
     */
    public static final String FILTER_ACTION_BLE_SCAN_TIMEOUT = "com.briririo.action.ble.scan.failed";
    public static final String FILTER_ACTION_BLE_CONNECT_COMPLETE = "com.briririo.action.ble.connect.complete";
    public static final String FILTER_ACTION_BLE_OTA_FAILED = "com.briririo.action.ble.ota.ready";
    public static final String FILTER_ACTION_BLE_DATA_CHANGE_OTA = "com.briririo.action.ble.data.change.ota";
    public static final String FILTER_ACTION_BLE_DATA_CHANGE = "com.briririo.action.ble.data.change";
    public static final String FILTER_ACTION_BLE_CONNECT_STATUS = "com.briririo.action.ble.connect.status";
    public static final String FILTER_ACTION_BLE_CONNECT_ERROR = "com.briririo.action.ble.connect.error";
    public static final String FILTER_ACTION_BLE_WRITE_ERROR = "com.briririo.action.ble.write.error";
    public static final String FILTER_ACTION_BLE_DATA_READY = "com.briririo.action.ble.data.ready";
    public static final String FILTER_ACTION_BLE_NOT_CONNECT = "com.briririo.action.ble.not.connect";

    /**
     * These keys name the values attached to those broadcasts: raw data, device MAC, device name,
     * status and error.
     */
    public static final String ACTION_EXTRA_BLE_DATA="action.extra.ble.data";
    public static final String ACTION_EXTRA_BLE_MAC = "action.extra.ble.mac";
    public static final String ACTION_EXTRA_BLE_NAME = "action.extra.ble.name";
    public static final String ACTION_EXTRA_BLE_STATUS="action.extra.ble.status";
    public static final String ACTION_EXTRA_BLE_ERROR="action.extra.ble.error";


    /****************************** 广播过滤 ***************************************/
    public static final String BLE_NAME_RULE_X1 = ".*Briririo.*";
    /**
     * Each rule is wrapped in .* on both sides, so under full-string matching such as
     * String.matches it accepts any name containing the word. For example, "My DoorLock 2" matches
     * BLE_NAME_RULE_LOCK. Java regex is case-sensitive by default, so "doorlock" does not match.
     */
    public static final String BLE_NAME_RULE_LOCK = ".*DoorLock.*";
    /**
     * The deprecated mini box rule below is the same pattern, so both accept exactly the same
     * names.
     */
    public static final String BLE_NAME_RULE_HOME_STATION = ".*Station.*";
    /**
     * @deprecated Replace with BLE_NAME_RULE_HOME_STATION
     */
    @Deprecated
    public static final String BLE_NAME_RULE_MINI_BOX = ".*Station.*";
    /**
     * Any name that matches the KeypadR rule also matches this one. "KeypadR01" satisfies both
     * while "Keypad01" satisfies only this, so telling the OTA name apart requires testing
     * BLE_NAME_RULE_KEYPAD_OTA first.
     */
    public static final String BLE_NAME_RULE_KEYPAD = ".*Keypad.*";
    public static final String BLE_NAME_RULE_KEYPAD_OTA = ".*KeypadR.*";



}
