/*
 * A plain callback that launches a coroutine in the controller's scope to cancel its video receive
 * loop, and returns without waiting.
 */
package com.briririo.p2p.tutk.video

import kotlinx.coroutines.launch

class ReInitLaunchAction(private val controller: CommonVideoController) : () -> Unit {

    override fun invoke() {
        controller.launch {
            controller.cancelVideoLoopReceiver()
        }
    }

}
