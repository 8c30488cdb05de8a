/*
 * Sends frames to the companion service app as broadcasts, in call order, without blocking the
 * caller.
 */
package com.renrilin.advantage.uart

import android.content.Context
import android.content.Intent
import com.renrilin.advantage.libraryairconlightjson.SecureCommsActions
import java.util.concurrent.Executors

/**
 * Queues frames for boards reached over the UART (CB type 4 and RF) and hands them, one at a time
 * in queue order, to the companion service app as a BROADCAST_CAN_TO_CB broadcast.
 */
class UartCommandSender(private val context: Context) {
    /**
     * A single worker thread keeps the frames in submission order.
     */
    private val queue = Executors.newSingleThreadExecutor()

    fun sendCommand(message: String?) {
        // Null or empty messages are never queued.
        if (message.isNullOrEmpty()) return
        queue.execute {
            val intent = Intent(SecureCommsActions.BROADCAST_CAN_TO_CB)
            intent.putExtra(SecureCommsActions.BROADCAST_CAN_TO_CB, message)
            // Only receivers holding this permission get the broadcast; package names containing
            // "anywair" use the OEM one.
            val permission = if (context.packageName.contains("anywair")) SecureCommsActions.SECURE_COMMS_OEM_ACTION
            else SecureCommsActions.SECURE_COMMS_ACTION
            context.sendBroadcast(intent, permission)
        }
    }
}
