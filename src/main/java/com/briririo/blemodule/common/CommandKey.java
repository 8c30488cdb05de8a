/*
 * Holds the string command keys and int option codes shared by the BLE module for lock,
 * fingerprint, camera Wi-Fi, hub, mini box, pass-through and firmware update messages. Every
 * string is two lowercase hex digits. Each response key is its request key minus 0x80, so "a1"
 * answers "a1" with "21". Some codes are reused across device groups, so a key only means
 * something together with the device it is sent to. The class itself has no state and no
 * behaviour, and nothing here checks for collisions.
 */
package com.briririo.blemodule.common;

import androidx.annotation.NonNull;
import kotlin.Deprecated;

/**
 * Final, with a private constructor, so the only instance is the static INSTANCE below; callers
 * normally read the static fields directly.
 */
public final class CommandKey {

    /**
     * Aegis request keys start here. Each key in this group is paired with a CMD_RESPONSE_AEGIS_
     * key further down whose value has the top bit of the byte cleared, so 0xa1 becomes 0x21 and
     * 0x92 becomes 0x12.
     */
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_AEGIS_ACTOR_ROLE = "a1";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_GET_FB_ID_LIST = "a9";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_FB_PERCENT = "a0";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_BIND_DATA = "92";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_BIND_RESULT = "93";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_TINY_UID_AND_SN1 = "95";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_GUEST_T_UID_AND_SN1 = "96";
    /**
     * The "91" request is answered by "11" (0x91 - 0x80), not by another code in the 0x9_ range.
     */
    @NonNull
    public static final String CMD_REQUEST_AEGIS_GET_R1 = "91";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_GET_LOCK_STATUS = "94";
    //wifi bind ipc
    @NonNull
    public static final String CMD_REQUEST_X1_SET_OPERATOR_MODE = "82";
    /**
     * X1 request keys run from "82" to "8c". "82", "83", "84", "86", "87" and "88" reappear as hub
     * request keys with different meanings, so the device type must be known before a key is read.
     */
    @NonNull
    public static final String CMD_REQUEST_X1_SET_WIFI_S_SID = "83";
    @NonNull
    public static final String CMD_REQUEST_X1_SET_WIFI_PASSWORD = "84";
    @NonNull
    public static final String CMD_REQUEST_X1_DEVICE_BIND_RESULT = "86";
    @NonNull
    public static final String CMD_REQUEST_X1_GET_WIFI_LIST = "87";
    @NonNull
    public static final String CMD_REQUEST_X1_WIFI_LIST_END = "88";
    /**
     * "89" is the only X1 request key with no CMD_RESPONSE_X1_ counterpart; the matching "09" is
     * never declared for X1.
     */
    @NonNull
    public static final String CMD_REQUEST_X1_ACK_ADD_RESULT = "89";
    @NonNull
    public static final String CMD_REQUEST_X1_SET_DEVICE_PASSWORD = "8a";
    @NonNull
    public static final String CMD_REQUEST_X1_COMMON_FROM_APP = "8b";
    @NonNull
    public static final String CMD_REQUEST_X1_COMMON_FROM_IPC = "8c";
    //sync response
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_AEGIS_ACTOR_ROLE = "21";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_GET_FB_ID_LIST = "29";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_FB_PERCENT = "20";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_BIND_DATA = "12";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_BIND_RESULT = "13";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_TINY_UID_AND_SN1 = "15";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_GUEST_T_UID_AND_SN1 = "16";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_GET_R1 = "11";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_GET_LOCK_STATUS = "14";
    //wifi bind ipc
    @NonNull
    public static final String CMD_RESPONSE_X1_SET_OPERATOR_MODE = "02";
    @NonNull
    public static final String CMD_RESPONSE_X1_SET_WIFI_S_SID = "03";
    @NonNull
    public static final String CMD_RESPONSE_X1_SET_WIFI_PASSWORD = "04";
    /**
     * "06" is also CMD_RESPONSE_HUB_GET_INFORMATION, so a bare "06" can belong to either device
     * family.
     */
    @NonNull
    public static final String CMD_RESPONSE_X1_DEVICE_BIND_RESULT = "06";
    @NonNull
    public static final String CMD_RESPONSE_X1__GET_WIFI_LIST = "07";
    @NonNull
    public static final String CMD_RESPONSE_X1_WIFI_LIST_END = "08";
    @NonNull
    public static final String CMD_RESPONSE_X1_SET_DEVICE_PASSWORD = "0a";
    @NonNull
    public static final String CMD_RESPONSE_X1_COMMON_FROM_APP = "0b";
    @NonNull
    public static final String CMD_RESPONSE_X1_COMMON_FROM_IPC = "0c";
    // add keypad ble lock
    @NonNull
    public static final String CMD_REQUEST_KEYPAD_SET_BIND_DATA = "c8";
    @NonNull
    public static final String CMD_REQUEST_KEYPAD_GET_VERSION = "c9";
    @NonNull
    public static final String CMD_RESPONSE_KEYPAD_SET_BIND_DATA = "48";
    @NonNull
    public static final String CMD_RESPONSE_KEYPAD_GET_VERSION = "49";
    // just need string not int
    @NonNull
    public static final String CMD_X1_OPERATOR_MODE_ADD_DEVICE = "01";
    @NonNull
    public static final String CMD_X1_OPERATOR_MODE_RESET_WIFI = "02";
    /**
     * These sub-values and the operator-mode values above both reuse "01" and "02", which are also
     * response keys. They are only unambiguous alongside the command they go with, which is "82"
     * for the operator mode and "8b" or "8c" for the common values.
     */
    @NonNull
    public static final String CMD_X1_COMMON_SUB_CHECK_RESET_STATUS = "01";
    @NonNull
    public static final String CMD_X1_COMMON_SUB_SET_COUNTRY_CODE = "02";
    @NonNull
    public static final String CMD_X1_COMMON_SUB_RESET_DEVICE = "03";
    // check reset status
    @NonNull
    public static final String CMD_REQUEST_AEGIS_CHECK_AEGIS_RESET_STATUS = "90";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_CHECK_AEGIS_RESET_STATUS = "10";
    /**
     * The V2 lock commands are paired the same way: "a4"/"24", "ac"/"2c", "ad"/"2d", "99"/"19",
     * "9a"/"1a", "a5"/"25", "aa"/"2a", "9c"/"1c" and "9b"/"1b".
     */
    @NonNull
    public static final String CMD_REQUEST_AEGIS_ADD_FB_ID_V2 = "a4";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_ADD_FB_ID_V2 = "24";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_LOCAL_LOCK_THE_LOCK_V2 = "ac";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_LOCAL_LOCK_THE_LOCK_V2 = "2c";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_LOCAL_UNLOCK_THE_LOCK_V2 = "ad";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_LOCAL_UNLOCK_THE_LOCK_V2 = "2d";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_GET_LOGS_V2 = "99";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_GET_LOGS_V2 = "19";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_DELETE_LOGS_V2 = "9a";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_DELETE_LOGS_V2 = "1a";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_DELETE_FB_ID_V2 = "a5";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_DELETE_FB_ID_V2 = "25";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_EDIT_FB_V2 = "aa";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_EDIT_FB_V2 = "2a";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_FIRMWARE_UPDATE_V2 = "9c";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_FIRMWARE_UPDATE_V2 = "1c";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_FB_BIND_UNBIND_V2 = "9b";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_FB_BIND_UNBIND_V2 = "1b";
    /**
     * Encrypt-type codes are ints rather than hex strings and run without gaps from 0 to 16. Each
     * is declared once, so a value maps back to exactly one name here. Lock and unlock come in
     * owner and guest variants, 8/9 and 10/11.
     */
    public static final int CMD_AEGIS_ENCRYPT_TYPE_GET_LOGS = 0; // getting log
    public static final int CMD_AEGIS_ENCRYPT_TYPE_DELETE_LOGS = 1;  // delete log
    public static final int CMD_AEGIS_ENCRYPT_TYPE_BIND_FB = 2; //fb bind,unbind
    public static final int CMD_AEGIS_ENCRYPT_TYPE_UNBIND_FB = 3; //fb bind,unbind
    public static final int CMD_AEGIS_ENCRYPT_TYPE_UPDATE_FIRMWARE = 4; //update firmware
    public static final int CMD_AEGIS_ENCRYPT_TYPE_ADD_NEW_FINGERPRINT_ID = 5; //add_new_fingerprint_id
    public static final int CMD_AEGIS_ENCRYPT_TYPE_DELETE_FINGERPRINT_ID = 6; //delete_fingerprint_id
    public static final int CMD_AEGIS_ENCRYPT_TYPE_EDIT_FINGERPRINT_ID = 7; //edit_fingerprint_id
    public static final int CMD_AEGIS_ENCRYPT_TYPE_OWNER_LOCAL_LOCK = 8; //owner local lock
    public static final int CMD_AEGIS_ENCRYPT_TYPE_GUEST_LOCAL_LOCK = 9; //guest local lock
    public static final int CMD_AEGIS_ENCRYPT_TYPE_OWNER_LOCAL_UNLOCK = 10; //owner local unlock
    public static final int CMD_AEGIS_ENCRYPT_TYPE_GUEST_LOCAL_UNLOCK = 11; //guest local unlock
    public static final int CMD_AEGIS_ENCRYPT_TYPE_HIT_THRESHOLD = 12; //change hit threshold
    public static final int CMD_AEGIS_ENCRYPT_TYPE_TEST_MOTOR = 13; //test motor
    public static final int CMD_AEGIS_ENCRYPT_ENABLE_AUTO_LOCK = 14; //Enable auto lock
    public static final int CMD_AEGIS_ENCRYPT_DISABLE_AUTO_LOCK = 15; //disable auto lock
    public static final int CMD_AEGIS_ENCRYPT_UN_PAIR_GATEWAY = 16; //Un pair gateway
    /**
     * Fingerprint ID types use 1 and 2 with no 0, so a zero read for this value does not match
     * either named type.
     */
    public static final int CMD_AEGIS_FINGERPRINT_ID_TYPE_NORMAL = 1;
    public static final int CMD_AEGIS_FINGERPRINT_ID_TYPE_HIJACK = 2;
    /**
     * "ab" and its response "2b" sit between the V2 keys "aa" and "ac" in value, although they are
     * declared after the encrypt-type ints.
     */
    @NonNull
    public static final String CMD_REQUEST_AEGIS_LOCK_STATUS_AUTO_UP = "ab";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_LOCK_STATUS_AUTO_UP = "2b";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_HIT_THRESHOLD_V2 = "ae";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_HIT_THRESHOLD_V2 = "2e";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_TEST_MOTOR_V2 = "af";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_TEST_MOTOR_V2 = "2f";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_IS_AUTO_LOCK = "b2";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_IS_AUTO_LOCK = "32";
    /**
     * Two auto-unlock setters exist: "b1" (answered by "31") and "b4" (answered by "34"). Only the
     * first name says it is sent without encryption.
     */
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_AUTO_UNLOCK_NO_ENCRYPT = "b1";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_AUTO_UNLOCK_NO_ENCRYPT = "31";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_AUTO_UNLOCK = "b4";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_AUTO_UNLOCK = "34";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SYNC_TIME = "b5";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SYNC_TIME = "35";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_CANCEL_FB_SCANNING = "b6";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_CANCEL_FB_SCANNING = "36";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_DETAIL_INFORMATION = "b7";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_DETAIL_INFORMATION = "37";
    /**
     * Calibration uses "9d" (mode), "9f" (lock status) and "9e" (unlock status). Their responses
     * are "1d", "1f" and "1e", each 0x80 lower. "b3" further down is a separate mode key answered
     * by "33".
     */
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_CALIBRATE_MODE = "9d";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_CALIBRATE_MODE = "1d";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_CALIBRATE_LOCK_STATUS = "9f";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_CALIBRATE_LOCK_STATUS = "1f";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_CALIBRATE_UNLOCK_STATUS = "9e";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_CALIBRATE_UNLOCK_STATUS = "1e";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_CALIBRATE_MODE_NEW = "b3";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_CALIBRATE_MODE_NEW = "33";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_UN_PAIR_GATEWAY = "b8";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_UN_PAIR_GATEWAY = "38";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_SET_PARAMS = "b9";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_SET_PARAMS = "39";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_GET_PARAMS = "ba";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_GET_PARAMS = "3a";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_FB_FINGER_UP = "a7";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_FB_FINGER_UP = "27";
    @NonNull
    public static final String CMD_REQUEST_AEGIS_GET_FB_MAC = "a8";
    @NonNull
    public static final String CMD_RESPONSE_AEGIS_GET_FB_MAC = "28";
    /**
     * Hub keys run "81" to "88" with responses "01" to "08". Most of these values are also used by
     * the X1 keys, for example "82" is both X1 SET_OPERATOR_MODE and hub SET_WIFI_SSID.
     */
    @NonNull
    public static final String CMD_REQUEST_HUB_SET_COUNTRY_CODE = "81";
    @NonNull
    public static final String CMD_RESPONSE_HUB_SET_COUNTRY_CODE = "01";
    @NonNull
    public static final String CMD_REQUEST_HUB_SET_WIFI_SSID = "82";
    @NonNull
    public static final String CMD_RESPONSE_HUB_SET_WIFI_SSID = "02";
    @NonNull
    public static final String CMD_REQUEST_HUB_SET_WIFI_PASSWORD = "83";
    @NonNull
    public static final String CMD_RESPONSE_HUB_SET_WIFI_PASSWORD = "03";
    @NonNull
    public static final String CMD_REQUEST_HUB_GET_WIFI_LIST = "84";
    @NonNull
    public static final String CMD_RESPONSE_HUB_GET_WIFI_LIST = "04";
    @NonNull
    public static final String CMD_REQUEST_HUB_GET_WIFI_LIST_END = "85";
    /**
     * The response name puts GET before HUB, unlike its request CMD_REQUEST_HUB_GET_WIFI_LIST_END,
     * but the pairing still holds: 0x85 - 0x80 = "05".
     */
    @NonNull
    public static final String CMD_RESPONSE_GET_HUB_WIFI_LIST_END = "05";
    @NonNull
    public static final String CMD_REQUEST_HUB_GET_INFORMATION = "86";
    @NonNull
    public static final String CMD_RESPONSE_HUB_GET_INFORMATION = "06";
    @NonNull
    public static final String CMD_REQUEST_HUB_SET_AUTO_UPDATE = "87";
    @NonNull
    public static final String CMD_RESPONSE_HUB_SET_AUTO_UPDATE = "07";
    @NonNull
    public static final String CMD_REQUEST_HUB_QRY_WIFI_SSID = "88";
    @NonNull
    public static final String CMD_RESPONSE_HUB_QRY_WIFI_SSID = "08";
    /**
     * "09" is a hub response with no CMD_REQUEST_HUB_ key declared for "89".
     */
    @NonNull
    public static final String CMD_RESPONSE_HUB_SET_WIFI_RESULT = "09";
    /**
     * Mini box country code uses "e0"/"60". The session and reset keys use "8d"/"0d", "8f"/"0f"
     * and "8e"/"0e".
     */
    @NonNull
    public static final String CMD_REQUEST_MINI_BOX_SET_COUNTRY_CODE = "e0";
    @NonNull
    public static final String CMD_RESPONSE_MINI_BOX_SET_COUNTRY_CODE = "60";
    @NonNull
    public static final String CMD_REQUEST_MINI_BOX_SESSION_ID = "8d";
    @NonNull
    public static final String CMD_RESPONSE_MINI_BOX_SESSION_ID = "0d";
    @NonNull
    public static final String CMD_REQUEST_MINI_BOX_RESET = "8f";
    @NonNull
    public static final String CMD_RESPONSE_MINI_BOX_RESET = "0f";
    @NonNull
    public static final String CMD_REQUEST_MINI_BOX_CHECK_RESET_STATUS = "8e";
    @NonNull
    public static final String CMD_RESPONSE_MINI_BOX_CHECK_RESET_STATUS = "0e";
    /**
     * Pass-through keys are split by direction: "c2" (hub to app) is answered by "42", and "c1"
     * (app to hub) by "41".
     */
    @NonNull
    public static final String CMD_REQUEST_PASS_THROUGH_HUB_TO_APP = "c2";
    @NonNull
    public static final String CMD_RESPONSE_PASS_THROUGH_HUB_TO_APP = "42";
    @NonNull
    public static final String CMD_REQUEST_PASS_THROUGH_APP_TO_HUB = "c1";
    @NonNull
    public static final String CMD_RESPONSE_PASS_THROUGH_APP_TO_HUB = "41";
    /**
     * Firmware update keys are numbered one after another, "f0" to "f3", with responses "70" to
     * "73". The status pair's names differ, since only the response name contains FILE.
     */
    @NonNull
    public static final String CMD_REQUEST_FW_UPDATE_START = "f0";
    @NonNull
    public static final String CMD_RESPONSE_FW_UPDATE_START = "70";
    @NonNull
    public static final String CMD_REQUEST_FW_UPDATE_FILE_INFO = "f1";
    @NonNull
    public static final String CMD_RESPONSE_FW_UPDATE_FILE_INFO = "71";
    @NonNull
    public static final String CMD_REQUEST_FW_UPDATE_FILE_DATA = "f2";
    @NonNull
    public static final String CMD_RESPONSE_FW_UPDATE_FILE_DATA = "72";
    @NonNull
    public static final String CMD_REQUEST_FW_UPDATE_STATUS = "f3";
    @NonNull
    public static final String CMD_RESPONSE_FW_UPDATE_FILE_STATUS = "73";
    // sync calibrate status
    public static final int CMD_AEGIS_CALIBRATE_STEP_1_START = 1;

