// Stand-in for the TUTK P2P SDK AV module (com.tutk.IOTC, native, not served). Plain stand-in:
// without an accepted licence key every call fails with AV_ER_NOT_INITIALIZED.
package com.tutk.IOTC;

public class AVAPIs {
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    public static final int AV_ER_NOT_INITIALIZED = -20019;

    private static int no(String call) {
        return TUTKGlobalAPIs.refuse(call, AV_ER_NOT_INITIALIZED);
    }

    /**
     * Returns 0 yet sets up no logging, though other calls here fail.
     */
    public static int AV_Set_Log_Attr(St_LogAttr attr) { return TUTKGlobalAPIs.refuse("AV_Set_Log_Attr", 0); }
    public static int avInitialize(int maxChannels) { return no("avInitialize"); }
    public static int avDeInitialize() { return no("avDeInitialize"); }
    public static int avClientStartEx(St_AVClientStartInConfig in, St_AVClientStartOutConfig out) { return no("avClientStartEx"); }
    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType, int channel, int[] resend) { return no("avClientStart2"); }
    public static int avClientSetRecvBufMaxSize(int channel, int size) { return no("avClientSetRecvBufMaxSize"); }
    /**
     * Only recorded in TUTKGlobalAPIs.calls; nothing is stopped.
     */
    public static void avClientExit(int sid, int channel) { TUTKGlobalAPIs.calls.add("avClientExit"); }
    public static void avClientStop(int channel) { TUTKGlobalAPIs.calls.add("avClientStop"); }
    public static int avClientCleanBuf(int channel) { return no("avClientCleanBuf"); }
    public static int avClientCleanVideoBuf(int channel) { return no("avClientCleanVideoBuf"); }
    public static int avClientCleanAudioBuf(int channel) { return no("avClientCleanAudioBuf"); }
    public static int avSendIOCtrl(int channel, int type, byte[] data, int size) { return no("avSendIOCtrl:" + type); }
    public static int avRecvIOCtrl(int channel, int[] type, byte[] buf, int size, int timeoutMs) { return no("avRecvIOCtrl"); }
    public static int avSendIOCtrlExit(int channel) { return no("avSendIOCtrlExit"); }
    public static int avRecvFrameData2(int channel, byte[] buf, int size, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] frameNo) {
        return no("avRecvFrameData2");
    }
    public static int avCheckAudioBuf(int channel) { return no("avCheckAudioBuf"); }
    public static int avRecvAudioData(int channel, byte[] buf, int size, byte[] frameInfo, int frameInfoSize, int[] frameNo) {
        return no("avRecvAudioData");
    }
    public static int avSendAudioData(int channel, byte[] data, int size, byte[] frameInfo, int frameInfoSize) { return no("avSendAudioData"); }
    public static int avServStartEx(St_AVServStartInConfig in, St_AVServStartOutConfig out) { return no("avServStartEx"); }
    public static int avServStart3(int sid, String account, String password, int timeoutSec, int servType, int channel, int[] resend) {
        return no("avServStart3");
    }
    public static void avServSetResendSize(int channel, int size) { TUTKGlobalAPIs.calls.add("avServSetResendSize"); }
    public static void avServExit(int sid, int channel) { TUTKGlobalAPIs.calls.add("avServExit"); }
    public static void avServStop(int channel) { TUTKGlobalAPIs.calls.add("avServStop"); }
}
