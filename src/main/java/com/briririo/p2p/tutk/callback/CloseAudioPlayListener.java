/*
 * Signals that listening has closed; Java implementers must return Unit.INSTANCE.
 */
package com.briririo.p2p.tutk.callback;

import kotlin.Unit;

/** The camera's sound (listen) was closed. */
public interface CloseAudioPlayListener {
    Unit onClose();
}
