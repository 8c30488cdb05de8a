/*
 * Each method only declares a command. The CMD number and the parameter annotations, in parameter
 * order, set the request's bytes, and the return type names the reply bean. Most requests are
 * padded to 12 bytes, so adding or removing a parameter means changing the padding too.
 */
package com.briririo.p2p.aibox;

import com.briririo.fw.annotations.CMD;
import com.briririo.fw.annotations.FWObject;
import com.briririo.fw.annotations._Char;
import com.briririo.fw.annotations._EmptyPack;
import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.EmptyPack;
import com.briririo.p2p.aibox.bean.APP_MEMORY_CARD_RESP;
import com.briririo.p2p.communication.BriririoCall;
import com.briririo.p2p.communication.bean.FWCommonResponse;
import com.briririo.p2p.setting.bean.APP_DEVICE_PAIR_DEVICE_RESP;
import com.briririo.p2p.setting.bean.APP_DEVICE_PAIR_RESULT_REQ;
import com.briririo.p2p.setting.bean.APP_SET_AIBOX_PAIR_STATUS;

/** AI box commands (pairing cameras to the box, its storage), sent through BriririoCmdRequest. */
public interface AiBoxService {
    /**
     * With a one-byte field, as FWChar is, the body is 1 + 11 = 12 bytes.
     */
    @CMD(0xB0A0)
    BriririoCall<APP_DEVICE_PAIR_DEVICE_RESP> queryAiBoxPairingDevices(@_Char Byte query, @_EmptyPack(11) EmptyPack pack);

    @CMD(0xB0A1)
    BriririoCall<FWCommonResponse> setAiBoxPairStatus(@FWObject APP_SET_AIBOX_PAIR_STATUS status);

    @CMD(0xB0A2)
    BriririoCall<APP_SET_AIBOX_PAIR_STATUS> queryAiBoxPairStatus(@_Char Byte query, @_EmptyPack(11) EmptyPack pack);

    @CMD(0xB0A3)
    BriririoCall<FWCommonResponse> notifyAiBoxBindIpc(@FWObject APP_DEVICE_PAIR_RESULT_REQ result);

    /**
     * The body is 1 + 11 = 12 bytes. The reply is read into APP_MEMORY_CARD_RESP, 1 + 4 + 4 = 9
     * bytes.
     */
    @CMD(0xB0A4)
    BriririoCall<APP_MEMORY_CARD_RESP> queryStorageInfo(@_UnsignedChar Short queryId, @_EmptyPack(11) EmptyPack pack);

    /**
     * Two one-byte fields plus 11 bytes of padding make 13 bytes, one more than the other
     * requests. The padding is set per command, not derived.
     */
    @CMD(0xB0A5)
    BriririoCall<FWCommonResponse> setDefaultStorage(@_UnsignedChar Short storageType, @_UnsignedChar Short storageIndex, @_EmptyPack(11) EmptyPack pack);

    /**
     * Three one-byte fields take the padding down to 9, keeping the body at 12 bytes.
     */
    @CMD(0xB0A6)
    BriririoCall<FWCommonResponse> formatStorage(@_UnsignedChar Short storageType, @_UnsignedChar Short formatSize, @_UnsignedChar Short formatTimes, @_EmptyPack(9) EmptyPack pack);
}
