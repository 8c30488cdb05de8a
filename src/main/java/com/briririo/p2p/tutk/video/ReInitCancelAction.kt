/*
 * A suspending callable that cancels the controller's video receive loop.
 */
package com.briririo.p2p.tutk.video

class ReInitCancelAction(private val controller: CommonVideoController) {

    suspend operator fun invoke() {
        controller.cancelVideoLoopReceiver()
    }

}
