/*
 * On success the durations and volume arrive as shorts, and the flags as bytes.
 */
package com.briririo.business.liveview.listener;

import com.briririo.business.liveview.bean.SirenInfoBean;

/** The siren's state or the failure code. */
public interface GetSirenStatusListener {
    void success(SirenInfoBean sirenInfoBean);

    void fail(int code);
}
