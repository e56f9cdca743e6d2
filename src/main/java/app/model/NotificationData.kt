package app.model

/** A notification group's data as toRecord reads it. */
data class NotificationData(val notifications: String, val appConfig: AppConfig, val pushGroup: String) {
    data class AppConfig(val name: String)
}
