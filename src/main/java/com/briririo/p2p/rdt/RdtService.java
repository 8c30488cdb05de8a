/*
 * Declares the RDT setup commands as annotated interface methods. Each method's @CMD code and
 * parameter annotations describe the request, and the returned BriririoCall yields the reply bean.
 * Counting an unsigned char as one byte, an int as four and _String(32) as 32, every request ends
 * with an EmptyPack that brings its body to a multiple of four: 12, 40, 4, 40 and 12.
 */
package com.briririo.p2p.rdt;

import com.briririo.fw.annotations.CMD;
import com.briririo.fw.annotations._EmptyPack;
import com.briririo.fw.annotations._Int;
import com.briririo.fw.annotations._String;
import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.annotations._UnsignedInt;
import com.briririo.fw.basictype.EmptyPack;
import com.briririo.p2p.communication.BriririoCall;
import com.briririo.p2p.rdt.bean.APP_FACE_ID_RET_RESP;
import com.briririo.p2p.rdt.bean.DoorbellRecordDownLoadRespBean;
import com.briririo.p2p.rdt.bean.DoorbellReplyVoiceAddResp;
import com.briririo.p2p.rdt.bean.DoorbellReplyVoiceDownLoadResp;

/** Commands that open an RDT file transfer (clip download, voice replies, faces). */
public interface RdtService {
    /**
     * Two four-byte times plus one type byte come to 9, so three padding bytes make 12.
     */
    @CMD(0xB070)
    BriririoCall<DoorbellRecordDownLoadRespBean> doorBellRecordDownLoad(@_UnsignedInt Long startTime, @_UnsignedInt Long endTime, @_UnsignedChar Short type, @_EmptyPack(3) EmptyPack pack);

    /**
     * The fields total 1 + 1 + 4 + 1 + 32 = 39 bytes, so one padding byte makes 40. Here length is
     * a signed int, unlike the unsigned times elsewhere.
     */
    @CMD(0xB074)
    BriririoCall<DoorbellReplyVoiceAddResp> doorbellVoiceReplyAdd(@_UnsignedChar Short slot, @_UnsignedChar Short reserve, @_Int Integer length, @_UnsignedChar Short isTbSave,
                                                                  @_String(32) String cmdApp, @_EmptyPack(1) EmptyPack pack);

    @CMD(0xB075)
    BriririoCall<DoorbellReplyVoiceDownLoadResp> doorbellVoiceReplyDownLoad(@_UnsignedChar Short slot, @_EmptyPack(3) EmptyPack pack);

    @CMD(0xB076)
    BriririoCall<APP_FACE_ID_RET_RESP> addFace(@_String(32) String fileName, @_UnsignedInt Long uTime, @_UnsignedChar Short fileType, @_EmptyPack(3) EmptyPack pack);

    /**
     * Built like addFace, but a four-byte faceID takes the place of the 32-byte name: 4 + 4 + 1 +
     * 3 = 12.
     */
    @CMD(0xB077)
    BriririoCall<APP_FACE_ID_RET_RESP> updateFacePicture(@_Int Integer faceID, @_UnsignedInt Long uTime, @_UnsignedChar Short fileType, @_EmptyPack(3) EmptyPack pack);
}
