/*
 * Holds a notification payload read with Gson, each property bound to the JSON key in its
 * SerializedName annotation; all are nullable, so partial payloads load and completeness is
 * checked afterwards.
 */
package com.renrilin.advantage.notification

import com.renrilin.advantage.doorbell.models.CameraData
import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so callers may alter it after loading.
 */
data class NotificationDataImport(
    @SerializedName("notificationType")
    var notificationType: NotificationType?,
    @SerializedName("notificationId")
    var notificationId: String?,
    @SerializedName("notificationTitle")
    var notificationTitle: String?,
    @SerializedName("notificationMessage")
    var notificationMessage: String?,
    @SerializedName("phoneNumber")
    var phoneNumber: String?,
    @SerializedName("appPackageNameToOpen")
    var appPackageNameToOpen: String?,
    @SerializedName("tspId")
    var tspId: String?,
    @SerializedName("updateExistingNotification")
    var updateExistingNotification: Boolean?,
    @SerializedName("cameraData")
    var cameraData: CameraData?,
)
