/*
 * A single no-argument hook, carrying no frame data or timing.
 */
package com.briririo.p2p.tutk.callback;

/** A written frame has been drawn. */
public interface RenderSuccessCallBack {
    void renderSuccess();
}
