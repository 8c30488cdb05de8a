/*
 * On success, the switch state and brightness arrive as two signed bytes.
 */
package com.briririo.business.liveview.listener;

import com.briririo.business.liveview.bean.SpotLightSwitchStatusBean;

/** The spotlight's switch state or the failure code. */
public interface SpotLightSwitchStatusListener {
    void success(SpotLightSwitchStatusBean spotLightSwitchStatusBean);

    void fail(int code);
}
