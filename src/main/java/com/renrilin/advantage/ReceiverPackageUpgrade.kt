/*
 * When Google Play services is replaced, sends a closeApp broadcast through this app's
 * LocalBroadcastManager; all other broadcasts are ignored.
 */
package com.renrilin.advantage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import timber.log.Timber

class ReceiverPackageUpgrade : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("ReceiverPackageUpgrade", "onReceive")

        val action = intent.action
        if (action != null &&
            action == Intent.ACTION_PACKAGE_REPLACED
        ) {
            if (intent.data == null) return

            val what = intent.data.toString()
            // Intent data for a package change has the form package:<name>, so this exact match
            // fires for that one package only.
            if (what == "package:com.google.android.gms") {
                Timber.d("ReceiverPackageUpgrade", "com.google.android.gms is upgraded")
                val closeAppIntent = Intent("com.renrilin.advantage.closeApp")
                LocalBroadcastManager.getInstance(context).sendBroadcast(closeAppIntent)
            }
        }
    }
}
