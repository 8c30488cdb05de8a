/*
 * Acts as a static front for the smart lock and its gateway, passing commands, response parsing,
 * status getters and server requests straight to a single AegisBusinessDelegate. Each method calls
 * checkNull first, so the delegate is created on first use and then shared by all callers.
 * Incoming data goes in through onParseResp, onParseGatewayResp and onParseAegisResp. Getters such
 * as getAegisBattery, getAegisDetail and getHubDetail read from that same delegate, as do the
 * listener register and unregister calls.
 */
package com.briririo.business.aegis;

import com.briririo.blemodule.listener.OnBleBusinessListener;
import com.briririo.blemodule.model.AegisDetailResp;
import com.briririo.blemodule.model.HubDetailResp;
import com.briririo.business.aegis.delegate.AegisBusinessDelegate;
import com.briririo.business.aegis.impl.AegisBusinessImpl;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DeviceModel;
import com.briririo.smarthome.data.UnLockResultModel;

import retrofit2.Call;

import androidx.annotation.Nullable;

public class AegisBusinessHelper {

    /**
     * The field is public and static, so a different delegate can be set before the first call,
     * and checkNull will leave it in place.
     */
    public static AegisBusinessDelegate aegisBusinessDelegate;

    /**
     * Creates the default delegate, backed by AegisBusinessImpl, only when the field is null;
     * nothing in this class resets it.
     */
    public static void checkNull() {
        if (aegisBusinessDelegate == null) {
            aegisBusinessDelegate = new AegisBusinessDelegate(new AegisBusinessImpl());
        }
    }

    public static void onDataReady() {
        checkNull();
        aegisBusinessDelegate.onDataReady();
    }

    public static void registerBusinessListener(OnBleBusinessListener listener) {
        checkNull();
        aegisBusinessDelegate.registerBusinessListener(listener);
    }

    public static void unRegisterBusinessListener(OnBleBusinessListener listener) {
        checkNull();
        aegisBusinessDelegate.unRegisterBusinessListener(listener);
    }

    public static void onParseGatewayResp(@Nullable Object respData) {
        checkNull();
        aegisBusinessDelegate.onParseGatewayResp(respData);
    }

    public static void onParseAegisResp(@Nullable Object respData) {
        checkNull();
        aegisBusinessDelegate.onParseAegisResp(respData);
    }

    /**
     * This forwards to initOfflineKey, so the helper name and the delegate method name differ.
     */
    public static void initializeKey(DeviceModel aegisModel) {
        checkNull();
        aegisBusinessDelegate.initOfflineKey(aegisModel);
    }

    public static void keepHeartBeatCommand() {
        checkNull();
        aegisBusinessDelegate.keepHeartBeatCommand();
    }

    public static void ownerLocalLockCommand() {
        checkNull();
        aegisBusinessDelegate.ownerLocalLockCommand();
    }

    public static void ownerLocalUnLockCommand() {
        checkNull();
        aegisBusinessDelegate.ownerLocalUnLockCommand();
    }

    /**
     * The step is handed over exactly as given; this helper does no range check.
     */
    public static void sendCalibrateCommand(int step){
        checkNull();
        aegisBusinessDelegate.sendCalibrateCommand(step);
    }


    public static void onParseResp(int type, @Nullable Object respData) {
        checkNull();
        aegisBusinessDelegate.onParseResp(type, respData);
    }

    public static int getAegisBattery() {
        checkNull();
        return aegisBusinessDelegate.getBattery();
    }

    public static String getAegisVersion() {
        checkNull();
        return aegisBusinessDelegate.getVersion();
    }

    /**
     * enable and interval go to the delegate together as given, with no validation here.
     */
    public static void sendSetAutoLockCommand(boolean enable,int interval) {
        checkNull();
        aegisBusinessDelegate.sendSetAutoLockCommand(enable,interval);
    }

