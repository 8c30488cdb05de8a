/*
 * Holds string constants naming update, pairing, connection and app events, grouped by subsystem;
 * listeners depend only on the string values, not on the constant names.
 */
package com.renrilin.advantage.libraryairconlightjson;

/**
 * Action names, almost all under com.renrilin.advantage. Each value must stay distinct, since a
 * listener can only tell actions apart by their exact string.
 */
@SuppressWarnings("LightJsonDuplicates")
public class BroadcastActions {
    /**
     * The three RF device actions capitalise their last segment, unlike the lower camel case used
     * by most others, so a listener must match the exact spelling.
     */
    public final static String RF_DEVICE_CALIBRATION_MESSAGE_RECEIVED =
            "com.renrilin.advantage.RFDeviceCalibrationMessageReceived";
    public final static String RF_DEVICE_PAIRING_MESSAGE_RECEIVED = "com.renrilin.advantage.RFDevicePairingMessageReceived";
    public final static String RF_DEVICE_UPDATE = "com.renrilin.advantage.RFDeviceUpdate";

    public static final String GOOGLE_HOME_PAIRING_FAILED = "com.renrilin.advantage.googleHomePairingFailed";
    public static final String GOOGLE_HOME_PAIRING_SUCCESS = "com.renrilin.advantage.googleHomePairingSuccess";
    /**
     * This string reads NoOfPairedAccounts rather than echoing the constant name; matching is done
     * on the string.
     */
    public static final String GOOGLE_HOME_PAIRED_ACCOUNTS_UPDATE = "com.renrilin.advantage.googleHomeNoOfPairedAccountsUpdate";


    /**
     * Thing data, group, garage and name updates and the thing count are separate strings, so a
     * listener filtering on one does not match the others.
     */
    public static final String THING_DATA_UPDATE = "com.renrilin.advantage.thingDataUpdate";
    public static final String THING_GROUP_UPDATE = "com.renrilin.advantage.thingGroupUpdate";
    public static final String THING_GARAGE_DATA_UPDATE = "com.renrilin.advantage.thingGarageDataUpdate";
    public static final String THING_GROUP_NAME_UPDATE = "com.renrilin.advantage.thingGroupNameUpdate";
    public static final String NUMBER_OF_THINGS_UPDATE = "com.renrilin.advantage.numberOfThingsUpdate";

    /**
     * Count changes and per-item changes use different actions for monitors, light scenes and
     * light alarms, so a listener that needs both must register for both strings.
     */
    public static final String NUMBER_OF_MONITOR_UPDATE = "com.renrilin.advantage.numberOfMonitorUpdate";
    public static final String MONITOR_UPDATE = "com.renrilin.advantage.monitorUpdate";
    public static final String SENSOR_DATA_UPDATE = "com.renrilin.advantage.sensorDataUpdate";

    public static final String DEBUGGING_UPDATE = "com.renrilin.advantage.debuggingUpdate";

    public static final String ZONE_GROUPING_UPDATE = "com.renrilin.advantage.zoneGroupingUpdate";
    public static final String BACKUP_DATA_UPDATE = "com.renrilin.advantage.backupDataUpdate";
    /**
     * The string ends in hardwareIdHasChanged, which is longer than the constant name.
     */
    public static final String HARDWARE_ID_CHANGED = "com.renrilin.advantage.hardwareIdHasChanged";
    public static final String RESTORE_BACKUP_MESSAGE_RECEIVED = "com.renrilin.advantage.restoreBackupMessageReceived";


    /**
     * Zone sensor pairing has a plain and an RF variant that differ only by the RF infix.
     */
    public static final String ZONE_SENSOR_PAIRING_MESSAGE_RECEIVED = "com.renrilin.advantage.zoneSensorPairingMessageReceived";
    public static final String ZONE_SENSOR_RF_PAIRING_MESSAGE_RECEIVED = "com.renrilin.advantage.zoneSensorRFPairingMessageReceived";


    public static final String LOCKS_DATA_UPDATE = "com.renrilin.advantage.locksDataUpdate";


    /**
     * System, zone and schedule data each get their own update action; system info and clock data
     * are separate again from system data.
     */
    public static final String SYSTEM_DATA_UPDATE = "com.renrilin.advantage.systemDataUpdate";
    public static final String ZONE_DATA_UPDATE = "com.renrilin.advantage.zoneDataUpdate";
    public static final String SCHEDULE_DATA_UPDATE = "com.renrilin.advantage.scheduleDataUpdate";

    public static final String SYSTEM_INFO_UPDATE = "com.renrilin.advantage.systemInfoUpdate";
    public static final String CLOCK_DATA_UPDATE = "com.renrilin.advantage.clockDataUpdate";

    /**
     * Connection issue and success form a pair; the remote connection issue action further down is
     * a third, separate string.
     */
    public static final String CONNECTION_ISSUE = "com.renrilin.advantage.connectionIssue";
    public static final String CONNECTION_SUCCESS = "com.renrilin.advantage.connectionSuccess";

    /**
     * Light state, data, scene and group updates are distinct from one another;
     * NUMBER_OF_AIRCONS_UPDATE sits among them but concerns the aircon count.
     */
    public static final String LIGHT_DATA_UPDATE = "com.renrilin.advantage.lightDataUpdate";
    public static final String LIGHT_STATE_UPDATE = "com.renrilin.advantage.lightStateUpdate";
    public static final String LIGHT_SCENE_UPDATE = "com.renrilin.advantage.lightSceneUpdate";
    public static final String NUMBER_OF_LIGHT_SCENE_UPDATE = "com.renrilin.advantage.numberOfLightSceneUpdate";
    public static final String LIGHT_GROUP_UPDATE = "com.renrilin.advantage.lightGroupUpdate";
    public static final String NUMBER_OF_AIRCONS_UPDATE = "com.renrilin.advantage.numberOfAirconsUpdate";

    public static final String SYSTEM_DISCOVERED = "com.renrilin.advantage.systemDiscovered";

    public static final String APP_NEED_UPDATE = "com.renrilin.advantage.appNeedUpdate";

    public static final String REMOTE_CONNECTION_ISSUE_UPDATE = "com.renrilin.advantage.remoteConnectionIssueUpdate";

    public static final String LIGHT_ALARM_UPDATE = "com.renrilin.advantage.lightAlarmUpdate";
    public static final String NUMBER_OF_LIGHT_ALARM_UPDATE = "com.renrilin.advantage.numberOfLightAlarmUpdate";
    public static final String LIGHT_SUNSET_TIME_UPDATE = "com.renrilin.advantage.lightSunsetTimeUpdate";

    public static final String REMOTE_DATA_UPDATE = "com.renrilin.advantage.remoteDataUpdate";
    public static final String REMOTE_DATA_LOG_UPDATE = "com.renrilin.advantage.remoteDataLogUpdate";

    public static final String CLOSE_APP = "com.renrilin.advantage.closeApp";

    public static final String SEND_JSON_MESSAGE_REQUEST = "com.renrilin.advantage.sendJsonMessageRequest";

}
