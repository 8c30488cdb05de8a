/*
 * The array is kept as given, not copied, so later writes to it show through.
 */
package com.briririo.p2p.communication.bean;

/** A command reply handed on undecoded. */
public class RawCmdDataByteArray {
    public final byte[] bytes;

    public RawCmdDataByteArray(byte[] bytes) {
        this.bytes = bytes;
    }
}
