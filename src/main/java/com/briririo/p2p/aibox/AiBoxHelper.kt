/*
 * Builds a gateway-forwarding packet. It fills an APP_GATEWAY_BOX_P2P_BUFFER_HEAD with the
 * destination MAC, model code, payload length, command and 10 reserved bytes. The header is
 * serialized with BufferConverter.getBuffer and buff2 is appended after it unchanged.
 */
package com.briririo.p2p.aibox

import com.briririo.fw.basictype.EmptyPack
import com.briririo.fw.basictype.FWString
import com.briririo.fw.basictype.FWUnsignedInt
import com.briririo.fw.basictype.FWUnsignedShort
import com.briririo.p2p.communication.BufferConverter
import com.briririo.p2p.tutk.command.model.APP_GATEWAY_BOX_P2P_BUFFER_HEAD

/***
 * 该方法包装转发请求的本方法
 */
fun wrapGateWayRequest(buff2:ByteArray,destinationMac:String,destinationModelCode:String,cmd:Int): ByteArray{
    val app_gateway_box_p2p_buffer_head = APP_GATEWAY_BOX_P2P_BUFFER_HEAD()
    app_gateway_box_p2p_buffer_head.szMAC = FWString(destinationMac,18)
    app_gateway_box_p2p_buffer_head.modelCode = FWString(destinationModelCode,'\u0000')
    // Counts only buff2, not the header bytes.
    app_gateway_box_p2p_buffer_head.u32Length = FWUnsignedInt(buff2.size.toLong())
    //转发请求
    app_gateway_box_p2p_buffer_head.u16Cmd = FWUnsignedShort(cmd)
    app_gateway_box_p2p_buffer_head.nReserve = EmptyPack(10)
    return BufferConverter.getBuffer(app_gateway_box_p2p_buffer_head) + buff2

}
