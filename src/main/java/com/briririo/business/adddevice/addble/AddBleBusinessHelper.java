/*
 * Offers the BLE add-device steps as static calls that all forward to one AddBleBusinessDelegate,
 * which wraps an AddBleBusinessImpl. Each method runs checkNull first, so the first call of any
 * kind builds the delegate and every later call reuses it. Values given to initParamsForAddKeypad,
 * setSessionId or setSSidAndPassword therefore reach the same delegate that later handles
 * onParseResp, onDataReady and getWiFiList.
 */
package com.briririo.business.adddevice.addble;

import com.briririo.blemodule.listener.OnBleBusinessListener;
import com.briririo.business.adddevice.addble.delegate.AddBleBusinessDelegate;
import com.briririo.business.adddevice.addble.impl.AddBleBusinessImpl;

import androidx.annotation.Nullable;

public class AddBleBusinessHelper {

    /**
     * The field is public and static, so another delegate can be assigned before first use, and
     * checkNull then keeps that instance.
     */
    public static AddBleBusinessDelegate addBleBusinessDelegate;

    /**
     * Builds the default delegate only when the field is null, and nothing here clears it, so one
     * instance serves every later call.
     */
    public static void checkNull() {
        if (addBleBusinessDelegate == null) {
            addBleBusinessDelegate = new AddBleBusinessDelegate(new AddBleBusinessImpl());
        }
    }

    public static void initParamsForAddKeypad(String linkGwId, String templateId) {
        checkNull();
        addBleBusinessDelegate.initParamsForAddKeypad(linkGwId, templateId);
    }

    public static void setSessionId(String sessionId) {
        checkNull();
        addBleBusinessDelegate.setSessionId(sessionId);
    }

    public static void setSSidAndPassword(String ssid, String password) {
        checkNull();
        addBleBusinessDelegate.setSSidAndPassword(ssid, password);
    }

    public static void registerBusinessListener(OnBleBusinessListener listener) {
        checkNull();
        addBleBusinessDelegate.registerBusinessListener(listener);
    }

    public static void unRegisterBusinessListener(OnBleBusinessListener listener) {
        checkNull();
        addBleBusinessDelegate.unRegisterBusinessListener(listener);
    }

    public static void onParseResp(int type, @Nullable Object respData) {
        checkNull();
        addBleBusinessDelegate.onParseResp(type, respData);
    }

    public static void onDataReady(String hardWareVersion, String softWareVersion) {
        checkNull();
        addBleBusinessDelegate.onDataReady(hardWareVersion, softWareVersion);
    }

    public static void getWiFiList() {
        checkNull();
        addBleBusinessDelegate.getWiFiList();
    }


}
