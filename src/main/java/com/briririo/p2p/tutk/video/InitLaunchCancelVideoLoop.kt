/*
 * Launches initCancelVideoLoop2 in a coroutine on the controller's own scope and returns without
 * waiting.
 */
package com.briririo.p2p.tutk.video

import kotlinx.coroutines.launch

fun CommonVideoController.initLaunchCancelVideoLoop() {

    launch {
        initCancelVideoLoop2()
    }

}
