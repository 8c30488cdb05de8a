package com.briririo.p2p.tutk.callback;

import com.briririo.p2p.tutk.audio.AudioOpenResponseBean;

/** Result of opening the intercom (talk) channel. */
public interface OpenVoiceIntercomListener {
    void onOpen(AudioOpenResponseBean audioOpenResponseBean);
}
