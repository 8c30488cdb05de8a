package com.briririo.p2p.tutk.audio

/**
 * 关闭语音返回值
 */
class AudioCloseResponseBean {
    /**
     * ★★★★控制命令★★★★
     */
    var controlCmd: Byte? = null

    /**
     * 错误码
     */
    var errorCode = 0

    /**
     * 结果提示信息
     */
    var msg = ""
}
