package com.briririo.p2p.tutk.command

import com.briririo.fw.basictype.FWString

/** Layouts of the camera's IO-control messages. */
object IOContolRef {
    /** The text of a NUL-padded byte field. */
    @JvmStatic
    fun getStringValue(bytes: ByteArray): String = FWString.getStringValue(bytes)
}
