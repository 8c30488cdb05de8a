package com.briririo.p2p.tutk.callback;

/** The video decoder was switched. */
public interface ToggleDecoderListener {
    void onToggle();
}