    public static void sendGetAutoLockCommand() {
        checkNull();
        aegisBusinessDelegate.sendGetAutoLockCommand();
    }

    public static void sendSetSoundParamsCommand(String command) {
        checkNull();
        aegisBusinessDelegate.sendSetSoundParamsCommand(command);
    }

    public static void sendSetImpactCommand(int sensitive){
        checkNull();
        aegisBusinessDelegate.sendSetImpactCommand(sensitive);
    }

    public static void sendGetSoundParamsCommand() {
        checkNull();
        aegisBusinessDelegate.sendGetSoundParamsCommand();
    }

    public static void sendGetAegisDetailCommand() {
        checkNull();
        aegisBusinessDelegate.sendGetAegisDetailCommand();
    }

    public static void sendGetGatewayWiFiListCommand() {
        checkNull();
        aegisBusinessDelegate.sendGetGatewayWiFiListCommand();
    }

    public static void sendGetGatewayDetailCommand() {
        checkNull();
        aegisBusinessDelegate.sendGetGatewayDetailCommand();
    }

    public static void sendGetGatewayCurrentWiFiCommand() {
        checkNull();
        aegisBusinessDelegate.sendGetGatewayCurrentWiFiCommand();
    }

    /**
     * Lock and door status come from separate delegate getters. Because SmartLockConst gives 1 to
     * both DOOR_LOCKED and DOOR_CLOSED, a returned value only makes sense when you know which
     * getter produced it.
     */
    public static int getAegisLockStatus() {
        checkNull();
        return aegisBusinessDelegate.getLockStatus();
    }

    public static int getAegisDoorStatus() {
        checkNull();
        return aegisBusinessDelegate.getDoorStatus();
    }

    public static void queryRemoteInfoStatus() {
        checkNull();
        aegisBusinessDelegate.queryRemoteInfoStatus();
    }

    public static AegisDetailResp getAegisDetail() {
        checkNull();
        return aegisBusinessDelegate.getAegisDetail();
    }

    /**
     * The hub detail is read from the delegate's getGatewayDetail, so hub and gateway refer to the
     * same data here.
     */
    public static HubDetailResp getHubDetail() {
        checkNull();
        return aegisBusinessDelegate.getGatewayDetail();
    }

    public static void testMotorCommand(){
        checkNull();
        aegisBusinessDelegate.testMotorCommand();
    }

    public static void doRemoteUnlockTask(){
        checkNull();
        aegisBusinessDelegate.doRemoteUnlockTask();
    }

    public static void revertLockStatus() {
        checkNull();
        aegisBusinessDelegate.revertLockStatus();
    }

    public static void sendSetGatewayWiFiAndPassword(String ssid,String password) {
        checkNull();
        aegisBusinessDelegate.sendSetGatewayWiFiAndPassword(ssid,password);
    }

    public static int getImpact() {
        checkNull();
        return aegisBusinessDelegate.getImpact();
    }

    /**
     * The Retrofit Call from the delegate is returned unchanged. This helper neither executes nor
     * enqueues it, so whether and how the request runs depends on the delegate and the caller. The
     * same holds for unPairGateway, removeAegis and queryRemoteUnLockStatus.
     */
    public static Call<BaseTResp<String>> updateDeviceName(String deviceName){
        checkNull();
        return aegisBusinessDelegate.updateDeviceName(deviceName);
    }

    public static Call<BaseTResp<String>> unPairGateway(){
        checkNull();
        return aegisBusinessDelegate.unPairGateway();
    }

    public static Call<BaseTResp<String>> removeAegis(){
        checkNull();
        return aegisBusinessDelegate.removeAegis();
    }

    /**
     * businessId is passed unchanged to the delegate to pick which remote unlock result to query.
     */
    public static Call<BaseTResp<UnLockResultModel>> queryRemoteUnLockStatus(String businessId){
        checkNull();
        return aegisBusinessDelegate.queryRemoteUnLockStatus(businessId);
    }

}
