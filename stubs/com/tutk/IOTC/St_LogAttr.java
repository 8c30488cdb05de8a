// Stand-in for the TUTK P2P SDK log settings (com.tutk.IOTC, native, not served).
package com.tutk.IOTC;

public class St_LogAttr {
    public String path;
}
