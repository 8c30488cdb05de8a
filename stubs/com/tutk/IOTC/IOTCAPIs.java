// Stand-in for the TUTK P2P SDK IOTC module (com.tutk.IOTC, native, not served). Plain stand-in:
// without an accepted licence key every call fails with IOTC_ER_NOT_INITIALIZED.
package com.tutk.IOTC;

public class IOTCAPIs {
    public static final int IOTC_ER_NOT_INITIALIZED = -12;

    private static int no(String call) {
        return TUTKGlobalAPIs.refuse(call, IOTC_ER_NOT_INITIALIZED);
    }

    public static int IOTC_Set_Log_Attr(St_LogAttr attr) { return TUTKGlobalAPIs.refuse("IOTC_Set_Log_Attr", 0); }
    public static void IOTC_Set_Max_Session_Number(int n) { TUTKGlobalAPIs.calls.add("IOTC_Set_Max_Session_Number"); }
    public static int IOTC_Setup_Session_Alive_Timeout(int seconds) { return no("IOTC_Setup_Session_Alive_Timeout"); }
    public static int IOTC_Initialize2(int port) { return no("IOTC_Initialize2"); }
    /**
     * A fixed text, not the SDK's version string.
     */
    public static String IOTC_Get_Version_String() { TUTKGlobalAPIs.calls.add("IOTC_Get_Version_String"); return "stand-in"; }
    public static int IOTC_DeInitialize() { return no("IOTC_DeInitialize"); }
    public static int IOTC_Get_SessionID() { return no("IOTC_Get_SessionID"); }
    public static int IOTC_Connect_ByUIDEx(String uid, int sid, St_IOTCConnectInput input) { return no("IOTC_Connect_ByUIDEx"); }
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) { return no("IOTC_Connect_ByUID_Parallel"); }
    public static int IOTC_Connect_Stop_BySID(int sid) { return no("IOTC_Connect_Stop_BySID"); }
    public static void IOTC_Session_Close(int sid) { TUTKGlobalAPIs.calls.add("IOTC_Session_Close"); }
    public static int IOTC_Session_Check(int sid, St_SInfo info) { return no("IOTC_Session_Check"); }
    public static int IOTC_Session_Check_Ex(int sid, St_SInfoEx info) { return no("IOTC_Session_Check_Ex"); }
    public static int IOTC_Session_Get_Free_Channel(int sid) { return no("IOTC_Session_Get_Free_Channel"); }
}
