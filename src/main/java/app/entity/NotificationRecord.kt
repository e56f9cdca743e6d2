package app.entity

/** The stored form of app.model.NotificationData. */
data class NotificationRecord(val notifications: String, val name: String, val pushGroup: String)
