/*
 * Serializable, mutable holder for one nullable executeId string, read and written through the
 * public field or pass-through accessors. When unset, toString prints
 * SwitchModeModel(executeId=null).
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SwitchModeModel implements Serializable {
    @Nullable
    public String executeId;

    @Nullable
    public final String getExecuteId() {
        return this.executeId;
    }

    public final void setExecuteId(@Nullable String executeId) {
        this.executeId = executeId;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        return "SwitchModeModel(executeId=" + this.executeId + ")";
    }
}
