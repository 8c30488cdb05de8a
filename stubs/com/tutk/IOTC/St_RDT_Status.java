// Stand-in for the TUTK P2P SDK RDT status (com.tutk.IOTC, native, not served).
package com.tutk.IOTC;

public class St_RDT_Status {
    private int status;
    private int bufSizeInSendQueue;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getBufSizeInSendQueue() { return bufSizeInSendQueue; }
}
