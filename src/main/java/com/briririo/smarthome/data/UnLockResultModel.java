/*
 * Serializable, mutable result holding a nullable message and a nullable Integer status, exposed
 * as public fields and through pass-through accessors.
 */
package com.briririo.smarthome.data;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class UnLockResultModel implements Serializable {
    @Nullable
    public String msg;
    @Nullable
    public Integer status;

    @Nullable
    public final String getMsg() {
        return this.msg;
    }

    @Nullable
    public final Integer getStatus() {
        return this.status;
    }

    public final void setMsg(@Nullable String msg) {
        this.msg = msg;
    }

    public final void setStatus(@Nullable Integer status) {
        this.status = status;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        // The label reads UnLockResult, not the class name, and status is quoted like a string,
        // e.g. status 1 with no msg prints UnLockResult{msg='null', status='1'}.
        return "UnLockResult{msg='" + this.msg + "', status='" + this.status + "'}";
    }
}
