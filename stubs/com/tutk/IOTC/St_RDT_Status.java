// Stand-in for the TUTK P2P SDK RDT status (com.tutk.IOTC, native, not served).
package com.tutk.IOTC;

public class St_RDT_Status {
    public int status;
}
