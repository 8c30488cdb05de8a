/*
 * Defines the int states for door position, lock position and calibration, plus an ERROR_CODE
 * group holding network, data, response and remote-unlock codes for the smart lock flow.
 */
package com.briririo.business.aegis;

import androidx.annotation.NonNull;

/*
 * 智能门锁相关常量；
 * */
public final class SmartLockConst {

    /**
     * Door and lock values overlap: DOOR_CLOSED and DOOR_LOCKED are both 1, and DOOR_OPENED and
     * DOOR_UNLOCKED are both 0, so a number must be read alongside the status it came from.
     */
    public static final int DOOR_OPENED = 0;
    public static final int DOOR_CLOSED = 1;

    public static final int DOOR_LOCKED = 1;
    public static final int DOOR_UNLOCKED = 0;
    public static final int DOOR_LOCK_UNKNOWN = 2;
    public static final int DOOR_CALIBRATE_SUCCESS = 1;

    public static final class ERROR_CODE{
        public static final int DATA_CODE_NETWORK_ERROR = 22001;
        public static final int DATA_CODE_DATA_ERROR = 23001;

        public static final int DATA_CODE_DATA_ERROR_GET_AEGIS_KEY = 23002;
        public static final int DATA_CODE_DATA_ERROR_KEY_NOT_INIT = 23003;
        public static final int DATA_CODE_DATA_ERROR_REMOTE_UNLOCK_BEFORE_FAILED = 23004;
        public static final int DATA_CODE_DATA_ERROR_REMOTE_UNLOCK_FAILED = 23005;
        public static final int DATA_CODE_DATA_ERROR_REMOTE_UNLOCK_SUCCESS = 23006;
        public static final int DATA_CODE_DATA_ERROR_QUERY_REMOTE_RESULT_FAILED = 23007;


        public static final int DATA_CODE_GET_AEGIS_KEYS_RESPONSE = 22002;
        public static final int DATA_CODE_UPDATE_AEGIS_REMOTE_RESPONSE = 22003;

        public static final int ERROR_CODE_DEVICE_HAS_BEEN_RESET = 21001;
        public static final int ERROR_CODE_DEVICE_NOT_CALIBRATE = 21002;

        /**
         * These two are Strings, not ints, so they are matched against a string code rather than
         * the int codes above.
         */
        @NonNull
        public static final String REMOTE_UNLOCK_ERROR_CODE_558 = "558";
        @NonNull
        public static final String REMOTE_UNLOCK_ERROR_CODE_551 = "551";

        @NonNull
        public static final ERROR_CODE INSTANCE = new ERROR_CODE();
    }

    @NonNull
    public static final SmartLockConst INSTANCE = new SmartLockConst();
}
