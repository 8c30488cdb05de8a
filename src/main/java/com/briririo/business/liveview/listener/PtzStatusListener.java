/*
 * On success the bean's toString prints all three raw byte fields.
 */
package com.briririo.business.liveview.listener;

import com.briririo.business.liveview.bean.PtzStatusBean;

/** Pan/tilt status or the failure code. */
public interface PtzStatusListener {
    void success(PtzStatusBean ptzStatusBean);

    void fail(int code);
}
