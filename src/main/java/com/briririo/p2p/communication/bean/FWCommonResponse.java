/*
 * BufferConverter decodes result from four bytes, little-endian by default. Because result starts
 * as FWInt(0), a bean that was never filled also reports success.
 */
package com.briririo.p2p.communication.bean;

import com.briririo.fw.annotations._Int;
import com.briririo.fw.basictype.FWInt;

/** The camera's plain reply to a setting command: its result code, 0 on success. */
public class FWCommonResponse {
    @_Int
    public FWInt result = new FWInt(0);

    public boolean success() {
        return result.getValue() == 0;
    }

    @Override
    public String toString() {
        return "FWCommonResponse{result=" + result.getValue() + "}";
    }
}
