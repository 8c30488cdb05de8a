/*
 * Central catalogue of the Intent action and extra name strings used across the app. Every value
 * is a static constant. Most are private and reachable only through the getters on the shared
 * instance, while a few are also public for direct static access. The commissioning-data extra has
 * no getter and is read directly as a static field, for example by the setup wizard screens as the
 * key of the parcelled wizard data.
 */
package com.renrilin.advantage;

import androidx.annotation.NonNull;

import interop.StaticMember;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class IntentActions {

    // Single shared object; the getters below are instance methods, so callers reach the private
    // constants through this field.
    @SuppressWarnings("InstantiationOfUtilityClass")
    @NonNull
    public final static IntentActions instance = new IntentActions();

    // Private so that instance stays the only object of this class.
    private IntentActions() {

    }

    // Extra key under which the setup wizard screens pass their TsWizardData from one screen to
    // the next; it is read directly, with no getter.
    @NonNull
    public static final @StaticMember String commissioningDataExtra = "com.renrilin.advantage.COMMISSIONING_DATA";

    // Action strings must match exactly between the sender and the receiver of an intent, so
    // editing any value here changes which components see the message.
    @NonNull private final static String messageToCbAction = "com.renrilin.advantage.MESSAGE_TO_CB";
    @NonNull public final static String messageFromCbSecureAction = "com.renrilin.advantage.MESSAGE_FROM_CB_SECURE";
    @NonNull public final static String messageFromCbSecureFujitsuAction = "com.renrilin.advantage.MESSAGE_FROM_CB_SECURE_FUJITSU";
    @NonNull private final static String canToCbNoPermissionAction = "com.renrilin.advantage.CAN_TO_CB_NO_PERMISSION";
    @NonNull private final static String broadcastCanToCbNoPermissionAction = "com.renrilin.advantage.BROADCAST_CAN_TO_CB_NO_PERMISSION";
    @NonNull private final static String backupMessageNoPermissionAction = "com.renrilin.advantage.BACKUP_MESSAGE_NO_PERMISSION";

    @NonNull private final static String wakeScreenUpAction = "com.renrilin.advantage.aawakeupscreen.WAKE_SCREEN_UP";

    @NonNull private final static String fragmentNameExtra = "com.renrilin.advantage.FRAGMENT_NAME";

    @NonNull private final static String getAllDataAction = "com.renrilin.advantage.GET_ALL_DATA";
    @NonNull public final static String getDataRequestAction = "com.renrilin.advantage.GET_DATA_REQUEST";
    @NonNull private final static String messageFromCbAction = "com.renrilin.advantage.MESSAGE_FROM_CB";
    @NonNull private final static String messageToCbNoPermissionBroadcastAction = "com.renrilin.advantage.MESSAGE_TO_CB_NO_PERMISSION_BROADCAST";

    @NonNull
    public String getBackupMessageNoPermissionAction() {
        return backupMessageNoPermissionAction;
    }

    @NonNull
    public String getBroadcastCanToCbNoPermissionAction() {
        return broadcastCanToCbNoPermissionAction;
    }

    @NonNull
    public String getCanToCbNoPermissionAction() {
        return canToCbNoPermissionAction;
    }

    @NonNull
    public String getGetAllDataAction() {
        return getAllDataAction;
    }

    @NonNull
    public String getGetDataRequestAction() {
        return getDataRequestAction;
    }

    @NonNull
    public String getWakeScreenUpAction() {
        return wakeScreenUpAction;
    }

    @NonNull
    public String getMessageFromCbAction() {
        return messageFromCbAction;
    }

    @NonNull
    public String getMessageToCbNoPermissionBroadcastAction() {
        return messageToCbNoPermissionBroadcastAction;
    }

    @NonNull
    public String getMessageFromCbSecureAction() {
        return messageFromCbSecureAction;
    }

    @NonNull
    public String getMessageFromCbSecureFujitsuAction() {
        return messageFromCbSecureFujitsuAction;
    }

    @NonNull
    public String getMessageToCbAction() {
        return messageToCbAction;
    }

    @NonNull
    public String getFragmentNameExtra() {
        return fragmentNameExtra;
    }

}
