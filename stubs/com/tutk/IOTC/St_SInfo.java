// Stand-in for the TUTK P2P SDK session info (com.tutk.IOTC, native, not served).
package com.tutk.IOTC;

public class St_SInfo {
    public byte mode;
}
