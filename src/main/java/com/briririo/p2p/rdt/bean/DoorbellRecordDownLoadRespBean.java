/*
 * Reply bean for doorBellRecordDownLoad, made of two unsigned chars and one unsigned int, all
 * starting at 0.
 */
package com.briririo.p2p.rdt.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.annotations._UnsignedInt;
import com.briririo.fw.basictype.FWUnsignedChar;
import com.briririo.fw.basictype.FWUnsignedInt;

/** Reply to a clip download: result 0 = accepted, the RDT channel to read and the file's length. */
public class DoorbellRecordDownLoadRespBean {
    @_UnsignedChar
    public FWUnsignedChar result = new FWUnsignedChar((short) 0);
    @_UnsignedChar
    public FWUnsignedChar channel = new FWUnsignedChar((short) 0);
    /**
     * An unsigned int held in a long, so lengths from 0 to 4294967295 fit without going negative.
     */
    @_UnsignedInt
    public FWUnsignedInt len = new FWUnsignedInt(0L);

    @Override
    public String toString() {
        return "DoorbellRecordDownLoadRespBean{" + "result=" + result.getValue() + ", " + "channel=" + channel.getValue() + ", " + "len=" + len.getValue() + "}";
    }
}
