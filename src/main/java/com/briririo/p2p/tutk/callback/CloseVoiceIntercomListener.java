package com.briririo.p2p.tutk.callback;

import com.briririo.p2p.tutk.audio.AudioCloseResponseBean;

/** Result of closing the intercom (talk) channel. */
public interface CloseVoiceIntercomListener {
    void onClose(AudioCloseResponseBean audioCloseResponseBean);
}
