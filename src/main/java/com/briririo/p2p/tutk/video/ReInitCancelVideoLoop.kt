/*
 * Suspends and calls the controller's cancelVideoLoopReceiver; it has the same body as the
 * initCancelVideoLoop variants.
 */
package com.briririo.p2p.tutk.video

suspend fun CommonVideoController.reInitCancelVideoLoop() {
    cancelVideoLoopReceiver()
}
