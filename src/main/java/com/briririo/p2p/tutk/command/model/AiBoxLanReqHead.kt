/*
 * Models a LAN request header made of tag, total length, command code, status and timestamp; the
 * status field is the only one without an unsigned annotation.
 */
package com.briririo.p2p.tutk.command.model

import com.briririo.fw.annotations._UnsignedInt
import com.briririo.fw.annotations._UnsignedShort

class AiBoxLanReqHead(
    @_UnsignedInt
    var tag: Int? = 0, //	数据流包头标识	4
    @_UnsignedInt
    var totalLength: Int? = 0,  //数据包总字节数	4
    @_UnsignedShort
    var cmd: Int? = 0x7B, //指令代码	2
    var status: Int? = -9999, //状态或结果码	4
    @_UnsignedInt
    var timestamp: Int? = 0, //时间戳	4
) {
    /**
     * Negative codes print in 32-bit two's-complement hex, so the default status -9999 shows as
     * FFFFD8F1.
     */
    private fun getCodeStr(code: Int): String {
        return Integer.toHexString(code).uppercase()
    }

    override fun toString(): String {
        // Null fields print as 0, and totalLength stays decimal.
        return "AiBoxHead(tag=${getCodeStr(tag ?: 0)}, totalLength=$totalLength, cmd=${
            getCodeStr(
                cmd ?: 0
            )
        }, status=${getCodeStr(status ?: 0)}, timestamp=${getCodeStr(timestamp ?: 0)})"
    }
}
