package com.briririo.p2p.tutk.callback;

/** The camera's sound (listen) was closed. */
public interface CloseAudioPlayListener {
    void onClose();
}
