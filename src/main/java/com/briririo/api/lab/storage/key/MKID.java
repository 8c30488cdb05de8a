/*
 * Names the separate storage spaces, one per feature area; MKKey groups its keys under region
 * comments that match several of these values, such as device_setting and event_center.
 */
package com.briririo.api.lab.storage.key;

import androidx.annotation.NonNull;

public final class MKID {

    /**
     * Holds no state; the constants are static, so reading them through INSTANCE or through the
     * class gives the same strings.
     */
    @NonNull public static final MKID INSTANCE = new MKID();
    @NonNull public static final String MK_ID_AEGIS = "aegis";
    @NonNull public static final String MK_ID_AUTO_UNLOCK = "aegis_auto_unlock";
    @NonNull public static final String MK_ID_HOME = "home";
    @NonNull public static final String MK_ID_DEVICE_SETTING = "device_setting";
    @NonNull public static final String MK_ID_LOG = "log_system";
    @NonNull public static final String MK_ID_EVENT_CENTER = "event_center";
    @NonNull public static final String MK_ID_USER_CENTER = "user_center";
    @NonNull public static final String MK_ID_CONTROLLER = "controller";
}
