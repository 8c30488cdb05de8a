/*
 * Delivers the open result of listening as an AudioOpenResponseBean; Java implementers must return
 * Unit.INSTANCE.
 */
package com.briririo.p2p.tutk.callback;

import kotlin.Unit;
import com.briririo.p2p.tutk.audio.AudioOpenResponseBean;

/** Result of opening the camera's sound (listen). */
public interface OpenAudioPlayListener {
    Unit onOpen(AudioOpenResponseBean audioOpenResponseBean);
}