    /**
     * The empty static method exists only to carry the deprecation marker for the int just above
     * it. The int field itself has no annotation, and the method is never meant to be called.
     */
    @Deprecated(
            message = "Replace with CMD_AEGIS_CALIBRATE_STEP_3_CLOSE_DOOR_LOCK"
    )
    public static void getCMD_AEGIS_CALIBRATE_STEP_1_START$annotations() {
    }

    /**
     * Value 2 is kept by the replacement CMD_AEGIS_CALIBRATE_STEP_4_UNLOCK, so switching names
     * does not change what is sent.
     */
    public static final int CMD_AEGIS_CALIBRATE_STEP_2_UNLOCK = 2;

    @Deprecated(
            message = "Replace with CMD_AEGIS_CALIBRATE_STEP_4_UNLOCK"
    )
    public static void getCMD_AEGIS_CALIBRATE_STEP_2_UNLOCK$annotations() {
    }

    /**
     * Value 3 is kept by the replacement CMD_AEGIS_CALIBRATE_STEP_5_OPEN_DOOR.
     */
    public static final int CMD_AEGIS_CALIBRATE_STEP_3_OPEN_DOOR = 3;

    @Deprecated(
            message = "Replace with CMD_AEGIS_CALIBRATE_STEP_5_OPEN_DOOR"
    )
    public static void getCMD_AEGIS_CALIBRATE_STEP_3_OPEN_DOOR$annotations() {
    }

