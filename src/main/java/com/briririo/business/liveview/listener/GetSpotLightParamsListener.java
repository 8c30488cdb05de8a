/*
 * On success the four fields are signed bytes, so values over 127 read negative.
 */
package com.briririo.business.liveview.listener;

import com.briririo.business.liveview.bean.SpotLightParamsBean;

/** The spotlight's settings or the failure code. */
public interface GetSpotLightParamsListener {
    void success(SpotLightParamsBean spotLightParamsBean);

    void fail(int code);
}
