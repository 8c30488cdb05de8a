/*
 * On success the bean holds exist and light as raw bytes.
 */
package com.briririo.business.liveview.listener;

import com.briririo.business.liveview.bean.FloodLightParamsBean;

/** The floodlight's settings or the failure code. */
public interface FloodLightParamsListener {
    void success(FloodLightParamsBean floodLightParamsBean);

    void fail(int code);
}