    /**
     * These two keep the values of the deprecated steps 2 and 3 (2 and 3), so old and new names
     * are interchangeable at runtime.
     */
    public static final int CMD_AEGIS_CALIBRATE_STEP_4_UNLOCK = 2;
    public static final int CMD_AEGIS_CALIBRATE_STEP_5_OPEN_DOOR = 3;
    /**
     * Value 5 is shared with its named replacement CMD_AEGIS_CALIBRATE_STEP_7_CLOSE_DOOR_LOCK. It
     * is a different number from CMD_AEGIS_CALIBRATE_STEP_5_OPEN_DOOR (3), even though both names
     * say step 5.
     */
    public static final int CMD_AEGIS_CALIBRATE_STEP_5_CLOSE_DOOR_LOCK = 5;

    @Deprecated(
            message = "Replace with CMD_AEGIS_CALIBRATE_STEP_7_CLOSE_DOOR_LOCK"
    )
    public static void getCMD_AEGIS_CALIBRATE_STEP_5_CLOSE_DOOR_LOCK$annotations() {
    }

    /**
     * Value 6 is kept by CMD_AEGIS_CALIBRATE_STEP_8_CLOSE_DOOR_LOCK, the name given in the
     * deprecation message below.
     */
    public static final int CMD_AEGIS_CALIBRATE_STEP_6_UNLOCK = 6;

