/*
 * Reports whether any device in a list has cloud storage enabled, meaning a cloudStoreFlag whose
 * int value is 1.
 */
package com.briririo.utils;

import com.briririo.smarthome.data.DeviceModel;

import java.util.Iterator;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import interop.StaticMember;

public final class CloudServerUtils {
    @NonNull
    public static final CloudServerUtils INSTANCE = new CloudServerUtils();

    /**
     * 是否有设备支持云存功能
     **/
    @StaticMember
    public static final boolean supportCloudAssist(@Nullable List<DeviceModel> deviceModels) {
        boolean support = false;
        if (deviceModels != null) {
            Iterator<DeviceModel> iterator = deviceModels.iterator();
            while (iterator.hasNext()) {
                Number supportCloudFlag = iterator.next().cloudStoreFlag;
                // A null or empty list, or flags that are null or not 1, leave support false; the
                // first match ends the scan.
                if (supportCloudFlag != null && supportCloudFlag.intValue() == 1) {
                    support = true;
                    break;
                }
            }
        }
        return support;
    }
}
