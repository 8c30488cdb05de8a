/*
 * A successful bean may still hold -1 in any field the device does not report, so check each
 * value.
 */
package com.briririo.business.liveview.listener;

import com.briririo.business.liveview.bean.DeviceHealthAssessmentBean;

/** The device's health report or the failure code. */
public interface GetDeviceHealthAssessmentListener {
    void success(DeviceHealthAssessmentBean deviceHealthAssessmentBean);

    void fail(int code);
}
