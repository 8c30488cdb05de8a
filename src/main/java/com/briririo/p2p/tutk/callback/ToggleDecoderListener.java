/*
 * No-argument hook after the decoder switch; Java implementers must return Unit.INSTANCE.
 */
package com.briririo.p2p.tutk.callback;

import kotlin.Unit;

/** The video decoder was switched. */
public interface ToggleDecoderListener {
    Unit onToggle();
}
