/*
 * Caches one IpCameraControllerWrapper per endpoint device id in a process-wide singleton,
 * building a wrapper on the first request and returning the same one afterwards. Each create call
 * first records the device's id, mac, model code and master identifiers in public fields, even
 * when the id is already cached. getIpCameraControllerWrapperByDeviceId reuses those recorded
 * values to build a wrapper for an id not yet cached. So such a fallback uses whatever the last
 * create call recorded, and nulls if none has run.
 */
package com.briririo.p2p.tutk;

import android.text.TextUtils;

import com.briririo.common.ModelCodeUtil;
import com.briririo.p2p.setting.CommandWrapBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IpCameraControllerManager {
    /**
     * Volatile so the double-checked locking in getInstance hands a fully built manager to other
     * threads.
     */
    public static volatile IpCameraControllerManager ipCameraCacheControllerInstance;
    /**
     * Keys are endpoint device ids; the synchronized map guards single calls, while each
     * check-then-put sequence relies on the class's synchronized methods.
     */
    public final Map<String, IpCameraControllerWrapper> cameraControllerWrapperMap;

    public IpCameraControllerManager() {
        cameraControllerWrapperMap = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Written by each create call and read by the id lookup; they describe the last device passed
     * to a create call, not the one being looked up.
     */
    public String mEndPointDeviceId, mMasterDeviceId, mMasterDevicePid, mEndPointDeviceMac, mEndPointDeviceModelCode;

    /**
     * Hands the whole bean to the new wrapper and picks no fields itself.
     */
    private void addDeviceToCache(CommandWrapBean wrapBean) {
        cameraControllerWrapperMap.put(wrapBean.getEndpointDeviceId(), new IpCameraControllerWrapper(ApiP2pCmdApplication.getApplication(), wrapBean));
    }

    /**
     * Because && binds tighter than ||, mac and model code are kept for a low-power model with a
     * master id or pid, or for any storage model even without master values; every other device
     * gets empty strings.
     */
    @Deprecated
    private void addDeviceToCache(String endPointDeviceId, String masterDeviceId, String masterDevicePid, String endPointDeviceMac, String endPointDeviceModelCode) {
        //有主设备的低功耗设备和存储设备使用自身的mac和modelCode
        if ((!TextUtils.isEmpty(masterDeviceId) || !TextUtils.isEmpty(masterDevicePid)) && ModelCodeUtil.Camera.INSTANCE.isLowPowerDevice(endPointDeviceModelCode) || ModelCodeUtil.Camera.INSTANCE.isStorageDevice(endPointDeviceModelCode)) {
            cameraControllerWrapperMap.put(endPointDeviceId, new IpCameraControllerWrapper(ApiP2pCmdApplication.getApplication(), endPointDeviceMac, endPointDeviceModelCode));
            return;
        }
        cameraControllerWrapperMap.put(endPointDeviceId, new IpCameraControllerWrapper(ApiP2pCmdApplication.getApplication(), "", ""));
    }

    /**
     * Records the bean's values even on a cache hit, then returns the cached or new wrapper for
     * the endpoint id.
     */
    public synchronized IpCameraControllerWrapper createIpCameraControllerWrapperByDeviceId(CommandWrapBean wrapBean) {
        mEndPointDeviceId = wrapBean.getEndpointDeviceId();
        mEndPointDeviceMac = wrapBean.getEndpointDeviceMac();
        mEndPointDeviceModelCode = wrapBean.getEndpointDeviceModelCode();
        mMasterDeviceId = wrapBean.getMasterDeviceId();
        mMasterDevicePid = wrapBean.getMasterDevicePid();
        if (!cameraControllerWrapperMap.containsKey(mEndPointDeviceId)) {
            addDeviceToCache(wrapBean);
        }
        return cameraControllerWrapperMap.get(mEndPointDeviceId);
    }

    @Deprecated
    public synchronized IpCameraControllerWrapper createIpCameraControllerWrapperByDeviceId(String endPointDeviceId, String masterDeviceId, String masterDevicePid, String endPointDeviceMac, String endPointDeviceModelCode) {
        mEndPointDeviceId = endPointDeviceId;
        mMasterDeviceId = masterDeviceId;
        mMasterDevicePid = masterDevicePid;
        mEndPointDeviceMac = endPointDeviceMac;
        mEndPointDeviceModelCode = endPointDeviceModelCode;
        if (!cameraControllerWrapperMap.containsKey(mEndPointDeviceId)) {
            addDeviceToCache(endPointDeviceId, masterDeviceId, masterDevicePid, endPointDeviceMac, endPointDeviceModelCode);
        }
        return cameraControllerWrapperMap.get(mEndPointDeviceId);
    }

    /**
     * The outer null test skips the lock once the manager exists; the inner one stops two threads
     * that both saw null from building two managers.
     */
    public static IpCameraControllerManager getInstance() {
        if (ipCameraCacheControllerInstance == null) {
            synchronized (IpCameraControllerManager.class) {
                if (ipCameraCacheControllerInstance == null) {
                    ipCameraCacheControllerInstance = new IpCameraControllerManager();
                }
            }
        }
        return ipCameraCacheControllerInstance;
    }

    /**
     * Drops every cached wrapper, so later lookups build new ones.
     */
    public synchronized void clearAll() {
        cameraControllerWrapperMap.clear();
    }

    public synchronized void clearById(String deviceId) {
    }

    /**
     * A missing entry is stored under deviceId, built from the other parameters recorded by the
     * latest create call.
     */
    public synchronized IpCameraControllerWrapper getIpCameraControllerWrapperByDeviceId(String deviceId) {
        if (!cameraControllerWrapperMap.containsKey(deviceId)) {
            // Before any create call the recorded master, mac and model code values are still
            // null.
            addDeviceToCache(deviceId, mMasterDeviceId, mMasterDevicePid, mEndPointDeviceMac, mEndPointDeviceModelCode);
        }
        return cameraControllerWrapperMap.get(deviceId);
    }
}
