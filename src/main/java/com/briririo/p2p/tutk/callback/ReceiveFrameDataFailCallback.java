package com.briririo.p2p.tutk.callback;

/** Told the error code when receiving frames from the camera fails. */
public interface ReceiveFrameDataFailCallback {
    void fail(int errorCode);
}
