/*
 * Serializable, mutable pair of nullable strings, executeKey and msgId, with getters and setters
 * that pass values through unchanged.
 */
package com.briririo.smarthome.data;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class KeypadUnbindGateway implements Serializable {
    @Nullable
    public String executeKey;
    @Nullable
    public String msgId;

    @Nullable
    public final String getExecuteKey() {
        return this.executeKey;
    }

    @Nullable
    public final String getMsgId() {
        return this.msgId;
    }

    public final void setExecuteKey(@Nullable String executeKey) {
        this.executeKey = executeKey;
    }

    public final void setMsgId(@Nullable String msgId) {
        this.msgId = msgId;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        // Values print without quotes, so KeypadUnbindGateway(executeKey=k1, msgId=null) doesn't
        // show whether msgId is null or the string null.
        return "KeypadUnbindGateway(executeKey=" + this.executeKey + ", msgId=" + this.msgId + ")";
    }
}
