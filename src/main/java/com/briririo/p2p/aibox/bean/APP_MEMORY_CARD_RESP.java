/*
 * BufferConverter reads the fields in order: status as one byte, then total and free as four bytes
 * each, little-endian by default, 9 bytes in all. Each field holds 0 until read.
 */
package com.briririo.p2p.aibox.bean;

import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.annotations._UnsignedInt;
import com.briririo.fw.basictype.FWUnsignedChar;
import com.briririo.fw.basictype.FWUnsignedInt;

/** The AI box's storage: partition status and its total and free size (MB). */
public class APP_MEMORY_CARD_RESP {
    @_UnsignedChar
    public FWUnsignedChar status = new FWUnsignedChar((short) 0);
    @_UnsignedInt
    public FWUnsignedInt total = new FWUnsignedInt(0L);
    @_UnsignedInt
    public FWUnsignedInt free = new FWUnsignedInt(0L);
}
