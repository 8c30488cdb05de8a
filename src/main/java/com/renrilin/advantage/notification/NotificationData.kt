/*
 * Holds one notification as a Gson-mapped data class whose serialized names match the property
 * names. Type, id, title and message have no defaults. The rest are nullable with null defaults,
 * except updateExistingNotification, whose constructor default is true.
 */
package com.renrilin.advantage.notification

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.doorbell.models.CameraData

data class NotificationData(
    @SerializedName("notificationType")
    val notificationType: NotificationType,
    @SerializedName("notificationId")
    val notificationId: String,
    @SerializedName("notificationTitle")
    val notificationTitle: String,
    @SerializedName("notificationMessage")
    val notificationMessage: String,
    @SerializedName("phoneNumber")
    val phoneNumber: String? = null,
    @SerializedName("appPackageNameToOpen")
    val appPackageNameToOpen: String? = null,
    @SerializedName("tspId")
    val tspId: String? = null,
    @SerializedName("updateExistingNotification")
    val updateExistingNotification: Boolean? = true,
    @SerializedName("cameraData")
    val cameraData: CameraData? = null
)
