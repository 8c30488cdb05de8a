/*
 * Callback that receives an integer code and a nullable result object.
 */
package com.briririo.blemodule.listener;

import androidx.annotation.Nullable;

public interface OnBleBusinessListener {
    void onBusinessResp(int code, @Nullable Object o);
}
