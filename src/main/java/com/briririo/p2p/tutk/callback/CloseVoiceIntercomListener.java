/*
 * Delivers the talk channel's close result as an AudioCloseResponseBean; Java implementers must
 * return Unit.INSTANCE.
 */
package com.briririo.p2p.tutk.callback;

import kotlin.Unit;
import com.briririo.p2p.tutk.audio.AudioCloseResponseBean;

/** Result of closing the intercom (talk) channel. */
public interface CloseVoiceIntercomListener {
    Unit onClose(AudioCloseResponseBean audioCloseResponseBean);
}
