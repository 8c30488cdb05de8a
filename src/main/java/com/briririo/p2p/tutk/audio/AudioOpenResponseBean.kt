package com.briririo.p2p.tutk.audio

/**
 * 开启语音返回值
 */
class AudioOpenResponseBean {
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

    /**
     * 音频发送通道
     */
    var audioSendChannel: Int? = null
}
