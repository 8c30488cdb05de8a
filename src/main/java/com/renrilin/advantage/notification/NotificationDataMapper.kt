/*
 * Converts an imported notification to its complete form, then to a map keyed by short names; the
 * map omits tspId, updateExistingNotification and cameraData.
 */
package com.renrilin.advantage.notification

/** Returns null when any of type, id, title or message is missing. */
fun NotificationDataImport.toCompleteData(): NotificationData? {
    // Copying the var properties into locals lets the null checks smart-cast them to non-null
    // types.
    val type = notificationType
    val id = notificationId
    val title = notificationTitle
    val message = notificationMessage
    if (type != null && id != null && title != null && message != null)
        return NotificationData(
            notificationType = type,
            notificationId = id,
            notificationTitle = title,
            notificationMessage = message,
            phoneNumber = phoneNumber,
            appPackageNameToOpen = appPackageNameToOpen,
            tspId = tspId,
            updateExistingNotification = updateExistingNotification,
            cameraData = cameraData
        )
    return null
}

fun NotificationData.toMap(): HashMap<String, Any?> {
    val m = HashMap<String, Any?>()
    m["notificationType"] = notificationType.string
    m["uid"] = notificationId
    m["title"] = notificationTitle
    m["message"] = notificationMessage
    // Null optional values become empty strings, so both keys always hold a String.
    m["phoneNumber"] = phoneNumber ?: ""
    m["appPackageNameToOpen"] = appPackageNameToOpen ?: ""
    return m
}
