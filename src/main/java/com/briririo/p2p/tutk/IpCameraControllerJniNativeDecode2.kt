package com.briririo.p2p.tutk

import com.briririo.p2p.tutk.jni.JNINativeDecode

/**
 * 创建本地解码器
 */
private val ipCameraControllerJniNativeDecode =

    {
        JNINativeDecode()
    }
