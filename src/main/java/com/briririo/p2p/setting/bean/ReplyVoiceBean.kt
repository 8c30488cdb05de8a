/*
 * Holds one voice reply's settings as a Serializable bean: its type and number, its default-reply
 * tag, its local file name and save path, its playback state, and its data length and duration;
 * the companion constants give the allowed tag and playback-state values.
 */
package com.briririo.p2p.setting.bean

import java.io.Serializable

/**
 * 语音回复bean
 */
class ReplyVoiceBean : Serializable {
    /**
     * 答复声音类型
     */
    var voiceReplyType = 0

    /**
     * 答复声编号
     */
    var replyId = 0

    /**
     * 默认答复标签：DEFAULT_REPLY_MSG_TAG 或 NO_DEFAULT_REPLY_MSG_TAG
     */
    var defaultReply: Byte = 0

    /**
     *  本地文件名
     */
    var replyVoiceName: String? = null

    /**
     * 本地文件保存路径
     */
    var replyVoiceSavePath: String? = null

    /**
     * 语音播放状态
     */
    var playStatus = REPLY_VOICE_STATUS_STOP

    /**
     * 录音数据长度
     */
    var len = 0

    /**
     * 录音时长
     */
    var duration = 0

    /**
     * 是否为系统默认录音
     */
    var isSystemDefaultReplyVoice = false
    /**
     * Builds the text by plain concatenation in declaration order, so an unset file name or save
     * path prints as "null".
     */
    override fun toString(): String {
        return "ReplyVoiceBean(voiceReplyType=" + voiceReplyType +
                ", replyId=" + replyId +
                ", defaultReply=" + defaultReply +
                ", replyVoiceName=" + replyVoiceName +
                ", replyVoiceSavePath=" + replyVoiceSavePath +
                ", playStatus=" + playStatus +
                ", len=" + len +
                ", duration=" + duration +
                ", isSystemDefaultReplyVoice=" + isSystemDefaultReplyVoice +
                ")"
    }
    /**
     * Note the values: a new bean's playStatus is STOP (1), not 0, because PLAYING is 0; its
     * defaultReply of 0 equals NO_DEFAULT_REPLY_MSG_TAG.
     */
    companion object {
        /**
         * 默认答复标签
         */
        const val DEFAULT_REPLY_MSG_TAG: Byte = 1

        /**
         * 非默认答复标签:未设置默认答复
         */
        const val NO_DEFAULT_REPLY_MSG_TAG: Byte = 0

        /**
         * 答复语音状态: 停止播放
         */
        const val REPLY_VOICE_STATUS_STOP = 1

        /**
         * 答复语音状态: 正在播放
         */
        const val REPLY_VOICE_STATUS_PLAYING = 0
    }
}