    @Deprecated(
            message = "Replace with CMD_AEGIS_CALIBRATE_STEP_8_CLOSE_DOOR_LOCK"
    )
    public static void getCMD_AEGIS_CALIBRATE_STEP_6_UNLOCK$annotations() {
    }

    /**
     * Value 1 is the same as the deprecated CMD_AEGIS_CALIBRATE_STEP_1_START, which names this
     * constant as its replacement. The step number in a name is therefore not the value sent.
     */
    public static final int CMD_AEGIS_CALIBRATE_STEP_3_CLOSE_DOOR_LOCK = 1;
    /**
     * 4 is the only calibration value with no deprecated counterpart. The full set now runs 1, 2,
     * 3, 4, 5, 6.
     */
    public static final int CMD_AEGIS_CALIBRATE_STEP_4_CLOSE_DOOR_UNLOCK = 4;
    public static final int CMD_AEGIS_CALIBRATE_STEP_7_CLOSE_DOOR_LOCK = 5;
    public static final int CMD_AEGIS_CALIBRATE_STEP_8_CLOSE_DOOR_LOCK = 6;
    /**
     * Single shared instance. All keys are static, so it carries no data of its own.
     */
    @NonNull
    public static final CommandKey INSTANCE = new CommandKey();

    /**
     * Private, so no code outside this class can create a second instance.
     */
    private CommandKey() {
    }
}
