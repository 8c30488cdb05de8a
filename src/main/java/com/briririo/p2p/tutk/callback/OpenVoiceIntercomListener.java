/*
 * Delivers the talk channel's open result as an AudioOpenResponseBean; Java implementers must
 * return Unit.INSTANCE.
 */
package com.briririo.p2p.tutk.callback;

import kotlin.Unit;
import com.briririo.p2p.tutk.audio.AudioOpenResponseBean;

/** Result of opening the intercom (talk) channel. */
public interface OpenVoiceIntercomListener {
    Unit onOpen(AudioOpenResponseBean audioOpenResponseBean);
}
