/*
 * Receives the failing error code; Java implementers must return Unit.INSTANCE.
 */
package com.briririo.p2p.tutk.callback;

import kotlin.Unit;

/** Told the error code when receiving frames from the camera fails. */
public interface ReceiveFrameDataFailCallback {
    Unit fail(int errorCode);
}
