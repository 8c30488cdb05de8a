/*
 * Lays out the head fields in order: MAC text, model code, a u32, a u16 command and ten reserved
 * bytes.
 */
package com.briririo.p2p.tutk.command.model

import com.briririo.fw.annotations._String
import com.briririo.fw.basictype.EmptyPack
import com.briririo.fw.basictype.FWString
import com.briririo.fw.basictype.FWUnsignedInt
import com.briririo.fw.basictype.FWUnsignedShort

/** The 41-byte head of a command forwarded through an AI box to the device it names. */
class APP_GATEWAY_BOX_P2P_BUFFER_HEAD {
    /**
     * Sizes add up 18 + 7 + 4 + 2 + 10 = 41 bytes; each text field starts empty.
     */
    @JvmField @field:_String(18) var szMAC = FWString("", 18)
    @JvmField @field:_String(7) var modelCode = FWString("", 7)
    @JvmField var u32Length = FWUnsignedInt(0)
    @JvmField var u16Cmd = FWUnsignedShort(0)
    @JvmField var nReserve = EmptyPack(10)
}
