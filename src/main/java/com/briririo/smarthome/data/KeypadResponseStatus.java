/*
 * Serializable, mutable status reply with two nullable Integer codes (status and code), a message
 * and a bleData string. Setters store values as given and getters return them, so no field is
 * validated or defaulted.
 */
package com.briririo.smarthome.data;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class KeypadResponseStatus implements Serializable {
    @Nullable
    public String bleData;
    /**
     * Boxed rather than int, so a code or status never set reads as null, and unboxing it into an
     * int throws NullPointerException.
     */
    @Nullable
    public Integer code;
    @Nullable
    public String msg;
    @Nullable
    public Integer status;

    @Nullable
    public final String getBleData() {
        return this.bleData;
    }

    @Nullable
    public final Integer getCode() {
        return this.code;
    }

    @Nullable
    public final String getMsg() {
        return this.msg;
    }

    @Nullable
    public final Integer getStatus() {
        return this.status;
    }

    public final void setBleData(@Nullable String bleData) {
        this.bleData = bleData;
    }

    public final void setCode(@Nullable Integer code) {
        this.code = code;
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
        // Lists fields as status, msg, bleData, code rather than in declaration order, and prints
        // unset fields as null.
        return "KeypadResponseStatus(status=" + this.status + ", msg=" + this.msg + ", bleData=" + this.bleData + ", code=" + this.code + ")";
    }
}
