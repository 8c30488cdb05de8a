// Stand-in for the TUTK P2P SDK RDT module (com.tutk.IOTC, native, not served). Plain stand-in:
// every call fails with RDT_ER_NOT_INITIALIZED.
package com.tutk.IOTC;

public class RDTAPIs {
    public static final int RDT_ER_NOT_INITIALIZED = -10000;

    private static int no(String call) {
        return TUTKGlobalAPIs.refuse(call, RDT_ER_NOT_INITIALIZED);
    }

    /**
     * A fixed text, not the SDK's version string.
     */
    public static String RDT_GetRDTApiVersionString() { return "stand-in"; }
    public static int RDT_Set_Log_Attr(St_LogAttr attr) { return TUTKGlobalAPIs.refuse("RDT_Set_Log_Attr", 0); }
    public static int RDT_Initialize() { return no("RDT_Initialize"); }
    public static int RDT_DeInitialize() { return no("RDT_DeInitialize"); }
    public static int RDT_Create(int sid, int timeoutMs, int channel) { return no("RDT_Create"); }
    public static int RDT_Destroy(int rdtId) { return no("RDT_Destroy"); }
    public static int RDT_Status_Check(int rdtId, St_RDT_Status status) { return no("RDT_Status_Check"); }
    public static int RDT_Flush(int rdtId) { return no("RDT_Flush"); }
    public static int RDT_Read(int rdtId, byte[] buf, int size, int timeoutMs) { return no("RDT_Read"); }
    public static int RDT_Write(int rdtId, byte[] buf, int size) { return no("RDT_Write"); }
}
