/*
 * Receives request broadcasts, reads a request name and a message from the intent extras, and
 * dispatches the message to the CAN or persistence handler on the executor, so onReceive returns
 * without doing the work itself. A null or empty request or message stops processing before
 * dispatch.
 */
package com.renrilin.advantage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renrilin.advantage.uart.CanBus
import com.renrilin.advantage.uart.DataPersister
import timber.log.Timber
import java.util.concurrent.ExecutorService

// do not make private. It is registered dynamically
class ServiceCommandReceiver(
    private val executor: ExecutorService,
    private val handlerCan: CanBus,
    private val handlerJson: DataPersister
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return

        var action = intent.getStringExtra(IntentActions.instance.getDataRequestAction)
        if (action == null) return
        if (action.isEmpty()) {
            Timber.d("Empty request")
            return
        } else
            Timber.d("broadcast (dynamic) received request string: $action")
        // The extra key holding the message depends on AppUtils.isAnywair().
        val cmd = intent.getStringExtra(
            if (AppUtils.isAnywair()) IntentActions.instance.messageFromCbSecureFujitsuAction else IntentActions.instance.messageFromCbSecureAction
        )
        if (cmd == null) return
        if (cmd.isEmpty()) {
            Timber.d("Empty message")
            return
        }
        Timber.d("$action received (dynamic), data: $cmd")
        // Any request name other than these three is logged and dropped.
        when (action) {
            "rawCan" -> executor.execute { handlerCan.receive(context, cmd) }
            "aaServiceInfo" -> executor.execute {
                handlerJson.updateServiceInfo(
                    context,
                    cmd
                )
            }
            "backupMessage" -> executor.execute { handlerJson.restoreBackup(context, cmd) }
            else -> Timber.d("This request is not supported, ignored.")
        }
    }
}
