package com.renrilin.advantage.notification

import b7.c_2
import com.renrilin.advantage.doorbell.models.CameraData

/**
 * Optional fields default to null; updateExistingNotification defaults to true when the
 * constructor call leaves it out.
 */
data class NotificationData(
    @c_2("notificationType")
    val notificationType: NotificationType,
    @c_2("notificationId")
    val notificationId: String,
    @c_2("notificationTitle")
    val notificationTitle: String,
    @c_2("notificationMessage")
    val notificationMessage: String,
    @c_2("phoneNumber")
    val phoneNumber: String? = null,
    @c_2("appPackageNameToOpen")
    val appPackageNameToOpen: String? = null,
    @c_2("tspId")
    val tspId: String? = null,
    @c_2("updateExistingNotification")
    val updateExistingNotification: Boolean? = true,
    @c_2("cameraData")
    val cameraData: CameraData? = null
)
