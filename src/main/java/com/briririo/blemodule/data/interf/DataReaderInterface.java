package com.briririo.blemodule.data.interf;

import androidx.annotation.NonNull;

/**
 * 数据处理接口
 *
 */
public interface DataReaderInterface {
    /**
     * 添加数据到数据流
     *
     * @param data 数据
     */
    void add(@NonNull final String data);

    /**
     * 销毁
     */
    void destroy();

    /**
     * 清空
     */
    void clear();
}
