// Stand-in for the TUTK P2P SDK connect input (com.tutk.IOTC, native, not served).
package com.tutk.IOTC;

public class St_IOTCConnectInput {
    public int authenticationType;
    public String authKey;
    public int timeout;
}
