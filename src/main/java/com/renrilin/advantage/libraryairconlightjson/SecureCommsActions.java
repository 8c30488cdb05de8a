package com.renrilin.advantage.libraryairconlightjson;

/**
 * These actions mix the com.renrilin.android and com.renrilin.advantage prefixes. Each must be used exactly
 * as written.
 */
public class SecureCommsActions {

    // Secure Communications Actions
    public final static String SECURE_COMMS_ACTION = "com.renrilin.android.secure_comms";
    public final static String SECURE_COMMS_OEM_ACTION = "com.renrilin.android.secure_comms_fujitsu";
    public final static String MESSAGE_FROM_CB_SECURE = "com.renrilin.advantage.MESSAGE_FROM_CB_SECURE";
    public final static String CAN_TO_CB = "com.renrilin.advantage.CAN_TO_CB";
    public final static String BROADCAST_CAN_TO_CB = "com.renrilin.advantage.BROADCAST_CAN_TO_CB";
    public final static String BACKUP_MESSAGE = "com.renrilin.advantage.BACKUP_MESSAGE";
}
