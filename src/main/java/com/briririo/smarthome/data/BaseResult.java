package com.briririo.smarthome.data;

import java.io.Serializable;

import app.annotations2.h_2;
import app.annotations2.i_2;

/**
 * description 接口返回结果
 */
public final class BaseResult<T> implements Serializable {

    /**
     * All three fields start null. code is a string, so comparisons need equals rather than ==.
     */
    @i_2
    public String code;

    @i_2
    public String msg;

    @i_2
    public T data;

    @i_2
    public final String getCode() {
        return this.code;
    }

    public final void setCode(@i_2 String code) {
        this.code = code;
    }

    @i_2
    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(@i_2 String msg) {
        this.msg = msg;
    }

    @i_2
    public final T getData() {
        return this.data;
    }

    public final void setData(T data) {
        this.data = data;
    }

    @h_2
    @Override
    public String toString() {
        // Null fields print as "null", and data appears through its own toString.
        return "BaseResult{code='" + this.code + "', msg='" + this.msg + "', data=" + this.data + '}';
    }
}
