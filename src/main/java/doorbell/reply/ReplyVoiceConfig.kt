/*
 * Decodes a device's packed list of reply voices into beans grouped by voice category, and builds
 * the parameter map for adding a device paired behind a gateway. parseReplyVoices reads fixed
 * 40-byte records that follow a count byte. For each record it fills a bean, assigns a local .aac
 * save path for its category, and places system-default voices first in their list. The caller's
 * type then picks which two category lists are returned.
 */
package doorbell.reply

import android.content.Context
import com.briririo.api.lab.storage.MKDataUtil
import com.briririo.common.ModelCodeUtil
import com.briririo.p2p.setting.bean.ReplyVoiceBean
import com.briririo.smarthome.data.DeviceModel
import com.briririo.utils.FileUtil
import com.briririo.utils.Packet
import com.vise.log.ViseLog
import device.codes.DoorbellVoiceReplyType
import java.io.File
import kotlin.text.Charsets

class ReplyVoiceConfig {
    //classify by voice type
    companion object {
        const val FLAG_ON: Byte = 1

        @JvmStatic
        fun parseReplyVoices(context: Context, buffer: ByteArray, type: Int) : MutableMap<String, MutableList<ReplyVoiceBean>>? {
            val ReplyVoiceCount: Byte = buffer[0]
            val voices: MutableMap<String, MutableList<ReplyVoiceBean>> = LinkedHashMap()
            val replyNoAnswer : MutableList<ReplyVoiceBean> = mutableListOf()
            val replyReject : MutableList<ReplyVoiceBean> = mutableListOf()
            val replyFamily : MutableList<ReplyVoiceBean> = mutableListOf()
            val replyStranger : MutableList<ReplyVoiceBean> = mutableListOf()

            ViseLog.i("Receive ReplyVoice Count = " + ReplyVoiceCount)
            // The count is a signed Byte, so only values 1 to 127 produce records, and zero leaves
            // every list empty.
            if (ReplyVoiceCount > 0) {
                for (i in 0..<ReplyVoiceCount) {
                    val bean = ReplyVoiceBean()

                    // A type byte outside the four known categories matches no branch below, so
                    // that record is dropped.
                    val voiceReplyType = buffer[1 + i * 40]
                    bean.voiceReplyType = voiceReplyType.toInt()

                    //Reply voice ID
                    bean.replyId = buffer[2 + i * 40].toInt()

                    // Status bit 0 is the default flag, and bits 1, 2, 4 and 5 each mark the
                    // system default for one category. For example, status 0x03 on a no-answer
                    // record gives defaultReply 1 and puts the bean first.
                    val status = buffer[3 + i * 40].toInt()
                    val default = (status and 1).toByte()
                    bean.defaultReply = default

                    val lenByte = ByteArray(4)
                    System.arraycopy(buffer, 4 + i * 40, lenByte, 0, 4)
                    bean.len = Packet.byteArrayToInt_Little(lenByte)
                    bean.duration = buffer[8 + i * 40].toInt()

                    val nameByte = ByteArray(32)
                    System.arraycopy(buffer, 9 + i * 40, nameByte, 0, 32)
                    // Trimming drops every character at or below space, which removes NUL padding
                    // from the 32-byte field.
                    bean.replyVoiceName = String(nameByte, Charsets.UTF_8).trim { it <= ' ' } //replyVoiceName
                    ViseLog.i("Receive ReplyVoice: " + bean.replyVoiceName + ", dataSize = " + bean.len)
                    // Only the last path segment of the name is kept, so a name containing slashes
                    // still maps to a file directly inside the category folder.
                    val voiceFileName = File(bean.replyVoiceName).name + ".aac"

                    bean.playStatus = 1

                    // 根据 DoorbellVoiceReplyType 数据结构 来划分语音类型：
                    if (voiceReplyType == DoorbellVoiceReplyType.DOORBELL_REPLY_VOICE_TYPE_NO_ANSWER.value) {
                        bean.replyVoiceSavePath = FileUtil.getAbsolutePath(context, "msg/noanswer", voiceFileName)
                        if (((status shr 1) and 1) == 1) {
                            bean.isSystemDefaultReplyVoice = true
                            // Inserting at index 0 puts system defaults ahead of the others; when
                            // there are several, the later record ends up first.
                            replyNoAnswer.add(0, bean)
                        } else {
                            bean.isSystemDefaultReplyVoice = false
                            replyNoAnswer.add(bean)
                        }
                    } else if (voiceReplyType == DoorbellVoiceReplyType.DOORBELL_REPLY_VOICE_TYPE_REJECT.value) {
                        bean.replyVoiceSavePath = FileUtil.getAbsolutePath(context, "msg/refuse", voiceFileName)
                        if (((status shr 2) and 1) == 1) {
                            bean.isSystemDefaultReplyVoice = true
                            replyReject.add(0, bean)
                        } else {
                            bean.isSystemDefaultReplyVoice = false
                            replyReject.add(bean)
                        }
                    } else if (voiceReplyType == DoorbellVoiceReplyType.DOORBELL_VOICE_REPLY_TYPE_FAMILY.value) {
                        bean.replyVoiceSavePath = FileUtil.getAbsolutePath(context, "msg/family", voiceFileName)
                        if (((status shr 4) and 1) == 1) {
                            bean.isSystemDefaultReplyVoice = true
                            replyFamily.add(0, bean)
                        } else {
                            bean.isSystemDefaultReplyVoice = false
                            replyFamily.add(bean)
                        }
                    } else if (voiceReplyType == DoorbellVoiceReplyType.DOORBELL_VOICE_REPLY_TYPE_STRANGER.value) {
                        bean.replyVoiceSavePath = FileUtil.getAbsolutePath(context, "msg/stranger", voiceFileName)
                        if (((status shr 5) and 1) == 1) {
                            bean.isSystemDefaultReplyVoice = true
                            replyStranger.add(0, bean)
                        } else {
                            bean.isSystemDefaultReplyVoice = false
                            replyStranger.add(bean)
                        }
                    }
                }
            }

            // Lists for all categories are filled, but type 1 returns no-answer and reject and
            // type 2 returns family and stranger. Any other type returns an empty, non-null map,
            // and LinkedHashMap keeps the insertion order.
            when (type) {
                1 -> {
                    voices["doorbell_reply_voice_type_no_answer_type"] = replyNoAnswer
                    voices["doorbell_reply_voice_type_reject_type"] = replyReject
                }

                2 -> {
                    voices["doorbell_reply_voice_type_family_src"] = replyFamily
                    voices["doorbell_reply_voice_type_stranger_src"] = replyStranger
                }
            }

            return voices
        }

        // Request parameters for adding a paired device behind a gateway
        @JvmStatic
        fun buildPairDeviceParams(
            deviceModel: DeviceModel,
            pairModelCode: String,
            pairMac: String,
            pairDeviceVersion: String,
            familyId: String
        ): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            // A missing stored token or gateway id is sent as an empty string rather than leaving
            // the key out.
            params["token"] = MKDataUtil.getToken() ?: ""
            params["modelCode"] = pairModelCode
            // pairMac is sent twice, as both deviceId and deviceMAC.
            params["deviceId"] = pairMac
            params["gatewayDeviceId"] = deviceModel.deviceId ?: ""
            params["deviceName"] = ModelCodeUtil.Function.getDefaultName(pairModelCode)
            params["familyId"] = familyId
            params["deviceMAC"] = pairMac
            params["deviceVersion"] = pairDeviceVersion
            return params
        }
    }
}
