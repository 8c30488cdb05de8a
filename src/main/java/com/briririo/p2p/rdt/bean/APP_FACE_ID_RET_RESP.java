/*
 * Three-byte reply shared by addFace and updateFacePicture in RdtService, with every field an
 * unsigned char starting at 0.
 */
package com.briririo.p2p.rdt.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Reply to a face upload: reply type, result and the RDT channel to send on. */
public class APP_FACE_ID_RET_RESP {
    @_UnsignedChar
    public FWUnsignedChar reType = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar result = new FWUnsignedChar((short) 0);
    /**
     * Only meaningful once result has been read; a bean that was never decoded reports channel 0.
     */
    @_UnsignedChar
    public FWUnsignedChar channelID = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "APP_FACE_ID_RET_RESP{" + "reType=" + reType.getValue() + ", " + "result=" + result.getValue() + ", " + "channelID=" + channelID.getValue() + "}";
    }
}
