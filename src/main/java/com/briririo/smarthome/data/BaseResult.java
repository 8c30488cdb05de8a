/*
 * Generic serializable wrapper for an API result, holding code and message strings and a typed
 * data payload.
 */
package com.briririo.smarthome.data;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * description 接口返回结果
 */
public final class BaseResult<T> implements Serializable {

    @Nullable
    public String code;

    @Nullable
    public String msg;

    @Nullable
    public T data;

    @Nullable
    public final String getCode() {
        return this.code;
    }

    public final void setCode(@Nullable String code) {
        this.code = code;
    }

    @Nullable
    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(@Nullable String msg) {
        this.msg = msg;
    }

    @Nullable
    public final T getData() {
        return this.data;
    }

    /**
     * Accepts any T including null, and stores it as given.
     */
    public final void setData(T data) {
        this.data = data;
    }

    @NotNull
    @Override
    public String toString() {
        // Quotes code and msg but not data, so a null code prints as 'null' inside quotes while
        // data relies on its own toString.
        return "BaseResult{code='" + this.code + "', msg='" + this.msg + "', data=" + this.data + '}';
    }
}
