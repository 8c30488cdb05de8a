package com.briririo.blemodule.data.interf;

import androidx.annotation.Nullable;

/**
 * APP与MCU通信设备升级命令接口
 */

public interface FwUpdateCommandInterface {
    /**
     * 升级包获取文件信息信息指令应答
     *
     * @param errorCode      命令执行状态
     * @param hardwareModel  硬件型号
     * @param firmwareModel  固件型号
     * @param firmwareSize   固件大小
     * @param eachPackageLen 每包文件信息的包长
     * @return 文件信息应答指令文本
     */
    @Nullable
    String getUpdateFileInfoRespCommand(int errorCode, @Nullable String hardwareModel,
                                        @Nullable String firmwareModel, long firmwareSize,
                                        long eachPackageLen);

    /**
     * 升级包获取文件数据包应答
     *
     * @param errorCode 命令执行状态
     * @param index     当前包索引号
     * @param data      数据大小
     * @return 数据包应答指令文本
     */
    @Nullable
    String getUpdateFileDataRespCommand(long index, int errorCode, @Nullable String data);

    /**
     * 启动更新升级流程
     * 索引 0开始
     *
     * @param hardwareModel 硬件型号
     * @param firmwareModel 固件型号
     * @param len           包的总长度
     * @return 数据包应答指令文本
     */
    @Nullable
    String getStartFwUpdateCommand(@Nullable String hardwareModel, @Nullable String firmwareModel, long len);
}
