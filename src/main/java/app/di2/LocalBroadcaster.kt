/*
 * Sends app events two ways: intents delivered only inside this process via LocalBroadcastManager,
 * and CAN message strings as system broadcasts that only permission holders receive. With a null
 * context, every send does nothing.
 */
package app.di2

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import timber.log.Timber

class LocalBroadcaster(private val context: Context?) {

    private val broadcastManager = context?.let { LocalBroadcastManager.getInstance(it) }

    fun sendSystemDataUpdate() {
        sendAction("com.renrilin.advantage.systemDataUpdate")
    }

    fun sendCanMessage(canMessage: String) {
        val intent = Intent("com.renrilin.advantage.CAN_TO_CB")
        intent.putExtra("com.renrilin.advantage.CAN_TO_CB", canMessage)
        // AppUtils.isAnywair() chooses which receiver permission the CAN broadcast requires; the
        // message rides as an extra keyed by the action name.
        if (AppUtils.isAnywair()) {
            context?.sendBroadcast(intent, "com.renrilin.android.secure_comms_fujitsu")
        } else {
            context?.sendBroadcast(intent, "com.renrilin.android.secure_comms")
        }
    }

    fun broadcast(intent: Intent) {
        Timber.d("sendBroadcast called $intent")
        broadcastManager?.sendBroadcast(intent)
    }

    fun sendAction(message: String) = broadcast(Intent(message))
}
