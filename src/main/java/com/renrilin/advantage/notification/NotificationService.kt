/*
 * Creates one high-importance channel when constructed, then posts alerts through it on this
 * device. Separately, it hands the same NotificationData to the sendNotification cloud function
 * along with the logged-in system's tspId. The two paths share only the data: posting needs no
 * login, while sending needs RemoteIdService to be in the LoggedIn state.
 */
package com.renrilin.advantage.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import app.di2.TaggedLogger
import app.firebase.AuthState
import app.firebase.RemoteIdService
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase

/**
 * Posts alerts (garage door, locks...) on this device and, through the cloud, to the phones
 * allowed on this system.
 */
class NotificationService(private val context: Context, private val fireRemoteId: RemoteIdService) {

    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Alerts", NotificationManager.IMPORTANCE_HIGH))
    }

    /** An update of an existing alert replaces the one with the same notificationId. */
    fun postNotification(data: NotificationData) {
        // A null flag counts as an update, so only an explicit false takes a fresh id from the
        // clock. Otherwise equal notificationIds give equal hash ids, and notify replaces the
        // earlier alert.
        val id = if (data.updateExistingNotification != false) data.notificationId.hashCode() else System.currentTimeMillis().toInt()
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(data.notificationTitle)
            .setContentText(data.notificationMessage)
            .setAutoCancel(true)
            .build()
        // The type's string is the notification tag, so an alert is replaced only when both the
        // type and the id match.
        manager.notify(data.notificationType.string, id, notification)
    }

    /** Sent only while logged in, with the system's tspId; the cloud function fans it out. */
    fun sendToDevices(data: NotificationData) {
        // Any state other than LoggedIn, including no state yet, drops the message silently.
        val state = fireRemoteId.stateSubject.value as? AuthState.LoggedIn ?: return
        val payload = data.toMap().apply { put("tspId", state.tspId) }
        Firebase.functions.getHttpsCallable("sendNotification").call(payload)
            .addOnFailureListener { TaggedLogger("NotificationService").logMessage("sendToDevices failed: $it") }
    }

    companion object {
        private const val CHANNEL_ID = "alerts"
    }
}
