/*
 * Three-field pan/tilt reply of unsigned chars, each 0 until decoded, printed raw by toString.
 */
package com.briririo.p2p.liveview.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.basictype.FWUnsignedChar;

/** Pan/tilt status: the command it answers, its result and the tracking state. */
public class PtzStatusRespBean {
    /**
     * statusCmd and result are stored independently; no check ties a result value to the statusCmd
     * it came with.
     */
    @_UnsignedChar
    public FWUnsignedChar statusCmd = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar result = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar trackingStatus = new FWUnsignedChar((short) 0);

    @Override
    public String toString() {
        return "PtzStatusRespBean{" + "statusCmd=" + statusCmd.getValue() + ", " + "result=" + result.getValue() + ", " + "trackingStatus=" + trackingStatus.getValue() + "}";
    }
}
