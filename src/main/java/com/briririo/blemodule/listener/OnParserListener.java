/*
 * Callback that receives a parse result as an error code and a nullable object.
 */
package com.briririo.blemodule.listener;

import androidx.annotation.Nullable;

public interface OnParserListener {
    void onParseResp(int errorCode, @Nullable Object object);
}
