package com.briririo.blemodule.data.interf;

/**
 * 设备应答错误回调
 */
public interface IDataRespError {
    void error(int code);
}
