/*
 * Refreshes the server time offset through FirebaseComms whenever the device time, time zone or
 * date changes.
 */
package com.renrilin.advantage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class TimeChangeBroadcastReceiver:BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Timber.d("DBGT m_timeChangedReceiver received")
        if (action != null) {
            when (action) {
                // Other actions, and a null action, fall through without effect.
                Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED -> {
                    Timber.d("DBGT TIME CHANGED OR TIMEZONE_CHANGED received")
                    // FirebaseComms is fetched from Koin on each change rather than held by the
                    // receiver.
                    KoinJavaComponent.get<FirebaseComms>(FirebaseComms::class.java).fetchServerTimeOffset()
                }
            }
        }
    }

    companion object{
        private val simpleName = TimeChangeBroadcastReceiver::class.java.simpleName
    }
}
