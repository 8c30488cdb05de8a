/*
 * Single-method callback that receives a nullable key string to send.
 */
package com.briririo.blemodule.data.interf;

import androidx.annotation.Nullable;

public interface ISendData {
    void send(@Nullable String key);
}
