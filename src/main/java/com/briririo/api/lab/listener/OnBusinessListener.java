package com.briririo.api.lab.listener;

import androidx.annotation.Nullable;

/**
 * 业务回调监听器
 */
public interface OnBusinessListener {
    /**
     * 业务回复
     *
     * @param errorCode 错误码
     * @param object    回复的内容对象
     */
    void onBusinessResp(int errorCode, @Nullable Object object);
}
