/*
 * Hands over the new view in one call with no other data.
 */
package com.briririo.p2p.tutk.callback;

import android.view.TextureView;

/** Hands back the TextureView made again by reInit. */
public interface SurfaceReInitListener {
    void reInit(TextureView textureView);
}
